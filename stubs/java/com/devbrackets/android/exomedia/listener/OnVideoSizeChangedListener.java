// Stand-in for ExoMedia 4.x (com.devbrackets.android:exomedia; only 5.0.0 is served, and it needs media3, which is not).
package com.devbrackets.android.exomedia.listener;

public interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);
}
