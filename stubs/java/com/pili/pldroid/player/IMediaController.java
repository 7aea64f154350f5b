// Stand-in for the Pili player (PLDroidPlayer, Qiniu; not served): no decoder here. The media controller a player view drives.
package com.pili.pldroid.player;

public interface IMediaController {

    void setMediaPlayer(MediaPlayerControl player);

    /** What the controller reads from and does to the player. */
    interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();
    }
}
