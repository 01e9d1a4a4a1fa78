/*
 * Decodes the picture once in onCreate into the bitmap field and shows it; the Save button reuses
 * that field. save writes it as a JPEG at quality 100, inserts a MediaStore row with its absolute
 * path, name and type, starts After_Edit_Activity with that path and finishes.
 */
package org.allafen.photovideogallery.photoeditor;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.allafen.photovideogallery.R;
import org.allafen.photovideogallery.activities.After_Edit_Activity;

/**
 * Shows the picture whose content URI arrives in the "edit" extra; its save writes it as a new JPEG
 * among the device's pictures, adds it to MediaStore and hands its path to After_Edit_Activity.
 */
public class EditImageActivity extends AppCompatActivity {

    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        // The stream is closed by try-with-resources; if it can't be opened, the screen finishes
        // without showing the picture.
        try (InputStream in = getContentResolver().openInputStream(Uri.parse(getIntent().getStringExtra("edit")))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.photoEditorView)).setImageBitmap(bitmap);
        findViewById(R.id.imgSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond clock in the name gives repeated saves distinct names.
        File file = new File(dir, "edited_" + System.currentTimeMillis() + ".jpg");
        // The folder must exist before the stream opens the file; an existing folder is left as it
        // is.
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // On a write failure nothing is registered and the editor stays open.
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        startActivity(new Intent(this, After_Edit_Activity.class).putExtra("image_uri", file.getPath()));
        // Finishing keeps back from returning to the editor.
        finish();
    }
}
