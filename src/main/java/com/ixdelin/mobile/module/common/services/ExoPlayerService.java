package com.ixdelin.mobile.module.common.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Plays the audio of paid knowledge products in the background, so it can go on while the user
 * moves between screens. Bound by the knowledge initializer, which hands it to PlayerManager.
 */
public class ExoPlayerService extends Service {

    /**
     * Gives the binding side the service itself.
     */
    public class PlayerBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    private final IBinder binder = new PlayerBinder();
    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Stops what is playing; the next play starts from a reset player.
     */
    public void stop() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }
}
