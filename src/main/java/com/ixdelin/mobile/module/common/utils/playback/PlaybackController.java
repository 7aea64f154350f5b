/*
 * Keeps the state of the one audio player shared by the app's screens and forwards play, pause,
 * seek and stop to the bound ExoPlayerService, which it reaches through PlayerManager. init()
 * registers for DoStartEvent and binds the service. Each later event loads its URL into the
 * service. Until the binding reports back, getCurrentPlayer() is null, so each command here does
 * nothing or returns a default. The paused flag is kept alongside the service, and isPlaying()
 * needs both the flag and the service to agree.
 */
package com.ixdelin.mobile.module.common.utils.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixdelin.mobile.module.common.models.DoStartEvent;
import com.ixdelin.mobile.module.common.services.ExoPlayerService;
import com.ixdelin.mobile.module.common.utils.player.PlayerManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Formatter;
import java.util.Locale;

/**
 * Controls the audio playback of knowledge products through the player service: which chapter of
 * which product is loaded (a DoStartEvent loads one), play, pause and seek. A forced stop also ends
 * the service, as when the app leaves the foreground and background play is off.
 */
public class PlaybackController {

    /**
     * Created lazily on first getInstance() and kept for the life of the process.
     */
    private static PlaybackController instance;
    private boolean forceStop;
    private boolean foreground;
    /**
     * Passed to prepare() when an event arrives, so a chapter starts on its own unless a caller
     * turns this off first.
     */
    private boolean autoPlay = true;
    /**
     * Starts true, so isPlaying() is false until something actually plays.
     */
    private boolean paused = true;
    private boolean haveBuy;
    private String chapterId;
    private String productId;
    /**
     * Last address received from a DoStartEvent; play() does nothing while it is null.
     */
    private String url;
    private final StringBuilder formatBuilder = new StringBuilder();
    /**
     * Writes into formatBuilder, so output accumulates across calls unless the caller clears the
     * builder first.
     */
    private final Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    public static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    /**
     * Listens for chapters to play and binds the player service when none is bound yet.
     */
    public void init(Context context) {
        // The check keeps this instance registered once even when init() runs from several
        // screens.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Binding happens only while no service is known; after a disconnect clears it, the next
        // init() binds again.
        if (PlayerManager.getInstance().getCurrentPlayer() == null) {
            context.bindService(new Intent(context, ExoPlayerService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // From here on every method reaches the service through PlayerManager.
                    PlayerManager.getInstance().setPlayerService(((ExoPlayerService.PlayerBinder) service).getService());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    PlayerManager.getInstance().setPlayerService(null);
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    @Subscribe
    public void onDoStart(DoStartEvent event) {
        url = event.getUrl();
        ExoPlayerService service = PlayerManager.getInstance().getCurrentPlayer();
        if (service != null) {
            service.prepare(url, autoPlay);
            // Mirrors what prepare() was told: with autoPlay false the chapter loads but stays
            // paused.
            paused = !autoPlay;
        }
    }

    /**
     * Returns this for chaining, as in setForceStop(true).stop(); the value stays set for every
     * later stop().
     */
    public PlaybackController setForceStop(boolean forceStop) {
        this.forceStop = forceStop;
        return this;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public PlaybackController setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    /**
     * Plays the loaded chapter, loading it again after a stop.
     */
    public void play() {
        ExoPlayerService service = PlayerManager.getInstance().getCurrentPlayer();
        if (service == null || url == null) {
            return;
        }
        // An idle service has nothing loaded, so it must be prepared again rather than resumed.
        if (service.isIdle()) {
            service.prepare(url, true);
        } else {
            service.start();
        }
        paused = false;
    }

    public void pause() {
        ExoPlayerService service = PlayerManager.getInstance().getCurrentPlayer();
        if (service != null) {
            service.pause();
        }
        // Set even when no service is bound, so isPlaying() reports false afterwards.
        paused = true;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPlaying() {
        ExoPlayerService service = PlayerManager.getInstance().getCurrentPlayer();
        // Example: a service still playing after setPaused(true) still gives false here.
        return !paused && service != null && service.isPlaying();
    }

    public boolean isIdle() {
        ExoPlayerService service = PlayerManager.getInstance().getCurrentPlayer();
        // No service counts as idle.
        return service == null || service.isIdle();
    }

    public void seekTo(long position) {
        ExoPlayerService service = PlayerManager.getInstance().getCurrentPlayer();
        if (service != null) {
            service.seekTo(position);
        }
    }

    /**
     * The position in the loaded chapter (ms).
     */
    public long getWindowIndex() {
        ExoPlayerService service = PlayerManager.getInstance().getCurrentPlayer();
        // Despite the name, this returns the playback position in milliseconds, or 0 without a
        // service.
        return service == null ? 0 : service.getCurrentPosition();
    }

    public String getUrl() {
        return url;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setHaveBuy(boolean haveBuy) {
        this.haveBuy = haveBuy;
    }

    public StringBuilder getFormatBuilder() {
        return formatBuilder;
    }

    public Formatter getFormatter() {
        return formatter;
    }

    public void stop() {
        ExoPlayerService service = PlayerManager.getInstance().getCurrentPlayer();
        if (service == null) {
            return;
        }
        // The paused flag is left as it was; only the service is stopped.
        service.stop();
        if (forceStop) {
            // With forceStop the service also ends itself, so a later init() must bind it again.
            service.stopSelf();
        }
    }
}
