package com.ixdelin.mobile.module.common.utils.player;

import com.ixdelin.mobile.module.common.services.ExoPlayerService;

/**
 * Knows the bound audio player service and how many tracked activities are started, so playback
 * can stop when the app goes to the background.
 */
public class PlayerManager {

    private static PlayerManager instance;
    private ExoPlayerService playerService;
    private int startedCount;

    public static PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    public void setPlayerService(ExoPlayerService service) {
        this.playerService = service;
    }

    /**
     * The player service, or null until it is bound (it is bound only in builds with paid
     * knowledge products).
     */
    public ExoPlayerService getCurrentPlayer() {
        return playerService;
    }

    public void onActivityStarted() {
        startedCount++;
    }

    public void onActivityStopped() {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    public int getStartedCount() {
        return startedCount;
    }
}
