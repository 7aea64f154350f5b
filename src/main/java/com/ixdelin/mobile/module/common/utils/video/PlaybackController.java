package com.ixdelin.mobile.module.common.utils.video;

/**
 * Whether the in-page video is paused, shared by the player and the screens that show it.
 */
public class PlaybackController {

    private static PlaybackController instance;
    private boolean paused = true;

    public static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }
}
