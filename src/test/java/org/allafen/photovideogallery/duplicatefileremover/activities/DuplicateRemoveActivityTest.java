/*
 * Opens the app's launcher activity, which must be DuplicateRemoveActivity, and checks its home
 * screen and the storage permission flow. With permission granted, tapping the photo or video
 * count starts SectionedRV with Type getImages or getVideos; without it, a tap only requests
 * permission with code 13. The tests then call onRequestPermissionsResult directly. A grant shows
 * a toast, a denial with rationale shows a dialog whose OK asks again, and a denial without it
 * shows one whose OK opens the app's settings page.
 */
package org.allafen.photovideogallery.duplicatefileremover.activities;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.allafen.photovideogallery.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DuplicateRemoveActivityTest {

    /**
     * Same order as the app's request; assertArrayEquals compares element by element.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    private DuplicateRemoveActivity activity;

    @Before
    public void openFromLauncher() {
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DuplicateRemoveActivity.class.getName(), launch.getComponent().getClassName());
        activity = Robolectric.buildActivity(DuplicateRemoveActivity.class, launch).setup().get();
    }

    @Test
    public void homeScreenStartsThePhotoAndVideoScans() {
        assertEquals("Fix Duplicates", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The card carries the activity's primary colour, so theming has run by the end of setup.
        assertEquals(activity.getPrimaryColor(), activity.card1.getCardBackgroundColor().getDefaultColor());
        // Granted after setup, so the taps below go straight to the scans.
        shadowOf(app).grantPermissions(STORAGE);

        activity.findViewById(R.id.text_photo_count).performClick();
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionedRV.class.getName(), photos.getComponent().getClassName());
        assertEquals("getImages", photos.getStringExtra("Type"));

        activity.findViewById(R.id.text_vid_count).performClick();
        assertEquals("getVideos", shadowOf(activity).getNextStartedActivity().getStringExtra("Type"));
    }

    @Test
    public void withoutPermissionATapAsksForItAndScansNothing() {
        activity.findViewById(R.id.text_photo_count).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(13, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // Robolectric also records the permission request as a started activity with this action;
        // once it is taken, nothing else was started, so no scan began.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(app).grantPermissions(STORAGE);
        // 0 is PackageManager.PERMISSION_GRANTED for both entries; the -1 below is
        // PERMISSION_DENIED.
        activity.onRequestPermissionsResult(13, STORAGE, new int[]{0, 0});
        assertEquals("Permission Successfully granted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedWithRationaleShowsTheGrantDialogWhoseOkAsksAgain() {
        // Rationale is set for the write permission only, which is enough here to get the grant
        // dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(13, STORAGE, new int[]{-1, -1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.pleasegrantpermission), ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        // The dialog's OK issues a new request with the same code.
        assertEquals(13, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void deniedForGoodShowsTheSettingsDialogWhoseOkOpensTheAppsDetails() {
        activity.onRequestPermissionsResult(13, STORAGE, new int[]{-1, -1});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Cancel starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.onRequestPermissionsResult(13, STORAGE, new int[]{-1, -1});
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The package: URI points the settings screen at this app.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // This path opens settings instead of requesting again.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the click's posted work run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
