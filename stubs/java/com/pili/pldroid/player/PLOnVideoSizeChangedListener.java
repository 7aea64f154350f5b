// Stand-in for the Pili player (PLDroidPlayer, Qiniu; not served): no decoder here.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
