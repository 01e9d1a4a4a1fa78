/*
 * Keeps checkbox states by string key in the private "myapp" SharedPreferences, writing each
 * change with commit so the next read already sees it.
 */
package org.allafen.photovideogallery.duplicatefileremover.SectionedRecyclerView.model;

import android.content.Context;
import android.content.SharedPreferences;

public class CheckBoxSession {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public CheckBoxSession(Context _context) {
        this.preferences = _context.getSharedPreferences("myapp", Context.MODE_PRIVATE);
        this.editor = preferences.edit();

    }


    public void setChecked(String key, boolean isChecked) {

        editor.putBoolean(key, isChecked);
        editor.commit();
    }


    public boolean isChecked(String key) {
        // A key that was never set reads as true, so every path counts as checked until it is set
        // to false.
        return preferences.getBoolean(key, true);
    }

}
