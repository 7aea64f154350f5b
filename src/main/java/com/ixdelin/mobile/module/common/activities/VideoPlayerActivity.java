/*
 * Plays one video full-screen and keeps the screen on. onCreate picks the orientation and display
 * rotation from the extras, sets the path and start point, and binds a PlaybackMediaController to
 * the seek bar and time labels. Playback follows the lifecycle: onResume starts it, onPause pauses
 * it and onDestroy stops it.
 */
package com.ixdelin.mobile.module.common.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ixdelin.mobile.module.common.R;
import com.ixdelin.mobile.module.common.widget.PlaybackMediaController;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.pili.pldroid.player.widget.PLVideoView;

/**
 * Full-screen Pili player for the "video_url" extra, going on from "back_point" (ms). A wide video
 * ("video_width" over "video_height", unrotated) turns the screen to landscape; "video_rotation"
 * is counter-rotated.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    private PLVideoTextureView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mcommon_activity_video_player);

        int width = getIntent().getIntExtra("video_width", 0);
        int height = getIntent().getIntExtra("video_height", 0);
        int rotation = getIntent().getIntExtra("video_rotation", 0);
        // Landscape only for a frame wider than tall with a rotation of 0 or 180. A 1920×1080
        // video rotated 90 keeps the default orientation, because it displays upright and tall.
        // Missing sizes default to 0, and 0 > 0 fails.
        if (width > height && rotation % 180 == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        videoView = (PLVideoTextureView) findViewById(R.id.PLVideoTextureView);
        videoView.setDisplayAspectRatio(PLVideoView.ASPECT_RATIO_FIT_PARENT);
        if (rotation != 0) {
            // Counter-rotates the frame: a rotation of 90 is displayed at 270 and one of 270 at
            // 90.
            videoView.setDisplayOrientation(360 - rotation);
        }
        videoView.setVideoPath(getIntent().getStringExtra("video_url"));
        // Set before playback starts. Without "back_point" the video begins at 0.
        videoView.seekTo(getIntent().getLongExtra("back_point", 0));
        videoView.setMediaController(new PlaybackMediaController((SeekBar) findViewById(R.id.mlive_playback_seekbar),
                (TextView) findViewById(R.id.mlive_playback_played_time), (TextView) findViewById(R.id.mlive_playback_time)));
        findViewById(R.id.mlive_playback_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this is where the first playback starts.
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
