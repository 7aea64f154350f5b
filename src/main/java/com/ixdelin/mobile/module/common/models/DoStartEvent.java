package com.ixdelin.mobile.module.common.models;

/**
 * Asks the audio player to load a chapter's audio (with its cover and duration in ms).
 */
public class DoStartEvent {
    private final String icon;
    private final String url;
    private final long duration;

    public DoStartEvent(String icon, String url, long duration) {
        this.icon = icon;
        this.url = url;
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }
}
