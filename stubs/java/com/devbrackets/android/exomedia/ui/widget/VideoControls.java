// Stand-in for ExoMedia 4.x (com.devbrackets.android:exomedia; only 5.0.0 is served, and it needs media3, which is not).
// The controls overlay a VideoView shows over its video; subclasses inflate their own buttons.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.widget.RelativeLayout;

public class VideoControls extends RelativeLayout {

    protected VideoView videoView;

    public VideoControls(Context context) {
        super(context);
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }
}
