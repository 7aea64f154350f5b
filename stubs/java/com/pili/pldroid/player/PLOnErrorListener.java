// Stand-in for the Pili player (PLDroidPlayer, Qiniu; not served): no decoder here.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
