package com.ixdelin.mobile.module.common.utils.playback;

import com.ixdelin.mobile.module.common.services.ExoPlayerService;
import com.ixdelin.mobile.module.common.utils.player.PlayerManager;

/**
 * Controls the audio playback of knowledge products through the player service. A forced stop
 * also ends the service, as when the app leaves the foreground and background play is off.
 */
public class PlaybackController {

    private static PlaybackController instance;
    private boolean forceStop;

    public static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public PlaybackController setForceStop(boolean forceStop) {
        this.forceStop = forceStop;
        return this;
    }

    public void stop() {
        ExoPlayerService service = PlayerManager.getInstance().getCurrentPlayer();
        if (service == null) {
            return;
        }
        service.stop();
        if (forceStop) {
            service.stopSelf();
        }
    }
}
