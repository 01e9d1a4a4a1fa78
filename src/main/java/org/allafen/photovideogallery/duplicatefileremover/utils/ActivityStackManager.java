/*
 * Reports a finished deletion from an Activity. On about half of calls it first calls
 * Commonclass.showAd, then shows a toast and opens SuccessScreen with the freed size, using a
 * slide transition.
 */
package org.allafen.photovideogallery.duplicatefileremover.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.Random;

import org.allafen.photovideogallery.Commonclass;
import org.allafen.photovideogallery.R;
import org.allafen.photovideogallery.duplicatefileremover.activities.SuccessScreen;

public class ActivityStackManager {

    /**
     * The context is cast to Activity twice, so callers must pass an Activity, not an application
     * context.
     */
    public static void showDeleteSuccess(final Context context, String size) {
        // nextInt(2) yields 0 or 1, so the ad branch runs on roughly one call in two.
        if (new Random().nextInt(2) == 0) {
            Commonclass.showAd((Activity) context);
        }
        Toast.makeText(context, "Deleted Successfully", Toast.LENGTH_SHORT).show();
        // The size string is passed unchanged under the extra key "fileSizeDeleted", which
        // SuccessScreen must read by that same key.
        context.startActivity(new Intent(context, SuccessScreen.class).putExtra("fileSizeDeleted", size));
        ((Activity) context).overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
    }
}
