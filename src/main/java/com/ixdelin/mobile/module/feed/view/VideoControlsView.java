package com.ixdelin.mobile.module.feed.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageButton;

import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.ixdelin.mobile.module.feed.R;

/**
 * Controls over a feed video: a play/pause button, the play time and a seek bar, all hidden until
 * the page shows them.
 */
public class VideoControlsView extends VideoControls {

    private final ImageButton playPauseButton;

    public VideoControlsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mfeed_video_controls, this, true);
        playPauseButton = findViewById(R.id.exomedia_controls_play_pause_btn);
    }

    /** As in ExoMedia: the button shows playDrawable while the video is not playing, else pauseDrawable. */
    public void setPlayPauseDrawables(Drawable playDrawable, Drawable pauseDrawable) {
        playPauseButton.setImageDrawable(videoView != null && videoView.isPlaying() ? pauseDrawable : playDrawable);
    }
}
