/*
 * Plays a video file full screen through a MediaPlayer drawing on a SurfaceView. onCreate checks
 * the path, decrypts the file into a cache copy when the encryptedFile extra is set, and hands the
 * path to initMediaPlayer. initMediaPlayer registers the listeners and starts asynchronous
 * preparation, and playback begins only in the prepared callback, while the surface callback
 * attaches or detaches the picture independently of that. The end of the video or a player error
 * finishes the screen, and onDestroy then releases the player and deletes the decrypted copy.
 * mediaPlayer and decryptedFile are the state shared by these steps.
 */
package com.valtetro.ets.wikidue.course;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.valtetro.ets.wikidue.R;
import com.valtetro.ets.wikidue.utility.AESUtils;
import com.valtetro.ets.wikidue.utility.LogUtils;
import com.valtetro.ets.wikidue.utility.ServiceConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plays the video in the FILE_PATH extra full screen and closes when it ends. With the
 * "encryptedFile" extra true (the intro video), the file is decrypted into the cache folder first
 * and that copy is played.
 */
public class CourseVideoPlayerActivity extends Activity {
    private static final String TAG = CourseVideoPlayerActivity.class.getSimpleName();

    // system UI
    private View decorView;

    private SurfaceView videoSurfaceView;
    private MediaPlayer mediaPlayer;
    /**
     * The decrypted copy of an encrypted video; null for a plain video. Deleted in onDestroy.
     */
    private File decryptedFile;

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

        setContentView(R.layout.activity_course_video_player);
        videoSurfaceView = findViewById(R.id.course_video_player_surfaceview);

        String filePath = getIntent().getStringExtra(ServiceConstants.FILE_PATH);
        // Defaults to false, so a missing extra plays the file as it is.
        boolean encryptedFile = getIntent().getBooleanExtra("encryptedFile", false);
        LogUtils.d(TAG, "filePath= " + filePath + " , encryptedFile= " + encryptedFile);

        File videoFile = (filePath == null) ? null : new File(filePath);
        if (videoFile == null || !videoFile.exists()) {
            Toast.makeText(this, R.string.player_file_not_found, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // This one catch covers both decryption and player setup; if decryption succeeded before
        // the failure, decryptedFile is already set and onDestroy still deletes it.
        try {
            String playPath = videoFile.getAbsolutePath();
            if (encryptedFile) {
                decryptedFile = decryptToCache(videoFile);
                playPath = decryptedFile.getAbsolutePath();
            }
            initMediaPlayer(playPath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "can not play " + filePath + " : " + e);
            Toast.makeText(this, R.string.player_file_open_failed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Writes the decrypted content of an encrypted video into the cache folder and returns that
     * file.
     */
    private File decryptToCache(File file) throws Exception {
        // The copy is named after the source, so "intro.mp4" becomes "decrypted_intro.mp4", and
        // FileOutputStream overwrites an earlier copy of the same name.
        File outFile = new File(getCacheDir(), "decrypted_" + file.getName());
        InputStream is = AESUtils.decryptFileToInputStream(file);
        OutputStream os = new FileOutputStream(outFile);
        try {
            // Copies in 8 KB chunks until read returns -1; only count bytes are written each time,
            // because the last chunk is usually shorter than the buffer.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = is.read(buffer)) != -1) {
                os.write(buffer, 0, count);
            }
        } finally {
            // The finally block closes both streams even when the copy throws.
            is.close();
            os.close();
        }
        // The length is read after the output stream is closed, so it counts every written byte.
        LogUtils.d(TAG, "decrypted to " + outFile.getAbsolutePath() + " , size= " + outFile.length());
        return outFile;
    }

    /**
     * Prepares the player at once; the picture is attached when the surface is created, and
     * playback starts when the player is prepared.
     */
    private void initMediaPlayer(String path) throws Exception {
        // All listeners are set before prepareAsync, so no callback can fire before its listener
        // exists.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                LogUtils.d(TAG, "onPrepared, duration= " + mp.getDuration());
                // prepareAsync returns before the player is ready, so start is called here and not
                // right after prepareAsync.
                mp.start();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.d(TAG, "onCompletion");
                // Finishing leads to onDestroy, which releases the player and removes the
                // decrypted copy.
                finish();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtils.e(TAG, "onError what= " + what + " , extra= " + extra);
                Toast.makeText(CourseVideoPlayerActivity.this, R.string.player_file_open_failed, Toast.LENGTH_LONG).show();
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, and finish is not run a second time.
                return true;
            }
        });

        videoSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtils.d(TAG, "surfaceCreated");
                // The surface may be created before or after preparation ends; the null check
                // skips surface callbacks that arrive after onDestroy has released the player.
                if (mediaPlayer != null)
                    mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtils.d(TAG, "surfaceDestroyed");
                // Detaches the player from a surface that is going away.
                if (mediaPlayer != null)
                    mediaPlayer.setDisplay(null);
            }
        });

        // setDataSource must come before prepareAsync; a bad path throws here and is caught in
        // onCreate.
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepareAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            // Cleared after release so the surface callbacks no longer touch the released player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (decryptedFile != null) {
            // delete returns whether the file was removed, and that result is logged; the copy is
            // deleted whether or not playback reached the end.
            LogUtils.d(TAG, "delete " + decryptedFile.getAbsolutePath() + " : " + decryptedFile.delete());
            decryptedFile = null;
        }
    }
}
