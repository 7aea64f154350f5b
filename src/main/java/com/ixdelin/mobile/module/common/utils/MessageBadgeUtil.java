package com.ixdelin.mobile.module.common.utils;

/**
 * Holds the one listener that shows or hides the member red point of the main screen.
 */
public class MessageBadgeUtil {

    /**
     * Shows or hides the badge.
     */
    public interface BadgeListener {
        void showBadge();

        void hideBadge();
    }

    private static BadgeListener listener;

    public static void setListener(BadgeListener badgeListener) {
        listener = badgeListener;
    }

    /** The message badge of a page's own message icon. */
    public interface BadgeCallback {
        void onShow();

        void onHide();
    }

    private static BadgeCallback callback;

    /** Puts a page's message badge in place of the last one; no unread message is known yet, so it starts hidden. */
    public static void register(BadgeCallback badgeCallback) {
        callback = badgeCallback;
        callback.onHide();
    }

    /** The member's messages were read: hides the red point and the page badge. */
    public static void clear() {
        if (listener != null) {
            listener.hideBadge();
        }
        if (callback != null) {
            callback.onHide();
        }
    }
}
