// Stand-in for the Pili player (PLDroidPlayer, Qiniu; not served): a plain view that does no decoding. It keeps the
// path, the play state and the position that the caller sets; no frame, size, info or completion event comes.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.IMediaController;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

public class PLVideoView extends FrameLayout implements IMediaController.MediaPlayerControl {

    public static final int ASPECT_RATIO_ORIGIN = 0;
    public static final int ASPECT_RATIO_FIT_PARENT = 1;
    public static final int ASPECT_RATIO_PAVED_PARENT = 2;

    private String videoPath;
    private boolean playing;
    private boolean looping;
    private long position;
    private int aspectRatio;
    private int displayOrientation;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        videoPath = path;
        position = 0;
    }

    @Override
    public void start() {
        playing = videoPath != null;
    }

    @Override
    public void pause() {
        playing = false;
    }

    public void stopPlayback() {
        playing = false;
        position = 0;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    /**
     * Always returns 0 here, while the library's view returns the loaded video's length in
     * milliseconds.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public void seekTo(long position) {
        this.position = position;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public void setDisplayOrientation(int degrees) {
        displayOrientation = degrees;
    }

    public void setMediaController(IMediaController controller) {
        controller.setMediaPlayer(this);
    }

    /**
     * This setter and the four below it ignore their listener, so no callback ever fires. The
     * library calls these listeners as playback is prepared, changes and ends.
     */
    public void setOnCompletionListener(PLOnCompletionListener listener) {
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
    }
}
