/*
 * Shows a PDF full screen in a PDFView. The source comes from the "imageUri" extra: a local file
 * path when "position" is "2", otherwise a URI. A configurator is built for that source and given
 * listeners that hide the progress bar when loading finishes or fails, with a toast on failure.
 * load() then starts rendering. Back and the up arrow finish the activity.
 */
package com.renlatia.fgsonlinec;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

public class FullScreenPDF extends AppCompatActivity {
    public ProgressBar progressBar;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_pdf);

        // The loader stays visible from the layout until one of the listeners hides it.
        progressBar = findViewById(R.id.prgress_bar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Bundle data = getIntent().getExtras();
        final Uri attachedImageUri = Uri.parse(data.getString("imageUri"));
        getSupportActionBar().setTitle("PDF");

        PDFView pdfView = findViewById(R.id.pdfView);

        // Both branches attach the same two listeners; only the source differs.
        PDFView.Configurator configurator;
        // position "2" means "imageUri" holds a local file path
        if (data.getString("position").equals("2")) {
            File pdfFile = new File(data.getString("imageUri"));
            configurator = pdfView.fromFile(pdfFile);
            OnLoadCompleteListener loadListener = new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    progressBar.setVisibility(View.GONE);
                }
            };
            OnErrorListener errorListener = new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    // Every load error, including a missing or unreadable file, is reported with
                    // this same message.
                    Toast.makeText(FullScreenPDF.this, "PDF file is corrupt.", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            };
            configurator.onLoad(loadListener).onError(errorListener);
        } else {
            configurator = pdfView.fromUri(attachedImageUri);
            OnLoadCompleteListener loadListener = new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    progressBar.setVisibility(View.GONE);
                }
            };
            OnErrorListener errorListener = new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    Toast.makeText(FullScreenPDF.this, "PDF file is corrupt.", Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }
            };
            configurator.onLoad(loadListener).onError(errorListener);
        }
        // Nothing renders until load() is called on the configured builder.
        configurator.load();
    }


    @Override
    public final void onBackPressed() {
        finish();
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
