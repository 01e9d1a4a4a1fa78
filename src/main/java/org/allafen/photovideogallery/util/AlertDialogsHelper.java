/*
 * Gives screens one call for text dialogs, built from a title and a message string resource with
 * the AppCompat builder.
 */
package org.allafen.photovideogallery.util;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

public class AlertDialogsHelper {

    /** A dialog with that title and message; the caller adds the buttons and shows it. */
    public static AlertDialog createTextDialog(Activity activity, int titleRes, int messageRes) {
        return new AlertDialog.Builder(activity).setTitle(titleRes).setMessage(messageRes).create();
    }
}
