package com.huawei.anyoffice.sdk.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.log.Log;
import com.huawei.anyoffice.sdk.media.SvnMediaProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * <p>
 * OpenMediaActivity is a activity open video and audio url
 * </P>
 * <br>
 * 
 */

public class OpenMediaActivity extends SDKBaseActivity {
    private static final String TAG = "SDKOpenMediaActivity";
    protected static final String ASSETS = "/android_asset/";
    MediaController mediaController;
    private VideoView videoView;
    private String fileType;
    private String filePath;
    /**
     * -1 means no saved position; onPause and suspendPlay set it, and onResume and resumePlay use
     * it and reset it.
     */
    private int lastPos = -1;
    Activity activity = null;
    private ProgressBar progressBar;
    /**
     * Taken once when the activity is constructed; only its port is used to build the URL.
     */
    private SvnMediaProxy proxy = SvnMediaProxy.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Window features must be requested before any content is added, and views are only added
        // later from the posted runnable.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        fileType = intent.getStringExtra("fileType");
        Log.i(TAG, "onCreate");
        // A null filePath makes play do nothing, leaving a blank screen.
        play(activity, filePath);

    }

    /**
     * <p>
     * play() to play video or music
     * </P>
     * <br>
     * 
     * @param context
     *            the activity to show the player in
     * @param url
     *            the media url to open
     * 
     */
    public void play(final Activity context, String url) {
        if (context != null && url != null) {
            final String path = stripFileProtocol(url);

            // Posting to the main looper runs view work on the UI thread and defers it until after
            // the current message, here after onCreate returns.
            Handler h = new Handler(context.getMainLooper());
            h.post(new Runnable() {
                @Override
                public void run() {
                    openVideoDialog(context, path);
                }
            });
        }

    }

    public static String stripFileProtocol(String uriString) {
        if (uriString.startsWith("file://")) {
            return Uri.parse(uriString).getPath();
        }
        return uriString;
    }

    private static class ConsumeTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes every touch, so nothing beneath the overlay receives it.
            return true;
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void openVideoDialog(Activity context, String path) {
        ViewGroup contentView = (ViewGroup) context.findViewById(android.R.id.content);
        contentView.setBackgroundColor(Color.parseColor("#ffffff"));
        FrameLayout main = new FrameLayout(context);
        main.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        main.setOnTouchListener(new ConsumeTouchListener());
        main.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        contentView.addView(main);
        FrameLayout.LayoutParams mainLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mainLayoutParams.gravity = Gravity.CENTER;
        videoView = new VideoView(context);
        videoView.setLayoutParams(mainLayoutParams);
        // Puts the video surface above the window so it isn't hidden behind the overlay.
        videoView.setZOrderOnTop(true);
        // Exact, case-sensitive match including the dot, so ".MP3" takes the video branch. A null
        // fileType throws here.
        if (fileType.equals(".mp3") || fileType.equals(".wav") || fileType.equals(".m4a") || fileType.equals(".amr")) {
            Log.i(TAG, "type is music");
            FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(
                    dip2px(context, 150), dip2px(context, 150));
            imageLayoutParams.gravity = Gravity.CENTER;
            View view = new View(context);
            view.setLayoutParams(imageLayoutParams);
            view.setBackground(Utils.getDrawable(context, "music.png"));
            main.addView(view);
        } else {
            Log.i(TAG, "type is video");
            FrameLayout.LayoutParams progressBarLayoutParams = new FrameLayout.LayoutParams(
                    dip2px(context, 80), dip2px(context, 80));
            progressBarLayoutParams.gravity = Gravity.CENTER;
            progressBar = new ProgressBar(context);
            progressBar.setLayoutParams(progressBarLayoutParams);
            main.addView(progressBar);
        }
        main.addView(videoView);
        mediaController = new MediaController(context) {
            @Override
            public void show(int timeout) {
                super.show(0); // 设置永不超时
                int[] location = new int[2];
                if (videoView != null) {
                    videoView.getLocationOnScreen(location);
                }
            }
        };
        videoView.setMediaController(mediaController);
        try {
            Log.i(TAG, "path:" + path);
            path = URLEncoder.encode(path, "UTF-8");
            String url = String.format("http://127.0.0.1:%d/%s", proxy.getPort(),
                    URLEncoder.encode(path, "UTF-8"));
            videoView.setVideoPath(URLDecoder.decode(url, "UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            Log.e(TAG, "openVideoDialog " + ex.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "openVideoDialog " + ex.getMessage());
            Log.i(TAG, "toast");
            Toast.makeText(SDKContext.getInstance().getAppContext(), "资源含特殊字符暂不支持播放！", Toast.LENGTH_LONG).show();
            finish();
        }
        main.bringChildToFront(mediaController);
        videoView.requestFocus();
        videoView.start();

    }

    /**
     * <p>
     * Save the activity state
     * </P>
     * <br>
     * 
     * @param outState
     *            a bundle,save the activity state
     * 
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * <p>
     * suspend play when a activity onPause
     * </P>
     * 
     * <br>
     */
    @Override
    protected void onPause() {
        Log.i(TAG, "OpenMediaActivity --> onPause()");
        super.onPause();
        if (videoView != null) {
            // The position is saved before suspend so a later resume can seek back to it.
            lastPos = videoView.getCurrentPosition();
            videoView.suspend();
        }
    }

    /**
     * <p>
     * resume play when a activity onResume
     * </P>
     * 
     * <br>
     */
    @Override
    protected void onResume() {
        Log.i(TAG, "OpenMediaActivity --> onResume()");
        super.onResume();
        // Runs only when a position was saved, so the first onResume after onCreate doesn't
        // restart playback already started by openVideoDialog.
        if (videoView != null && lastPos >= 0) {
            videoView.seekTo(lastPos);
            videoView.resume();
            videoView.requestFocus();
            videoView.start();
            // Reset so a saved position is used only once.
            lastPos = -1;
        }
    }

    /**
     * <p>
     * resume play from the saved position
     * </P>
     * 
     * <br>
     */
    public void resumePlay() {
        // Same steps as onResume, for callers outside the lifecycle.
        Log.i(TAG, "OpenMediaActivity --> resumePlay()");
        if (videoView != null && lastPos >= 0) {
            videoView.seekTo(lastPos);
            videoView.resume();
            videoView.requestFocus();
            videoView.start();
            lastPos = -1;
        }
    }

    /**
     * <p>
     * suspend play and save the current position
     * </P>
     * 
     * <br>
     */
    public void suspendPlay() {
        Log.i(TAG, "OpenMediaActivity --> suspendPlay()");
        if (videoView != null) {
            lastPos = videoView.getCurrentPosition();
            videoView.suspend();
        }
    }

    /**
     * <p>
     * to listen KEYCODE_BACK
     * </P>
     * <br>
     * 
     * @param keyCode
     *            the key code
     * @param event
     *            the key event
     * 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 点击返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With these null, the onPause that follows finish skips saving a position.
            mediaController = null;
            videoView = null;
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adding 0.5 before truncating rounds positive values: at density 1.5, 150dp gives 225.5,
     * which becomes 225; at density 2.0, 80dp gives 160.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
