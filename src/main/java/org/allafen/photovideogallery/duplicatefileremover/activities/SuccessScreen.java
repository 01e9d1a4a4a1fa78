/*
 * Themes its card with the primary color and shows an ad on about half of its openings. When
 * started with extras, it displays the fileSizeDeleted extra followed by " Cleared".
 */
package org.allafen.photovideogallery.duplicatefileremover.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import org.allafen.photovideogallery.Commonclass;
import org.allafen.photovideogallery.R;
import org.allafen.photovideogallery.activities.base.SharedMediaActivity;

public class SuccessScreen extends SharedMediaActivity{

    LinearLayout container;

    @Override
    public void applyTheme() {
        super.applyTheme();
        updateSystemBars();
        container.setBackgroundColor(getPrimaryColor());
    }


    /**
     * Closes the screen and sets the right_to_left/left_to_right exit animation, the same as
     * SectionedRV.finish(View).
     */
    public void finish(View view) {
        finish();
        overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
    }



    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_success_screen);
        container = findViewById(R.id.card1);
        if (new Random().nextInt(2) == 0) {
            Commonclass.showAd(SuccessScreen.this);
        }
        Bundle extras = getIntent().getExtras();
        // Without extras the success text keeps its value from the layout. With extras but no
        // fileSizeDeleted key, string concatenation turns the text into "null Cleared".
        if(extras != null){
            TextView textView = findViewById( R.id.success);

            String fileSizeDeleted = extras.getString("fileSizeDeleted");
            textView.setText(fileSizeDeleted +" Cleared");
        }
    }
}
