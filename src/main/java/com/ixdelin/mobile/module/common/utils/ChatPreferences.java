package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

/**
 * Unread flags behind the red points of the main screen, kept in the preferences file "chat":
 * im (friend and group messages), support (messages from strangers, i.e. customer service) and
 * member (something new for the member tab); plus the time of the last message of each chat.
 */
public class ChatPreferences {

    private static final String FILE = "chat";
    private static final String KEY_IM = "unread_im";
    private static final String KEY_SUPPORT = "unread_support";
    private static final String KEY_MEMBER = "unread_member";
    private static final String KEY_TIME_PREFIX = "message_time_";
    private static final String KEY_OVERLAY = "overlay_shown";
    private static final String KEY_VOUCHER_PAGE = "voucher_page_active";

    public static boolean hasUnreadIm(Context context) {
        return PrefUtil.getBoolean(context, FILE, KEY_IM, false);
    }

    public static void setUnreadIm(Context context, boolean unread) {
        PrefUtil.putBoolean(context, FILE, KEY_IM, unread);
    }

    /** Whether the member's voucher page is open. */
    public static void setVoucherPageActive(Context context, boolean active) {
        PrefUtil.putBoolean(context, FILE, KEY_VOUCHER_PAGE, active);
    }

    public static boolean hasUnreadSupport(Context context) {
        return PrefUtil.getBoolean(context, FILE, KEY_SUPPORT, false);
    }

    public static void setUnreadSupport(Context context, boolean unread) {
        PrefUtil.putBoolean(context, FILE, KEY_SUPPORT, unread);
    }

    public static boolean hasUnreadMember(Context context) {
        return PrefUtil.getBoolean(context, FILE, KEY_MEMBER, false);
    }

    public static void setUnreadMember(Context context, boolean unread) {
        PrefUtil.putBoolean(context, FILE, KEY_MEMBER, unread);
    }

    /**
     * Stores the time (ms) of the last message from a friend, group or stranger id.
     */
    public static void saveMessageTime(Context context, String chatId, long time) {
        PrefUtil.putLong(context, FILE, KEY_TIME_PREFIX + chatId, time);
    }

    public static void setHasNewChatMessage(Context context, boolean unread) {
        setUnreadIm(context, unread);
    }

    public static void setMessageUnread(Context context, boolean unread) {
        setUnreadIm(context, unread);
    }

    public static void setHasNewStrangerMessage(Context context, boolean unread) {
        setUnreadSupport(context, unread);
    }

    public static void setStrangerUnread(Context context, boolean unread) {
        setUnreadSupport(context, unread);
    }

    public static void saveLastChatTime(Context context, String chatId, long time) {
        saveMessageTime(context, chatId, time);
    }

    /**
     * Whether the floating service button was showing when the support screen was opened.
     */
    public static boolean isOverlayShown(Context context) {
        return PrefUtil.getBoolean(context, FILE, KEY_OVERLAY, false);
    }

    public static void setOverlayShown(Context context, boolean shown) {
        PrefUtil.putBoolean(context, FILE, KEY_OVERLAY, shown);
    }

    /**
     * A chat has an unread message when its last message is newer than the time saved for it
     * (saveMessageTime, when the chat was last read).
     */
    public static boolean hasUnreadMessage(Context context, String chatId, long lastMessageTime) {
        return lastMessageTime > PrefUtil.getLong(context, FILE, KEY_TIME_PREFIX + chatId, 0);
    }
}
