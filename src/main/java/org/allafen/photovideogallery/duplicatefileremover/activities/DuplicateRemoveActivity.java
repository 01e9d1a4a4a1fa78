/*
 * Launches a duplicate scan for videos or images. onClick, for the views with ids text_vid_count
 * and text_photo_count, first checks storage permission, then resets Utility.fileList and starts
 * SectionedRV with a "Type" extra of "getVideos" or "getImages". A denied permission result leads
 * either to the in-app grant dialog again or to the app's system settings page. The "myapp"
 * preferences that CheckBoxSession writes are cleared in both onCreate and onDestroy. applyTheme
 * paints the toolbar, container and both cards from the base activity's colors.
 */
package org.allafen.photovideogallery.duplicatefileremover.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;

import org.allafen.photovideogallery.Commonclass;
import org.allafen.photovideogallery.R;
import org.allafen.photovideogallery.activities.base.SharedMediaActivity;
import org.allafen.photovideogallery.duplicatefileremover.utils.Permissions;
import org.allafen.photovideogallery.duplicatefileremover.utils.Utility;
import org.horaapps.liz.ColorPalette;

public class DuplicateRemoveActivity extends SharedMediaActivity implements View.OnClickListener {

    CardView card1,card2;
    LinearLayout container;
    Toolbar toolbar;

    /**
     * The same listener is given to both buttons; only which == DialogInterface.BUTTON_POSITIVE
     * goes on, so Cancel just closes the dialog.
     */
    private void showGrantPermissionDialog() {
        this.showPermissionDialog(getString(R.string.permissiondesc), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_POSITIVE)
                    return;
                Permissions.requestStoragePermissions(DuplicateRemoveActivity.this);
            }
        });
    }

    /**
     * Uses the same OK-only listener pattern as showGrantPermissionDialog, but OK opens the app's
     * system settings page instead of asking again.
     */
    private void showSettingsDialog() {
        this.showPermissionDialog(getString(R.string.permissiondesc), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which != DialogInterface.BUTTON_POSITIVE)
                    return;
                DuplicateRemoveActivity.this.openAppSettings();
            }
        });
    }

    /**
     * Both buttons share one listener, so each caller tells OK from Cancel by the which argument.
     * A new dialog is built on every call.
     */
    private void showPermissionDialog(String desc, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.pleasegrantpermission);
        builder.setMessage(desc);
        builder.setPositiveButton("OK", onClickListener);
        builder.setNegativeButton("Cancel", onClickListener);
        builder.create().show();
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // With transparency on, ColorPalette.a gets the primary color and 255 minus the stored
        // transparency preference, which is 255 when the preference is unset (default 0).
        // Otherwise it gets the accent color and 175.
        toolbar.setBackgroundColor(isTransparencyEnabled() ? ColorPalette.a(getPrimaryColor(), 255 - Hawk.get(this.getString(R.string.preference_transparency), 0)) : ColorPalette.a(getAccentColor(), 175));

        updateSystemBars();
        toolbar.setTitle("Fix Duplicates");
        container.setBackgroundColor(getBackgroundColor());
        card1.setCardBackgroundColor(getPrimaryColor());
        card2.setCardBackgroundColor(getPrimaryColor());
        toolbar.setTitleTextColor(getBackgroundColor());
    }

    public void init() {

    }

    /**
     * Opens the system app-details screen for this package through the
     * APPLICATION_DETAILS_SETTINGS action and a package: URI.
     */
    public void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(intent);
    }

    /**
     * Without storage permission a click only starts the request. After granting, the user must
     * tap again, because onRequestPermissionsResult only shows a toast.
     */
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.text_vid_count:
                if (!Permissions.hasStoragePermissions(this)) {
                    Permissions.requestStoragePermissions(this);
                    return;
                }
                // Utility.fileList is replaced with a new empty list before each launch.
                Utility.fileList = new ArrayList<>();
                intent = new Intent(this, SectionedRV.class);
                Bundle bundle2 = new Bundle();
                // SectionedRV reads this "Type" key in FetchData.onPreExecute to pick the media
                // query and the icon.
                bundle2.putString("Type", "getVideos");
                intent.putExtras(bundle2);
                startActivity(intent);
                return;
            case R.id.text_photo_count:
                if (!Permissions.hasStoragePermissions(this)) {
                    Permissions.requestStoragePermissions(this);
                    return;
                }
                Utility.fileList = new ArrayList<>();
                intent = new Intent(this, SectionedRV.class);
                Bundle bundle = new Bundle();
                bundle.putString("Type", "getImages");
                intent.putExtras(bundle);
                startActivity(intent);
                return;
        }
    }



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_duplicat_remove);
        // Clears every key in the "myapp" file that CheckBoxSession writes, so on the next scan
        // all paths read as checked again.
        getSharedPreferences("myapp", MODE_PRIVATE).edit().clear().apply();
        init();

        // Retrieve toolbar.
        toolbar = findViewById(R.id.toolbar);

        // Retrieve views.
        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        container = findViewById(R.id.linear_layout);


        // Initialize toolbar.
        setSupportActionBar(toolbar);
        // An ad is requested on every creation, unlike SectionedRV and SuccessScreen, which each
        // show one on about half of their creations.
        Commonclass.showAd(DuplicateRemoveActivity.this);

    }

    /**
     * Clearing again on exit stops selections from carrying over into the next visit to this
     * screen.
     */
    protected void onDestroy() {
        super.onDestroy();
        getSharedPreferences("myapp", MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    public void onRequestPermissionsResult(int code,  String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored. On a grant only a toast appears, and the
        // scan is not started.
        if (code == 13) {
            if (Permissions.hasStoragePermissions(this)) {
                Toast.makeText(this, "Permission Successfully granted", Toast.LENGTH_SHORT).show();
                return;
            }
            // If shouldShowRequestPermissionRationale is true for either storage permission, the in-app grant dialog
            // is shown again; otherwise the user is sent to settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE") || ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                showGrantPermissionDialog();
                return;
            }
            showSettingsDialog();
        }
    }
}
