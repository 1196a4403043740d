/*
 * Opens the PDF named by the FILE_PATH extra with Pdfium and shows one rendered page at a time in
 * an ImageView, with a page label under it. onCreate checks the file, opens the document and reads
 * its page count, and it finishes with a toast if the file is missing, fails to open or has no
 * pages; only after all three checks pass does it render page 0. showPage is the one place that
 * changes currentIndex, and onKeyDown calls it. pdfiumCore and pdfDocument are shared by onCreate,
 * showPage and onDestroy, and onDestroy closes the document.
 */
package com.valtetro.ets.wikidue.course;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.ui.WikidueTextView;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;

import java.io.File;
import java.io.IOException;

/**
 * Shows the PDF in the FILE_PATH extra one page at a time, each page scaled to fit the screen.
 */
public class CoursePdfPlayerActivity extends Activity {
    private static final String TAG = CoursePdfPlayerActivity.class.getSimpleName();

    // system UI
    private View decorView;

    private ImageView pageImageView;
    private WikidueTextView pageTextView;

    private PdfiumCore pdfiumCore;
    private PdfDocument pdfDocument;
    /**
     * Stays 0 when onCreate stops early, and then neither branch in onKeyDown calls showPage,
     * because 0 < -1 and 0 > 0 are both false.
     */
    private int pageCount = 0;
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // system UI
        decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new
            View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Re-applies the immersive flags whenever the system bars reappear, meaning
                    // the fullscreen bit has been cleared.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        decorView.setSystemUiVisibility(uiOptions);
                }
            });

        setContentView(R.layout.activity_course_pdf_player);
        pageImageView = findViewById(R.id.course_pdf_player_imageview);
        pageTextView = findViewById(R.id.course_pdf_player_page_wikiduetextview);

        String filePath = getIntent().getStringExtra(ServiceConstants.FILE_PATH);
        LogUtils.d(TAG, "filePath= " + filePath);

        // A missing extra becomes a null file, so this one check covers both a missing extra and a
        // file that does not exist.
        File pdfFile = (filePath == null) ? null : new File(filePath);
        if (pdfFile == null || !pdfFile.exists()) {
            Toast.makeText(this, R.string.player_file_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        pdfiumCore = new PdfiumCore(this);
        ParcelFileDescriptor fd = null;
        try {
            fd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            // closeDocument() closes the descriptor along with the document
            pdfDocument = pdfiumCore.newDocument(fd);
            pageCount = pdfiumCore.getPageCount(pdfDocument);
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "can not open " + filePath + " : " + e);
            // The descriptor is closed here only when no document has taken it over; once
            // pdfDocument is set, closeDocument in onDestroy releases it.
            if (pdfDocument == null && fd != null) {
                try {
                    fd.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            Toast.makeText(this, R.string.player_file_open_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        LogUtils.d(TAG, "pageCount= " + pageCount);

        // A document with no pages has no page 0 for showPage to open.
        if (pageCount == 0) {
            Toast.makeText(this, R.string.player_file_open_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        showPage(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Right and left turn the pages and stay at the first and the last one.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // With 5 pages, the index stops at 4.
            if (currentIndex < pageCount - 1) {
                showPage(currentIndex + 1);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (currentIndex > 0) {
                showPage(currentIndex - 1);
            }
        }

        // The key is always passed on to the default handling as well.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Renders one page into a bitmap as large as fits the screen, keeping the page's proportions.
     */
    private void showPage(int index) {
        currentIndex = index;
        // The page is opened before its size is read and before it is rendered.
        pdfiumCore.openPage(pdfDocument, index);
        int pageWidth = pdfiumCore.getPageWidthPoint(pdfDocument, index);
        int pageHeight = pdfiumCore.getPageHeightPoint(pdfDocument, index);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The smaller ratio fits the whole page on screen, for example a 480 x 540 page on a 1920
        // x 1080 screen gives min(4.0, 2.0) = 2.0 and a 960 x 1080 bitmap.
        double scale = Math.min((double) displayMetrics.widthPixels / pageWidth, (double) displayMetrics.heightPixels / pageHeight);
        // Keeps each side at least 1 pixel, because Bitmap.createBitmap rejects a width or height
        // of 0.
        int bitmapWidth = Math.max(1, (int) (pageWidth * scale));
        int bitmapHeight = Math.max(1, (int) (pageHeight * scale));
        LogUtils.d(TAG, "showPage " + index + " : " + pageWidth + "x" + pageHeight + " -> " + bitmapWidth + "x" + bitmapHeight);

        // ARGB_8888 uses 4 bytes a pixel, so a 960 x 1080 page takes 4,147,200 bytes, and each
        // page turn creates a new bitmap.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, index, 0, 0, bitmapWidth, bitmapHeight);
        pageImageView.setImageBitmap(bitmap);
        // The label counts from 1, so index 0 of a 12-page file shows 1 and 12.
        pageTextView.setText(getString(R.string.page_format_title, String.valueOf(index + 1), String.valueOf(pageCount)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pdfDocument is null when onCreate stopped early, and it is cleared after closing so a
        // second call does nothing.
        if (pdfDocument != null) {
            pdfiumCore.closeDocument(pdfDocument);
            pdfDocument = null;
        }
    }
}
