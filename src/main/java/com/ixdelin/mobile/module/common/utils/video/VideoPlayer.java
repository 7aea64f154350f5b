package com.ixdelin.mobile.module.common.utils.video;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * An ExoPlayer for a video shown inside a page. play() starts an address (again from the start
 * when it is a new one); its paused state is kept in PlaybackController.
 */
public class VideoPlayer {

    private final SimpleExoPlayer player;
    private String url;

    public VideoPlayer(Context context) {
        player = new SimpleExoPlayer.Builder(context).build();
    }

    public Player getPlayer() {
        return player;
    }

    public void addListener(Player.EventListener listener) {
        player.addListener(listener);
    }

    public void play(String url) {
        if (!url.equals(this.url)) {
            this.url = url;
            player.setMediaItem(MediaItem.fromUri(Uri.parse(url)));
            player.prepare();
        }
        resume();
    }

    public void pause() {
        player.setPlayWhenReady(false);
        PlaybackController.getInstance().setPaused(true);
    }

    public void resume() {
        player.setPlayWhenReady(true);
        PlaybackController.getInstance().setPaused(false);
    }

    public boolean isPaused() {
        return PlaybackController.getInstance().isPaused();
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void release() {
        player.release();
    }
}
