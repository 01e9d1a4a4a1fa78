package org.allafen.photovideogallery;

import android.app.Activity;

/**
 * Stand-in for the app's ad service, which is not rebuilt here: it shows no ad.
 */
public class Commonclass {

    public static void showAd(Activity activity) {
    }
}
