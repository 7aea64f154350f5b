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
}
