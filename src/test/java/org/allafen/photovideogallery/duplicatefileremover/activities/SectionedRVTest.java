/*
 * Runs SectionedRV end to end on media files written to a temporary folder and registered in the
 * test MediaStoreProvider. setUp runs AsyncTask work inline and empties the static
 * Utility.fileList, so each scan started by scan() completes once the main looper idles. The tests
 * read rows through texts(), flip checkboxes through toggle() and drive the delete dialog. They
 * check which files survive, the summary text, the success screen, the document-tree picker and
 * back navigation. The last test checks the summary's formatting rules and that an empty folder
 * yields no groups.
 */
package org.allafen.photovideogallery.duplicatefileremover.activities;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.allafen.photovideogallery.MediaStoreProvider;
import org.allafen.photovideogallery.R;
import org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.model.CheckBoxSession;
import org.allafen.photovideogallery.duplicatefileremover.utils.AppPreference;
import org.allafen.photovideogallery.duplicatefileremover.utils.Utility;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan, the results list, selection, delete and back; the screen is tall enough for every row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SectionedRVTest {

    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // AsyncTask background work runs on the calling thread, leaving only posted results for
        // the looper.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // as the home screen's cards do before each scan
        Utility.fileList = new ArrayList<>();
    }

    /** A file of that many bytes under the test's folder, and its MediaStore row. */
    private String media(Uri uri, String name, int bytes) throws IOException {
        // Parent folders are made so that names such as system/s.jpg work.
        File file = new File(folder.getRoot(), name);
        file.getParentFile().mkdirs();
        // The bytes are all zero; only the length matters to the grouping by size.
        Files.write(file.toPath(), new byte[bytes]);
        return row(uri, file);
    }

    private String row(Uri uri, File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        app.getContentResolver().insert(uri, values);
        return file.getPath();
    }

    private SectionedRV scan(String type) {
        // setup() runs create, start and resume; the idle then delivers the scan's posted result.
        SectionedRV activity = Robolectric.buildActivity(SectionedRV.class, new Intent(app, SectionedRV.class).putExtra("Type", type)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of the list's views with that id, top to bottom. */
    private static List<String> texts(SectionedRV activity, int id) {
        RecyclerView list = activity.findViewById(R.id.sectionRV);
        List<String> texts = new ArrayList<>();
        // Only attached children are read, which is why the class asks for a screen tall enough
        // for every row.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** Taps the CheckBox on that file's row. */
    private static void toggle(SectionedRV activity, String path) {
        RecyclerView list = activity.findViewById(R.id.sectionRV);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.image_path);
            if (text != null && text.getText().toString().equals(path)) {
                // performClick flips the box and runs the adapter's listener, which stores the
                // state and recomputes the summary.
                list.getChildAt(i).findViewById(R.id.checkbox).performClick();
            }
        }
    }

    private static String summary(Activity activity) {
        return ((TextView) activity.findViewById(R.id.text_size)).getText().toString();
    }

    private static AlertDialog deleteItems(SectionedRV activity) {
        activity.findViewById(R.id.btn_delete).performClick();
        // The latest dialog is whichever one the delete button opened, the confirmation or the
        // nothing-selected one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the button's posted work before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    @Test
    public void scanPhotosGroupsExistingFilesOfEqualSize() throws IOException {
        String a = media(IMAGES, "a.jpg", 1), b = media(IMAGES, "b.jpg", 1), c = media(IMAGES, "c.jpg", 1);
        String d = media(IMAGES, "d.jpg", 2), e = media(IMAGES, "e.jpg", 2);
        media(IMAGES, "unique.jpg", 3);
        // Same size as a, b and c but under a folder named system, and absent from the results.
        media(IMAGES, "system/s.jpg", 1);
        // Registered but deleted from disk, so d and e form a group without it.
        new File(media(IMAGES, "gone.jpg", 2)).delete();
        // A video row of one byte stays out of an image scan.
        media(VIDEOS, "v.mp4", 1);

        SectionedRV activity = scan("getImages");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.results_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loader_layout).getVisibility());
        // Only a, b and c (1 byte) and d and e (2 bytes) are duplicates; unique.jpg has no match.
        assertEquals(Arrays.asList("Group 1", "Group 2"), texts(activity, R.id.title));
        assertEquals(Arrays.asList(a, b, c, d, e), texts(activity, R.id.image_path));
        // All rows start checked: 1+1+1+2+2 = 7 bytes, and 7/1024 ≈ 0.0068 KB prints as 0.01.
        assertEquals("(5File(s),0.01 KB size) ", summary(activity));
        // fileTypeIcon is on the activity's layout; getCreatedFromResId names the resource it was
        // loaded from.
        assertEquals(R.drawable.ic_photo, shadowOf(((ImageView) activity.findViewById(R.id.fileTypeIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void scanWithNoDuplicatesShowsTheEmptyLayout() throws IOException {
        media(IMAGES, "a.jpg", 1);
        media(IMAGES, "b.jpg", 2);
        SectionedRV activity = scan("getImages");
        // Two files of different sizes make no group.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.results_layout).getVisibility());
    }

    @Test
    public void scanVideosReadsOnlyVideoRows() throws IOException {
        media(IMAGES, "a.jpg", 5);
        String v1 = media(VIDEOS, "v1.mp4", 5), v2 = media(VIDEOS, "v2.mp4", 5);
        SectionedRV activity = scan("getVideos");
        // a.jpg has the same size but comes through the Images URI, so only the two videos are
        // listed.
        assertEquals(Arrays.asList(v1, v2), texts(activity, R.id.image_path));
        assertEquals(R.drawable.ic_video, shadowOf(((ImageView) activity.findViewById(R.id.fileTypeIcon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void uncheckingAFileStoresItAndUpdatesTheSummary() throws IOException {
        String a = media(IMAGES, "a.jpg", 1024), b = media(IMAGES, "b.jpg", 1024);
        SectionedRV activity = scan("getImages");
        // Two checked 1024-byte files total 2048 bytes, shown as 2.00 KB.
        assertEquals("(2File(s),2.00 KB size) ", summary(activity));
        toggle(activity, a);
        // A fresh CheckBoxSession reads the unchecked state, so it is stored outside the adapter.
        assertFalse(new CheckBoxSession(activity).isChecked(a));
        assertTrue(new CheckBoxSession(activity).isChecked(b));
        assertEquals("(1File(s),1.00 KB size) ", summary(activity));
    }

    @Test
    public void deleteRemovesTheCheckedFilesThenShowsTheSuccessScreen() throws IOException {
        String a = media(IMAGES, "a.jpg", 1024), b = media(IMAGES, "b.jpg", 1024), c = media(IMAGES, "c.jpg", 1024);
        SectionedRV activity = scan("getImages");
        // Unchecking c keeps it, while a and b stay checked.
        toggle(activity, c);
        AlertDialog dialog = deleteItems(activity);
        assertEquals("Delete Files", title(dialog));
        click(dialog, DialogInterface.BUTTON_POSITIVE);

        // The files are gone as soon as the dialog is confirmed, before the delay below.
        assertFalse(new File(a).exists());
        assertFalse(new File(b).exists());
        assertTrue(new File(c).exists());
        assertEquals("Deleting duplicates..", ((TextView) activity.findViewById(R.id.scan_process)).getText().toString());
        // The success screen opens within 2000 ms of the delete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent success = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuccessScreen.class.getName(), success.getComponent().getClassName());
        // The extra repeats the summary of the two deleted 1024-byte files.
        assertEquals("(2File(s),2.00 KB size) ", success.getStringExtra("fileSizeDeleted"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteWithNothingCheckedDeletesNothing() throws IOException {
        String a = media(IMAGES, "a.jpg", 1), b = media(IMAGES, "b.jpg", 1);
        SectionedRV activity = scan("getImages");
        toggle(activity, a);
        toggle(activity, b);
        AlertDialog dialog = deleteItems(activity);
        // With both unchecked, the delete button offers no deletion.
        assertEquals("No Files Selected", title(dialog));
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Cancel leaves both files.
        assertTrue(new File(a).exists() && new File(b).exists());
    }

    /** A non-empty folder is a checked entry that File.delete() can't remove. */
    @Test
    public void failedDeleteReturnsToTheListAndKeepsThePickedStorageRoot() throws IOException {
        folder.newFolder("a");
        folder.newFolder("b");
        folder.newFile("a/x");
        folder.newFile("b/x");
        // The rows' DATA points at the folders themselves.
        String a = row(IMAGES, new File(folder.getRoot(), "a")), b = row(IMAGES, new File(folder.getRoot(), "b"));
        SectionedRV activity = scan("getImages");
        assertEquals(Arrays.asList(a, b), texts(activity, R.id.image_path));
        click(deleteItems(activity), DialogInterface.BUTTON_POSITIVE);

        // After the failure the results stay on screen and the loader is hidden again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.results_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loader_layout).getVisibility());
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // No tree URI was stored yet, so the adapter asks for one.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // The picker's result carries this tree URI as its data.
        Uri root = Uri.parse("content://com.android.externalstorage.documents/tree/ABCD-1234%3A");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(root));
        // SectionedRV.onActivityResult saved the returned URI as the tree URI preference.
        assertEquals(root.toString(), AppPreference.getTreeUri(activity));
    }

    @Test
    public void backFinishesTheResults() {
        // No media is registered here, so back is pressed on whatever screen the empty scan shows.
        SectionedRV activity = scan("getImages");
        activity.findViewById(R.id.duplicate_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rules() {
        // An empty folder yields no duplicate groups.
        assertTrue(Utility.findDuplicateGroups(new String[]{folder.getRoot().getPath()}).isEmpty());
        SectionedRV activity = scan("getImages");
        activity.updateSummary(3, 3145728);
        // 3145728 bytes is 3 × 1048576, shown as 3.00 MB.
        assertEquals("(3File(s),3.00 MB size) ", summary(activity));
        activity.updateSummary(2, 512000);
        // 512000 / 1024 = 500, shown as 500.00 KB.
        assertEquals("(2File(s),500.00 KB size) ", summary(activity));
        activity.updateSummary(0, 512000);
        // A count of 0 switches to a fixed text with a space before File(s), whatever the bytes.
        assertEquals("(0 File(s),0 KB size)", summary(activity));
    }
}
