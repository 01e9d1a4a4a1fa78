/*
 * Robolectric tests that start SuccessScreen with and without a "fileSizeDeleted" extra, read the
 * text in the success view, and check that clicking the back view finishes the activity.
 */
package org.allafen.photovideogallery.duplicatefileremover.activities;

import android.content.Intent;
import android.widget.TextView;

import org.allafen.photovideogallery.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SuccessScreenTest {

    @Test
    public void showsWhatWasClearedAndItsBackClosesIt() {
        // The expected text is this extra followed by " Cleared", so the extra's own trailing
        // space gives the two spaces in the assertion.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuccessScreen.class).putExtra("fileSizeDeleted", "(2File(s),2.00 KB size) ");
        SuccessScreen activity = Robolectric.buildActivity(SuccessScreen.class, intent).setup().get();
        assertEquals("(2File(s),2.00 KB size)  Cleared", ((TextView) activity.findViewById(R.id.success)).getText().toString());
        activity.findViewById(R.id.duplicate_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutExtrasTheLayoutsTextStays() {
        // With no intent extras, the text from the layout must stay unchanged.
        SuccessScreen activity = Robolectric.buildActivity(SuccessScreen.class).setup().get();
        assertEquals("Duplicates Cleared", ((TextView) activity.findViewById(R.id.success)).getText().toString());
    }
}
