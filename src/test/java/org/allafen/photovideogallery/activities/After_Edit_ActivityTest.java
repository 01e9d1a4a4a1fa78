/*
 * Drives After_Edit_Activity through its bottom navigation against a 4x4 PNG written to external
 * storage and opened by path. Each test starts from a fresh FileProvider cache and a
 * MediaStoreProvider registered under the MediaStore authority. It then checks what the screen
 * shows, the intents it starts, whether it finishes and the MediaStore rows counted by path. The
 * edit test follows the editor's save back into a new preview intent.
 */
package org.allafen.photovideogallery.activities;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.allafen.photovideogallery.MediaStoreProvider;
import org.allafen.photovideogallery.R;
import org.allafen.photovideogallery.data.MediaHelper;
import org.allafen.photovideogallery.photoeditor.EditImageActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class After_Edit_ActivityTest {

    private Application app;
    private File picture;
    private After_Edit_Activity activity;

    @Before
    public void openThePreview() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots for good, and each test has its own external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Registered before the activity is built; the delete test's inserted row and the screen's
        // delete both go through it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        picture = new File(Environment.getExternalStorageDirectory(), "edited.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // A 4x4 ARGB bitmap gives a small file that decodes, so both the preview and the
            // editor get a drawable.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The extra carries a plain file path, not a URI.
        Intent intent = new Intent(app, After_Edit_Activity.class).putExtra("image_uri", picture.getPath());
        activity = Robolectric.buildActivity(After_Edit_Activity.class, intent).setup().get();
    }

    /**
     * setSelectedItemId runs the navigation's selection listener, as a tap would.
     */
    private void tap(int item) {
        ((BottomNavigationView) activity.findViewById(R.id.bottomNav)).setSelectedItemId(item);
    }

    private static int rows(Application app, String path) {
        // Rows are inserted through the Images URI but counted through the Files URI, matched on
        // the DATA column.
        try (Cursor cursor = app.getContentResolver().query(MediaHelper.externalUri, null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void previewShowsThePicture() {
        assertEquals("Image Preview", ((Toolbar) activity.findViewById(R.id.toolBar)).getTitle());
        assertNotNull(((ImageView) activity.findViewById(R.id.imgAfterEditPreview)).getDrawable());
    }

    @Test
    public void shareSendsAProviderUriWithReadAccess() {
        tap(R.id.shareBtn);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The package name plus .provider, as LegacyCompatFileProvider builds it.
        assertEquals("org.allafen.photovideogallery.provider", stream.getAuthority());
        // Without this flag the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void editAgainOpensTheEditorWhoseSaveHandsTheNewFileBack() {
        tap(R.id.editBtn);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), edit.getComponent().getClassName());
        // The edit extra is a string holding a provider content URI, which the editor opens
        // through the content resolver.
        assertEquals(activity.getPackageName() + ".provider", Uri.parse(edit.getStringExtra("edit")).getAuthority());
        assertTrue(activity.isFinishing());

        // The recorded intent itself builds the editor, so the editor reads exactly what the
        // preview sent.
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
        assertNotNull(((ImageView) editor.findViewById(R.id.photoEditorView)).getDrawable());
        assertEquals("Save", ((TextView) editor.findViewById(R.id.imgSave)).getText().toString());
        editor.findViewById(R.id.imgSave).performClick();
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(After_Edit_Activity.class.getName(), preview.getComponent().getClassName());
        String saved = preview.getStringExtra("image_uri");
        assertNotEquals(picture.getPath(), saved);
        // A different path ending in .jpg with bytes in it shows that save wrote a new JPEG rather
        // than overwriting the PNG.
        assertTrue(saved.endsWith(".jpg") && new File(saved).length() > 0);
        // Exactly one row shows that save's insert ran once.
        assertEquals(1, rows(app, saved));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesThePicturesRow() {
        // The setup adds no MediaStore row for the picture, so one is inserted here for the delete
        // to remove.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, picture.getPath());
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        tap(R.id.deleteBtn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the dialog's button posts to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // Cancel leaves the row in place.
        assertEquals(1, rows(app, picture.getPath()));

        tap(R.id.deleteBtn);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(app, picture.getPath()));
        assertEquals("Image Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
