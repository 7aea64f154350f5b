package com.ixdelin.mobile.module.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.ixdelin.mobile.module.common.R;

/**
 * Controls of the full-screen player: play/pause, zoom out (full screen), zoom in (back) and
 * replay. The player screen wires the zoom and replay buttons; zoom in and replay start hidden.
 */
public class VideoPlayerControls extends VideoControls {

    public VideoPlayerControls(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.mcommon_exo_video_controls, this, true);
        final ImageButton playPauseButton = (ImageButton) findViewById(R.id.mlive_playback_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playPauseButton.setImageResource(android.R.drawable.ic_media_play);
                } else {
                    videoView.start();
                    playPauseButton.setImageResource(android.R.drawable.ic_media_pause);
                }
            }
        });
    }
}
