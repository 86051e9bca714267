/*
 * Takes three intent extras: link is the local file path, name is the toolbar title, and
 * link_share is the text the share button sends. Each page is rendered to a bitmap with the
 * Android port of PDFBox and stacked in a list, all on the main thread during onCreate. A file
 * that fails to load shows a toast and leaves the list empty.
 */
package com.valnerix.ui.statement;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;
import com.valnerix.R;
import com.valnerix.utils.ToastUtils;
import com.valnerix.utils.ToolbarUtils;

import java.io.File;
import java.io.IOException;

/**
 * Shows the pages of a downloaded bill (extra link: the local file) under its title (name); the
 * share button sends the bill's address on the server (link_share).
 */
public class PdfViewer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
        ToolbarUtils.init(this, getIntent().getStringExtra("name"));
        // Read once into a final local so the click lambda can capture it.
        final String linkShare = getIntent().getStringExtra("link_share");
        findViewById(R.id.btn_share).setOnClickListener(v -> {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_TEXT, linkShare);
            // The chooser offers every app that accepts plain text.
            startActivity(Intent.createChooser(send, "Поделиться квитанцией"));
        });
        showPages(new File(getIntent().getStringExtra("link")));
    }

    /** Each page is drawn into an ImageView of the scrolling list. */
    private void showPages(File file) {
        LinearLayout pages = findViewById(R.id.pages);
        // PDFBox on Android needs its resource loader initialised before a document is loaded,
        // since rendering uses its bundled resources.
        PDFBoxResourceLoader.init(getApplicationContext());
        // try-with-resources closes the document after the last page is drawn; the bitmaps already
        // set on the views remain.
        try (PDDocument document = PDDocument.load(file)) {
            PDFRenderer renderer = new PDFRenderer(document);
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                ImageView page = new ImageView(this);
                // Keeps each page's aspect ratio when the view is scaled to the list's width.
                page.setAdjustViewBounds(true);
                // renderImage(i) draws page i at scale 1, that is 72 dpi.
                page.setImageBitmap(renderer.renderImage(i));
                pages.addView(page);
            }
        } catch (IOException e) {
            ToastUtils.showToast(this, "Файл поврежден");
        }
    }

    @Override
    public void onBackPressed() {
        ToolbarUtils.close(this);
    }
}
