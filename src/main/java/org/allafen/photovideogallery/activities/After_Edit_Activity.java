/*
 * Shows a preview of an edited image whose file path arrives in the "image_uri" extra, and offers
 * share, edit and delete through a bottom navigation bar. That one path string serves three ways:
 * it is parsed as a Uri for the preview, wrapped in a File for the share and edit Uris, and
 * matched against the MediaStore DATA column for deletion. onCreate must bind the toolbar, root
 * layout and navigation views before applyTheme can colour them.
 */
package org.allafen.photovideogallery.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.Random;

import org.allafen.photovideogallery.Commonclass;
import org.allafen.photovideogallery.R;
import org.allafen.photovideogallery.activities.base.SharedMediaActivity;
import org.allafen.photovideogallery.data.MediaHelper;
import org.allafen.photovideogallery.photoeditor.EditImageActivity;
import org.allafen.photovideogallery.util.AlertDialogsHelper;
import org.allafen.photovideogallery.util.LegacyCompatFileProvider;
import org.horaapps.liz.ColorPalette;

public class After_Edit_Activity extends SharedMediaActivity {

    Toolbar toolbar;

    RelativeLayout rootLayout;

    ImageView previewImage;

    BottomNavigationView bottomNavigation;

    @Override
    public void applyTheme() {
        super.applyTheme();

        // With transparency on, the value is 255 minus the stored preference, which defaults to 0
        // and so gives 255; a stored 100 gives 155. With transparency off, the accent colour is
        // used with a fixed 175.
        toolbar.setBackgroundColor(isTransparencyEnabled() ?
                ColorPalette.a(getPrimaryColor(), 255 - Hawk.get(getString(R.string.preference_transparency), 0))
                : ColorPalette.a(getAccentColor(), 175));
        updateSystemBars();
        toolbar.setTitle("Image Preview");
        rootLayout.setBackgroundColor(getBackgroundColor());
        bottomNavigation.setBackgroundColor(getPrimaryColor());
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_edit);
        toolbar = findViewById(R.id.toolBar);
        rootLayout = findViewById(R.id.root_layout);
        setSupportActionBar(toolbar);

        // The launching intent must carry extras holding this path, since getExtras() is
        // dereferenced directly; it is read once and captured by the listeners below.
        final String strMediaUri = getIntent().getExtras().getString("image_uri");

        // runs on about half of the launches
        if (new Random().nextInt(2) == 0) {
            Commonclass.showAd(this);
        }
        previewImage = findViewById(R.id.imgAfterEditPreview);
        previewImage.setImageURI(Uri.parse(strMediaUri));

        bottomNavigation = findViewById(R.id.bottomNav);
        // Each branch returns true, marking the tapped item as selected.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.shareBtn:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        // The File is turned into a provider Uri rather than passed as a raw path,
                        // and the read-permission flag below lets the receiving app open it.
                        Uri uri = LegacyCompatFileProvider.getUri(After_Edit_Activity.this, new File(strMediaUri));
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(share, getString(R.string.send_to)));
                        break;

                    case R.id.editBtn:
                        Uri uriEdit = LegacyCompatFileProvider.getUri(After_Edit_Activity.this, new File(strMediaUri));
                        Intent i = new Intent(After_Edit_Activity.this, EditImageActivity.class);
                        i.putExtra("edit", uriEdit.toString());
                        // Passes any pending result request from this activity's caller on to the
                        // editor, so a result the editor sets reaches that caller after this
                        // activity finishes.
                        i.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        startActivity(i);
                       // Finishing here keeps the stale preview off the back stack while the image
                       // is edited again.
                       finish();
                        break;
                    case R.id.deleteBtn:
                        final AlertDialog dialog = AlertDialogsHelper.createTextDialog(After_Edit_Activity.this, R.string.delete, R.string.delete_photo_message);
                        // Cancel only dismisses the dialog; nothing is deleted and the preview
                        // stays open.
                        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.delete).toUpperCase(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Removes the MediaStore row whose DATA column equals the path
                                // exactly, so a path stored in another form matches no row.
                                getContentResolver().delete(MediaHelper.externalUri, MediaStore.MediaColumns.DATA + "=?", new String[]{strMediaUri});
                                Toast.makeText(After_Edit_Activity.this, "Image Deleted", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                        dialog.show();


                        break;
                }


                return true;
            }
        });
    }
}
