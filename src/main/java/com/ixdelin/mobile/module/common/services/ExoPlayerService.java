package com.ixdelin.mobile.module.common.services;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.util.Util;
import com.ixdelin.mobile.module.common.utils.playback.PlaybackController;

/**
 * Plays the audio of paid knowledge products in the background (ExoPlayer), so it can go on while
 * the user moves between screens. Bound by the knowledge initializer or the playback controller,
 * which hand it to PlayerManager. The screen bound to it gets its state and, once a second while
 * it plays, its progress.
 */
public class ExoPlayerService extends Service {

    /**
     * What the player screen is told.
     */
    public interface PlayerListener {
        void updatePosition(long position);

        void updateDuration(long duration);

        void updateBufferedPosition(long bufferedPosition);

        void setStartTime(String text);

        void setEndTime(String text);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
    }

    /**
     * Gives the binding side the service itself.
     */
    public class PlayerBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    private final IBinder binder = new PlayerBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };
    private SimpleExoPlayer player;
    private PlayerListener listener;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private SimpleExoPlayer player() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).build();
            player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    if (listener != null) {
                        listener.onPlayerStateChanged(playWhenReady, playbackState);
                    }
                    updateProgress();
                }
            });
        }
        return player;
    }

    public ExoPlayerService setOnProgressLis(PlayerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Tells the listener the position, duration and times now, and again in a second while playing.
     */
    public void updateProgress() {
        handler.removeCallbacks(progressTask);
        if (listener == null || player == null) {
            return;
        }
        PlaybackController controller = PlaybackController.getInstance();
        long duration = Math.max(0, player.getDuration());
        listener.updatePosition(player.getCurrentPosition());
        listener.updateDuration(duration);
        listener.updateBufferedPosition(player.getBufferedPosition());
        listener.setStartTime(Util.getStringForTime(controller.getFormatBuilder(), controller.getFormatter(), player.getCurrentPosition()));
        listener.setEndTime(Util.getStringForTime(controller.getFormatBuilder(), controller.getFormatter(), duration));
        if (player.isPlaying()) {
            handler.postDelayed(progressTask, 1000);
        }
    }

    /**
     * Loads an address; it plays at once when autoPlay is set.
     */
    public void prepare(String url, boolean autoPlay) {
        player().setMediaItem(MediaItem.fromUri(Uri.parse(url)));
        player().prepare();
        player().setPlayWhenReady(autoPlay);
    }

    public void start() {
        player().setPlayWhenReady(true);
    }

    public void pause() {
        player().setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    /**
     * Nothing loaded (or stopped).
     */
    public boolean isIdle() {
        return player == null || player.getPlaybackState() == Player.STATE_IDLE;
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public void seekTo(long position) {
        player().seekTo(position);
    }

    /**
     * Stops what is playing; the next play loads its address again.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressTask);
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
