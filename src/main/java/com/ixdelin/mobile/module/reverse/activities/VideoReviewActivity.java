/*
 * Plays one video full screen and on loop, from a path passed in the launching intent, with the
 * screen kept on. onCreate reads the extras and then calls initPlayer, which finds the views,
 * wires listeners on the texture view and sets the source. Playback starts only in onResume,
 * pauses in onPause and is stopped in onDestroy. In review mode, which is the default, the control
 * layout is hidden and any touch on the video closes the screen.
 */
package com.ixdelin.mobile.module.reverse.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ixdelin.mobile.module.common.activities.BaseActivity;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.reverse.ReserveResources;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * 查看视频
 */

public class VideoReviewActivity extends BaseActivity {
    /**
     * Created by the layout; every lifecycle method below uses it, so initPlayer must run in
     * onCreate before onResume reaches start.
     */
    private PLVideoTextureView videoView;
    private String videoPath;
    private View controlLayout;
    private boolean reviewMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Activity 全屏的情况下，屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ReserveResources.layout.mreserve_activity_video_review);
        // Null when the extra is absent; it is passed unchanged to setVideoPath.
        videoPath = getIntent().getStringExtra("videoPath");
        // Defaults to true, so a caller that omits "review" gets the hidden controls and
        // tap-to-close behaviour.
        reviewMode = getIntent().getBooleanExtra("review", true);
        initPlayer();
    }

    /**
     * The cast below assumes the layout's video id is a PLVideoTextureView; the annotation only
     * silences lint's check of that cast.
     */
    @SuppressLint("WrongViewCast")
    private void initPlayer() {
        controlLayout = findViewById(ReserveResources.id.ll_choose_control);
        videoView = (PLVideoTextureView) findViewById(ReserveResources.id.video);
        videoView.setDisplayAspectRatio(2);

        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
            }
        });
        videoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int i) {
            }
        });
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int i, int i1) {
            }
        });
        videoView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                // Switches to landscape the first time a frame is wider than tall, e.g. 1920x1080;
                // the orientation check stops repeated size callbacks from requesting it again. A
                // portrait video never changes the orientation back.
                if (width > height && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        videoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int i) {
                // Shows the raw error code and returns false, so the error is not reported as
                // handled here.
                ToastUtils2.show("=========setOnErrorListener======i:" + i);
                return false;
            }
        });
        // Looping keeps the clip repeating until the activity pauses or is finished.
        videoView.setLooping(true);
        // This only sets the source; playback begins when onResume calls start.
        videoView.setVideoPath(videoPath);

        if (reviewMode) {
            controlLayout.setVisibility(View.GONE);
            //全屏，点击退出
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    finish();
                    return true;
                }
            });
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with start in onResume, so leaving and returning to the screen continues
        // playback.
        videoView.pause();
    }
    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player when the activity is torn down; after this the view must not be started
        // again.
        videoView.stopPlayback();
    }
}
