/*
 * Stores and reads back, in a private preferences file, the storage tree URI as a string, so later
 * code can rebuild document access to that tree.
 */
package org.allafen.photovideogallery.duplicatefileremover.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppPreference {

    public static void saveTreeUri(Context context, Uri uri) {
        SharedPreferences.Editor editor = context.getSharedPreferences("TreeURI_PREf", Context.MODE_PRIVATE).edit();
        // String.valueOf turns a null uri into the text "null" rather than removing the entry.
        editor.putString("TreeURI", String.valueOf(uri));
        editor.apply();
    }


    public static String getTreeUri(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("TreeURI_PREf", Context.MODE_PRIVATE);
        // Returns the empty string when no URI was ever saved.
        return preferences.getString("TreeURI", "");
    }

}
