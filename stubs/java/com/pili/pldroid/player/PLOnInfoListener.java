// Stand-in for the Pili player (PLDroidPlayer, Qiniu; not served): no decoder here.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;

    void onInfo(int what, int extra);
}
