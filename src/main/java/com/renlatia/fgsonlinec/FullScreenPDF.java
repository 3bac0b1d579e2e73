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

        progressBar = (ProgressBar) findViewById(R.id.prgress_bar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Bundle data = getIntent().getExtras();
        final Uri attachedImageUri = Uri.parse(data.getString("imageUri"));
        getSupportActionBar().setTitle("PDF");

        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);

        PDFView.Configurator configurator;
        // position "2" means "imageUri" holds a local file path
        if (data.getString("position").equals("2")) {
            File pdfFile = new File(data.getString("imageUri"));
            configurator = pdfView.fromFile(pdfFile);
            configurator.onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            configurator.onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    Toast.makeText(FullScreenPDF.this, "PDF file is corrupt.", Toast.LENGTH_LONG).show();
                }
            });
        } else {
            configurator = pdfView.fromUri(attachedImageUri);
            configurator.onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                    progressBar.setVisibility(View.GONE);
                }
            });
            configurator.onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    Toast.makeText(FullScreenPDF.this, "PDF file is corrupt.", Toast.LENGTH_LONG).show();
                }
            });
        }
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
