/*
 * Ties a SeekBar with a range of 0 to 1000 to the player given in setMediaPlayer. User drags seek
 * the player, and updateProgress() writes the position back to the bar and to both time labels.
 * updateProgress() reads the player, so the player must be set before it is called.
 */
package com.ixdelin.mobile.module.common.widget;

import android.widget.SeekBar;
import android.widget.TextView;

import com.pili.pldroid.player.IMediaController;

/**
 * Drives a player from a seek bar and shows the played and total time ("mm:ss") beside it.
 */
public class PlaybackMediaController implements IMediaController {

    private final SeekBar seekBar;
    private final TextView playedTimeView;
    private final TextView totalTimeView;
    private MediaPlayerControl player;

    public PlaybackMediaController(SeekBar seekBar, TextView playedTimeView, TextView totalTimeView) {
        this.seekBar = seekBar;
        this.playedTimeView = playedTimeView;
        this.totalTimeView = totalTimeView;
        // The bar works in thousandths of the duration, whatever the media's length.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // updateProgress() calls setProgress, which fires this listener with fromUser
                // false, so the check stops programmatic updates from seeking again. Example:
                // duration 200000 ms, progress 250 seeks to 50000 ms.
                if (fromUser && player != null) {
                    player.seekTo(player.getDuration() * progress / 1000);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    @Override
    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updateProgress();
    }

    /**
     * Shows the player's position on the seek bar and in the two time labels.
     */
    public void updateProgress() {
        long duration = player.getDuration();
        long position = player.getCurrentPosition();
        // A zero or unknown duration leaves the bar at 0 instead of dividing by zero.
        seekBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
        playedTimeView.setText(formatTime(position));
        totalTimeView.setText(formatTime(duration));
    }

    private static String formatTime(long millis) {
        long seconds = millis / 1000;
        // Minutes are not wrapped into hours: 3725000 ms gives 3725 s, shown as "62:05".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
