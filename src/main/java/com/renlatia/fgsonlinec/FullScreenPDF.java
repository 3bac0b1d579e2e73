package com.renlatia.fgsonlinec;

import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;

import e.g_2;

import java.io.File;

import w0.n_2;

public class FullScreenPDF extends g_2 {
    public ProgressBar progressBar;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_pdf);

        progressBar = (ProgressBar) findViewById(R.id.prgress_bar);

        y().n(true);
        final Bundle data = getIntent().getExtras();
        final Uri attachedImageUri = Uri.parse(data.getString("imageUri"));
        y().r("PDF");

        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);

        PDFView.a_2 configurator;
        // position "2" means "imageUri" holds a local file path
        if (data.getString("position").equals("2")) {
            File pdfFile = new File(data.getString("imageUri"));
            configurator = pdfView.new a_2(new n_2(pdfFile, 2));
            configurator.b = new o1.c_2() {
                @Override
                public void a() {
                    progressBar.setVisibility(View.GONE);
                }
            };
            configurator.c = new o1.b_2() {
                @Override
                public void a() {
                    Toast.makeText(FullScreenPDF.this, "PDF file is corrupt.", Toast.LENGTH_LONG).show();
                }
            };
        } else {
            configurator = pdfView.new a_2(new p7.c_2(attachedImageUri, 4));
            configurator.b = new o1.c_2() {
                @Override
                public void a() {
                    progressBar.setVisibility(View.GONE);
                }
            };
            configurator.c = new o1.b_2() {
                @Override
                public void a() {
                    Toast.makeText(FullScreenPDF.this, "PDF file is corrupt.", Toast.LENGTH_LONG).show();
                }
            };
        }
        configurator.a();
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
