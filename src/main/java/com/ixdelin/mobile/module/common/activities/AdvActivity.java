/*
 * Shows a full-screen splash ad taken from the first file in the app's ad directory, played as a
 * video, a GIF or a still image depending on its extension, with a five-second skip countdown.
 * startIfAdvAvailable launches it only when that directory holds files. onCreate turns off
 * swipe-back and goes full screen, and showAdv picks the renderer and starts skipTimer. A tap on
 * the media opens the configured link and sets linkClicked, which onStart checks so the screen
 * closes when the user returns. The screen also closes on skip, when the timer ends, or on a
 * video's completion or error.
 */
package com.ixdelin.mobile.module.common.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.models.AdvConfig;
import com.ixdelin.mobile.module.common.utils.ActionUtil;
import com.ixdelin.mobile.module.common.utils.AdvManager;
import com.ixdelin.mobile.module.common.utils.FileUtils;
import com.ixdelin.mobile.module.common.utils.ImageLoader2;
import com.ixdelin.mobile.module.common.utils.ToastUtils2;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AdvActivity extends BaseActivity {

    private AdvConfig advConfig;
    private PLVideoTextureView videoView;
    TextView skipTextView;
    /**
     * Five seconds with one-second ticks; each tick shows the whole seconds left, so 4999 ms
     * displays 4. The timer runs for every media type, so a longer video is closed when it ends.
     */
    private CountDownTimer skipTimer = new CountDownTimer(5 * 1000L, 1000L) {

        @Override
        public void onTick(long millisUntilFinished) {
            skipTextView.setText(String.format(getString(R.string.adv_skip_time), millisUntilFinished / 1000));
        }

        @Override
        public void onFinish() {
            finish();
        }
    };

    /**
     * Set by any tap on the media; onStart reads it so that coming back from the opened link
     * closes the ad instead of showing it again.
     */
    private boolean linkClicked = false;

    /**
     * Does nothing when the directory is null, cannot be listed, or is empty.
     */
    public static void startIfAdvAvailable(Activity activity) {
        File file = FileUtils.getAdvDir(activity);
        if (file == null || file.listFiles() == null || file.listFiles().length <= 0)
            return;
        activity.startActivity(new Intent(activity, AdvActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.jude.swipbackhelper.SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_adv);
        showAdv();
    }

    private void showAdv() {
        skipTextView = (TextView) findViewById(R.id.tv_time);
        // Shows 5 before the timer starts, matching its length.
        skipTextView.setText(String.format(getString(R.string.adv_skip_time), 5L));
        skipTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        advConfig = AdvManager.getInstance().getAdvConfig(this);

        if (advConfig == null || !advConfig.isEnabled()) {
            finish();
        }
        // Only files[0] is used, and File.listFiles guarantees no order, so with several files it
        // is not fixed which one is shown.
        File[] files = FileUtils.getAdvDir(this).listFiles();
        if (files != null && files.length > 0) {
            File file = files[0];
            // The name is lower-cased so that extensions such as .MP4 or .PNG also match.
            String fileName = file.getName().toLowerCase();
            if (fileName.endsWith(".mp4")) {
                playVideo(file.getPath());
            } else if (fileName.endsWith(".gif")) {
                showGif(file.getPath());
            } else if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png")) {
                showImage(file.getPath());
            } else {
                finish();
            }
            // The countdown starts only after a renderer has been chosen.
            skipTimer.start();
        } else
            finish();
    }

    private void showGif(String path) {
        GifImageView imageView = (GifImageView) findViewById(R.id.image);
        imageView.setVisibility(View.VISIBLE);
        // A GIF that cannot be decoded closes the screen and returns before the click listener is
        // set.
        try {
            GifDrawable drawable = new GifDrawable(path);
            imageView.setImageDrawable(drawable);
            drawable.start();
        } catch (IOException e) {
            e.printStackTrace();
            finish();
            return;
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = advConfig.getLink();
                ActionUtil.openLink(AdvActivity.this, url, null);
                linkClicked = true;
            }
        });
    }

    private void showImage(String path) {
        GifImageView imageView = (GifImageView) findViewById(R.id.image);
        imageView.setVisibility(View.VISIBLE);
        // Still images go into the same GifImageView through ImageLoader2, with animation turned
        // off.
        ImageLoader2.with(this).load(path)
                .animate(false)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = advConfig.getLink();
                ActionUtil.openLink(AdvActivity.this, url, null);
                linkClicked = true;
            }
        });
    }

    @SuppressLint("WrongViewCast")
    private void playVideo(String path) {
        videoView = (PLVideoTextureView) findViewById(R.id.video);
        videoView.setVisibility(View.VISIBLE);
        videoView.setDisplayAspectRatio(2);

        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                ToastUtils2.log("=========onCompletion");
                finish();
            }
        });
        videoView.setOnPreparedListener(new PLOnPreparedListener() {
            @Override
            public void onPrepared(int prepareId) {
                ToastUtils2.log("=========onPrepared====" + prepareId);
                // Playback is started only once the player reports that it is prepared.
                videoView.start();
            }
        });
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                ToastUtils2.log("=========onInfo====" + what + "=====" + extra);

            }
        });
        videoView.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                // A wider-than-tall video switches the screen to landscape; other sizes leave the
                // orientation as it is.
                if (videoWidth > videoHeight) {
                    if (AdvActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        AdvActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                }
            }
        });
        videoView.setOnErrorListener(new PLOnErrorListener() {
            @Override
            public boolean onError(int i) {
                // Any playback error closes the ad.
                finish();
                return false;
            }
        });
        videoView.setLooping(false);
        videoView.setVideoPath(path);
        // A finger lift opens the link; every touch event is consumed, so the view gets no other
        // touch handling.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    String url = advConfig.getLink();
                    ActionUtil.openLink(AdvActivity.this, url, null);
                    linkClicked = true;
                }
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // The video pauses while the screen is in the background and restarts in onResume.
            videoView.pause();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (linkClicked) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.stopPlayback();
        }
        // The timer is cancelled so that neither onTick nor onFinish runs after the screen is
        // destroyed.
        skipTimer.cancel();
    }
}
