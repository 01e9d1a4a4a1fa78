/*
 * Base activity for the themed screens: onCreate sets up Hawk storage, and onPostCreate calls
 * applyTheme once the subclass's onCreate has built its views. Each colour getter looks up a
 * stored value keyed by a string resource's text and falls back to a colour resource, so an unset
 * preference yields the app's default.
 */
package org.allafen.photovideogallery.activities.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.orhanobut.hawk.Hawk;

import org.allafen.photovideogallery.R;

/**
 * The themed base of the app's screens. The colours are the app's colour resources, each
 * overridable by a value stored in Hawk under its string-resource key.
 */
public class SharedMediaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hawk must be built before any getter runs; subclasses that read colours in their own
        // onCreate do so after this super call.
        Hawk.init(this).build();
    }

    /**
     * Runs after the subclass's onCreate, so applyTheme finds the views it colours.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        applyTheme();
    }

    /**
     * Each screen colours its own views in its override, which calls super first.
     */
    public void applyTheme() {
    }

    public void updateSystemBars() {
        getWindow().setStatusBarColor(getPrimaryColor());
        getWindow().setNavigationBarColor(getPrimaryColor());
    }

    public boolean isTransparencyEnabled() {
        // No stored value means transparency is on.
        return Hawk.get(getString(R.string.preference_use_transparency), true);
    }

    public int getPrimaryColor() {
        return getThemeColor(R.string.preference_primary_color, R.color.colorPrimary);
    }

    public int getAccentColor() {
        return getThemeColor(R.string.preference_accent_color, R.color.colorAccent);
    }

    public int getBackgroundColor() {
        return getThemeColor(R.string.preference_background_color, R.color.background);
    }

    private int getThemeColor(int key, int defaultColor) {
        // The fallback colour is resolved again on every call.
        return Hawk.get(getString(key), ContextCompat.getColor(this, defaultColor));
    }
}
