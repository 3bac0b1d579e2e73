/*
 * Shows one image full screen in a zoomable PhotoView, read from the "imageUri" extra. The
 * "position" extra decides whether that string is a local file path or a URI. Back and the up
 * arrow both just finish the activity.
 */
package com.renlatia.fgsonlinec;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.renlatia.fgsonlinec.photoview.PhotoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class FullScreenImage extends AppCompatActivity {

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Bundle data = getIntent().getExtras();
        // Parsed in both cases but only used when position is not "2". The extras and both keys
        // must be present, or these calls throw.
        final Uri attachedImageUri = Uri.parse(data.getString("imageUri"));
        getSupportActionBar().setTitle("Image");

        PhotoView img = findViewById(R.id.photo_view);

        // position "2" means "imageUri" holds a local file path
        if (data.getString("position").equals("2")) {
            // A raw path such as "/storage/pic.jpg" is turned into a file URI first.
            img.setImageURI(Uri.fromFile(new File(data.getString("imageUri"))));
        } else {
            img.setImageURI(attachedImageUri);
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
