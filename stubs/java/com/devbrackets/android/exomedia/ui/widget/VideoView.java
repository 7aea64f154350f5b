// Stand-in for ExoMedia 4.x (com.devbrackets.android:exomedia; only 5.0.0 is served, and it needs media3, which is not).
// Like ExoMedia 4, the view plays through ExoPlayer 2 (served) on a SurfaceView held in an inner RelativeLayout, with
// the controls laid over it.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.OnVideoSizeChangedListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.video.VideoSize;

public class VideoView extends RelativeLayout {

    private final SurfaceView surfaceView;
    private SimpleExoPlayer player;
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnVideoSizeChangedListener sizeListener;
    private boolean prepared;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout container = new RelativeLayout(context);
        surfaceView = new SurfaceView(context);
        container.addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private SimpleExoPlayer player() {
        if (player == null) {
            player = new SimpleExoPlayer.Builder(getContext()).build();
            player.setVideoSurfaceView(surfaceView);
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY && !prepared) {
                        prepared = true;
                        if (preparedListener != null) preparedListener.onPrepared();
                    } else if (state == Player.STATE_ENDED && completionListener != null) {
                        completionListener.onCompletion();
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    if (errorListener != null) errorListener.onError(error);
                }

                @Override
                public void onVideoSizeChanged(VideoSize size) {
                    if (sizeListener != null) sizeListener.onVideoSizeChanged(size.width, size.height, size.pixelWidthHeightRatio);
                }
            });
        }
        return player;
    }

    /**
     * Each call adds one more overlay here, and earlier controls stay in place. The library
     * removes the previous controls before adding new ones.
     */
    public void setControls(VideoControls controls) {
        controls.setVideoView(this);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoURI(Uri uri) {
        prepared = false;
        player().setMediaItem(MediaItem.fromUri(uri));
        player().prepare();
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoRotation(int rotation) {
        surfaceView.setRotation(rotation);
    }

    public void start() {
        player().setPlayWhenReady(true);
    }

    public void pause() {
        player().setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void seekTo(long position) {
        player().seekTo(position);
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** Plays again from the start (replay after completion). */
    public boolean restart() {
        player().seekTo(0);
        start();
        // This stub always answers true, even when no video has been set. The library answers
        // false when no video has been set.
        return true;
    }

    public void stopPlayback() {
        if (player != null) player.stop();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnVideoSizedChangedListener(OnVideoSizeChangedListener listener) {
        sizeListener = listener;
    }
}
