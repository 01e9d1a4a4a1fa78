/*
 * Treats read and write external storage as one set: the check returns false at the first
 * permission not granted, and the request asks for both in one prompt with code 13.
 */
package org.allafen.photovideogallery.duplicatefileremover.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permissions {

    /**
     * Callers compare against this order, and grant results arrive index for index.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasStoragePermissions(Activity activity) {
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Request code 13 is the one DuplicateRemoveActivity.onRequestPermissionsResult handles. */
    public static void requestStoragePermissions(Activity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE, 13);
    }
}
