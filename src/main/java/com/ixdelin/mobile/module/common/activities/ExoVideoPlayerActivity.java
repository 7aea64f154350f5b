/*
 * Plays one video from the "video_url" intent extra in an ExoMedia VideoView, fullscreen and with
 * the screen kept on. Intent extras supply a resume position, a rotation and initial dimensions.
 * The prepared callback seeks to the resume position once, and the size callback switches to
 * fullscreen when the video is wider than it is tall. Custom VideoPlayerControls provide the
 * replay and zoom buttons, whose listeners restart playback or toggle fullscreen. A loading
 * overlay is shown from setup until the player is prepared or reports an error; the player is
 * paused in onPause and released in onDestroy.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.ixdelin.mobile.module.common.CommonResources;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.ixdelin.mobile.module.common.widget.VideoPlayerControls;

public class ExoVideoPlayerActivity extends AppCompatActivity {

    private View replayButton;
    private ImageButton exitButton;
    private VideoView videoView;
    private SurfaceView surfaceView;
    private VideoPlayerControls controls;
    private View zoomInButton, zoomOutButton;
    private boolean wasPlaying;
    private boolean isFullscreen;
    /**
     * Start from the intent extras (0 when absent) and are overwritten by each size-change
     * callback; enterFullscreen compares them.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Degrees from the intent, -1 when absent; values above 0 rotate the view, and enterFullscreen
     * forces landscape only when this is a multiple of 180.
     */
    private int videoRotation;
    /**
     * Position handed to seekTo once the player is prepared; the default of 0 means no seek.
     */
    private long backPoint;
    private RelativeLayout progressLayout;
    private RelativeLayout playbackLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(CommonResources.layout.mcommon_activity_exo_videoplay);

        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        backPoint = getIntent().getLongExtra("back_point", 0);
        videoRotation = getIntent().getIntExtra("video_rotation", -1);
        videoWidth = getIntent().getIntExtra("video_width", 0);
        videoHeight = getIntent().getIntExtra("video_height", 0);

        setupViews();
    }

    private void setupViews() {
        setupPlayer();
        progressLayout = ((RelativeLayout)findViewById(CommonResources.id.progress_bar_layout));
        progressLayout.setVisibility(View.VISIBLE);
        exitButton = (ImageButton) findViewById(CommonResources.id.mlive_playback_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Set on the UI thread during onCreate, before the prepared callback can run there, so
        // onPrepared sees it and performs the single seek to backPoint.
        pendingSeek = true;
    }

    private void setupPlayer() {
        videoView = (VideoView) findViewById(CommonResources.id.videoview);
        playbackLayout = (RelativeLayout) findViewById(CommonResources.id.mlive_playback_activity);

        // Posted so it runs after VideoView has laid out its children; it assumes the first child
        // is a RelativeLayout and keeps that layout's first child only if it is a SurfaceView,
        // which stays black until playback is prepared.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.getChildCount();

                if (surfaceView == null) {
                    View surfaceViewContainer = ((RelativeLayout) videoView.getChildAt(0)).getChildAt(0);
                    if (surfaceViewContainer instanceof SurfaceView) {
                        surfaceView = (SurfaceView) surfaceViewContainer;
                    }
                }
                if (surfaceView != null) {
                    surfaceView.setBackgroundColor(getResources().getColor(CommonResources.color.black));
                }
            }
        });

        controls = new VideoPlayerControls(this);
        videoView.setControls(controls);

        zoomOutButton = controls.findViewById(CommonResources.id.mlive_playback_zoomOut);
        zoomInButton = controls.findViewById(CommonResources.id.mlive_playback_zoomIn);

        videoView.setOnVideoSizedChangedListener(new OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int w, int h, float ratio) {
                ToastUtils2.logDebug("=========setOnVideoSizeChangedListener=====i:" + w + "=====i1" + h);
                videoWidth = w;
                videoHeight = h;
                // Width times the pixel ratio over height, or 1 when either dimension is 0:
                // 1920x1080 at ratio 1 gives about 1.78 and enters fullscreen, while 720x1280
                // gives about 0.56 and leaves the layout as it is.
                float videoAspectRatio = videoHeight == 0 || videoWidth == 0 ? 1f : ((float) videoWidth * ratio) / (float) videoHeight;
                ToastUtils2.log("videoWidth-->" + videoWidth + "videoHeight-->" + videoHeight);
                ToastUtils2.log("videoAspectRatio-->" + videoAspectRatio);
                if (videoAspectRatio > 1f) {
                    enterFullscreen();
                }
                if (videoRotation > 0) {
                    // A rotation of 90 gives setVideoRotation(270); 0 and the -1 default skip this
                    // step.
                    videoView.setVideoRotation(360 - videoRotation);
                }
            }
        });

        videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                if (null != surfaceView) {
                    // Once playback is ready, the black background is cleared and the surface is
                    // placed on the media-overlay layer.
                    surfaceView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    surfaceView.setZOrderMediaOverlay(true);
                }

                // Seeks only while pendingSeek is set and a non-zero position was passed, then
                // clears the flag so the seek happens once.
                if (pendingSeek && backPoint != 0) {
                    videoView.seekTo(backPoint);
                    pendingSeek = false;
                }
                progressLayout.setVisibility(View.GONE);
                ToastUtils2.log("onPrepared-->");
            }
        });

        videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                // Shown when playback ends; its click restarts the video and hides it again.
                replayButton.setVisibility(View.VISIBLE);
            }
        });

        replayButton = controls.findViewById(CommonResources.id.mlive_playback_replay);
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.restart();
                replayButton.setVisibility(View.GONE);
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterFullscreen();
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFullscreen();
            }
        });

        videoView.start();
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));

        videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                // Only the loading overlay is hidden on error; no message is shown.
                progressLayout.setVisibility(View.GONE);
                return false;
            }
        });
    }

    volatile boolean pendingSeek = false;

    private void enterFullscreen() {
        if (videoView == null) {
            return;
        }
        // Landscape is requested only for a video at least as wide as it is tall, with a rotation
        // that is a multiple of 180, when landscape is not already requested. A 1080x1920 video
        // keeps the current orientation, and so does one with no rotation extra, because -1 % 180
        // is -1 in Java.
        if (videoWidth >= videoHeight && videoRotation % 180 == 0 && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setControlsVisibility(View.GONE);
        zoomInButton.setVisibility(View.VISIBLE);
        isFullscreen = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        // Makes the playback container fill its parent in both directions.
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playbackLayout.setLayoutParams(layoutParams);
    }

    private void exitFullscreen() {
        // Portrait is restored only when landscape had been requested, as enterFullscreen does.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setControlsVisibility(View.VISIBLE);
        zoomInButton.setVisibility(View.GONE);
        isFullscreen = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // SYSTEM_UI_FLAG_VISIBLE clears the immersive and hide-navigation flags set on
            // entering fullscreen.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    private void setControlsVisibility(int visibility) {
        // Only the zoom-out button follows this value; the zoom-in button is shown and hidden
        // separately by the fullscreen methods.
        zoomOutButton.setVisibility(visibility);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only a video that is playing, and records that it was playing.
        if (null != videoView && videoView.isPlaying()) {
            wasPlaying = true;
            videoView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Releases the player and its resources when the activity is destroyed.
            videoView.release();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
