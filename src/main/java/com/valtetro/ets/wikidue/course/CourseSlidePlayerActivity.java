/*
 * Takes a zip path from the FILE_PATH extra, unzips it into a cleared slides folder under the app
 * cache, and lists the files there sorted by file name. Each slide is decoded into the image view
 * with a page label built from its number and the slide count, and left and right keys step
 * through them without wrapping. A missing file, an unzip failure or an empty package each show a
 * toast and finish before any slide is shown. onDestroy deletes the unzipped files and their
 * folder.
 */
package com.valtetro.ets.wikidue.course;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.ui.WikidueTextView;
import com.valtetro.ets.wikidue.utility.FileUtil;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Shows a slide package (a zip of slide images) one slide at a time, in name order. The package
 * is unzipped into a cache folder that is removed when the screen closes.
 */
public class CourseSlidePlayerActivity extends Activity {
    private static final String TAG = CourseSlidePlayerActivity.class.getSimpleName();
    private static final String SLIDE_CACHE_FOLDER = "slides";

    // system UI
    private View decorView;

    private ImageView slideImageView;
    private WikidueTextView pageTextView;

    /**
     * Set only once the path check has passed, so onDestroy skips cleanup when the screen closed
     * before that.
     */
    private File slideFolder;
    private ArrayList<String> slideFiles = new ArrayList<String>();
    /**
     * Index into slideFiles of the slide on screen; only showSlide changes it.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // system UI
        decorView = getWindow().getDecorView();
        // The listener below reuses these same flags, re-applying them whenever the fullscreen bit
        // is cleared.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        decorView.setSystemUiVisibility(uiOptions);
        decorView.setOnSystemUiVisibilityChangeListener(new
            View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        decorView.setSystemUiVisibility(uiOptions);
                }
            });

        setContentView(R.layout.activity_course_slide_player);
        slideImageView = findViewById(R.id.course_slide_player_imageview);
        pageTextView = findViewById(R.id.course_slide_player_page_wikiduetextview);

        String filePath = getIntent().getStringExtra(ServiceConstants.FILE_PATH);
        LogUtils.d(TAG, "filePath= " + filePath);

        // A missing extra or file closes the screen; the return keeps the rest of onCreate from
        // running after finish.
        if (filePath == null || !new File(filePath).exists()) {
            Toast.makeText(this, R.string.player_file_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // unzip the slide package into the cache folder, emptied first
        slideFolder = new File(getCacheDir(), SLIDE_CACHE_FOLDER);
        // Emptying the folder first keeps the slides of an earlier package out of this one's list.
        FileUtil.deleteFolder(slideFolder.getAbsolutePath());
        try {
            FileUtil.unCompressPasswordProtectedFiles(filePath, slideFolder.getAbsolutePath(), "", "UTF-8");
        } catch (Exception e) {
            // Any exception while unzipping closes the screen with a toast.
            e.printStackTrace();
            LogUtils.e(TAG, "can not unzip " + filePath + " : " + e);
            Toast.makeText(this, R.string.player_file_open_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        slideFiles = FileUtil.getFiles(slideFolder);
        // slides are shown in name order
        Collections.sort(slideFiles, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                // Only the file name counts, compared as plain strings, so "10.png" sorts before
                // "2.png".
                return new File(lhs).getName().compareTo(new File(rhs).getName());
            }
        });
        LogUtils.d(TAG, "slide count= " + slideFiles.size());

        // A package with no files closes the screen, since showSlide(0) needs at least one entry.
        if (slideFiles.size() == 0) {
            Toast.makeText(this, R.string.player_file_open_failed, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        showSlide(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Right and left turn the slides and stay at the first and the last one.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // With 3 slides, right at index 2 and left at index 0 do nothing.
            if (currentIndex < slideFiles.size() - 1) {
                showSlide(currentIndex + 1);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (currentIndex > 0) {
                showSlide(currentIndex - 1);
            }
        }

        // Every key is also passed to the superclass, and its result is returned.
        return super.onKeyDown(keyCode, event);
    }

    private void showSlide(int index) {
        currentIndex = index;
        LogUtils.d(TAG, "showSlide " + index + " : " + slideFiles.get(index));
        // Each slide file is decoded whole into a new bitmap every time it is shown.
        slideImageView.setImageBitmap(BitmapFactory.decodeFile(slideFiles.get(index)));
        // The label gets the 1-based slide number and the count, e.g. index 0 of 12 slides gives 1
        // and 12.
        pageTextView.setText(getString(R.string.page_format_title, String.valueOf(index + 1), String.valueOf(slideFiles.size())));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // remove the unzipped slides and their folder
        if (slideFolder != null) {
            FileUtil.deleteFolder(slideFolder.getAbsolutePath());
            // slideFolder.delete() is called inside the log message, so changing this log line
            // also drops that delete.
            LogUtils.d(TAG, "delete " + slideFolder.getAbsolutePath() + " : " + slideFolder.delete());
        }
    }
}
