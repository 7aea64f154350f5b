// Stand-in for the Pili player (PLDroidPlayer, Qiniu; not served): no decoder here.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
