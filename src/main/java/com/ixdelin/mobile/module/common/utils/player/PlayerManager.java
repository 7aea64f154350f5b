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
     * The player service, or null until it is bound.
     */
    public ExoPlayerService getCurrentPlayer() {
        return playerService;
    }

    public ExoPlayerService getPlayer() {
        return getCurrentPlayer();
    }

    /**
     * Sends the player's state and progress to this screen; false while no player is bound.
     */
    public boolean bindActivity(ExoPlayerService.PlayerListener listener) {
        if (playerService == null) {
            return false;
        }
        playerService.setOnProgressLis(listener).updateProgress();
        return true;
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
