/*
 * scheduleNotification inserts an event into the first calendar the provider lists, then a
 * reminder row tied to the new event's id. cancelNotification deletes events that match the exact
 * title, description and start, so it needs the same three values that were used when scheduling.
 * Each result goes to the callback on the calling thread before the method returns. Thrown
 * exceptions, such as a missing permission or no calendar, are reported through onError with their
 * message.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Reminders in the device calendar (e.g. when a pre-sale starts): an event with an alarm, found
 * again by its title, text and start to cancel it. Needs the calendar permissions.
 */
public class NotificationUtils {

    public interface Callback {
        /**
         * Why a reminder could not be set or removed.
         */
        class Failure {
            /**
             * Holds the exception's message when one was thrown, and that message can be null.
             */
            public final String message;

            public Failure(String message) {
                this.message = message;
            }
        }

        void onError(Failure error);

        void onSuccess();
    }

    /**
     * Adds an event from start to end (epoch millis) that alarms minutesBefore minutes ahead.
     */
    public static void scheduleNotification(Context context, String title, String content, long start, long end, int minutesBefore, Callback callback) {
        try {
            // Throws IllegalStateException when the device has no calendar; the catch below passes
            // it to onError.
            long calendarId = firstCalendar(context);
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, content);
            event.put(CalendarContract.Events.DTSTART, start);
            event.put(CalendarContract.Events.DTEND, end);
            event.put(CalendarContract.Events.HAS_ALARM, 1);
            // The calendar provider needs a time zone on every inserted event; the default zone is
            // used.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            if (uri == null) {
                callback.onError(new Callback.Failure("no event added"));
                return;
            }
            ContentValues reminder = new ContentValues();
            // parseId reads the trailing id of the returned event URI, which ties this reminder to
            // that event.
            reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(uri));
            reminder.put(CalendarContract.Reminders.MINUTES, minutesBefore);
            // METHOD_ALERT makes the reminder show as an on-screen alert when it is due.
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            callback.onSuccess();
        } catch (Exception e) {
            callback.onError(new Callback.Failure(e.getMessage()));
        }
    }

    public static void cancelNotification(Context context, String title, String content, long start, Callback callback) {
        try {
            // The start is compared as its decimal string. Every matching event is deleted, so
            // duplicates all go at once.
            int rows = context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                    CalendarContract.Events.TITLE + "=? AND " + CalendarContract.Events.DESCRIPTION + "=? AND " + CalendarContract.Events.DTSTART + "=?",
                    new String[]{title, content, String.valueOf(start)});
            // Zero deleted rows means nothing was scheduled with these values, and that is
            // reported as an error.
            if (rows > 0) {
                callback.onSuccess();
            } else {
                callback.onError(new Callback.Failure("no such reminder"));
            }
        } catch (Exception e) {
            callback.onError(new Callback.Failure(e.getMessage()));
        }
    }

    private static long firstCalendar(Context context) {
        // There is no selection or sort order, so "first" is whichever row the provider returns
        // first. The cursor is closed on every path.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                throw new IllegalStateException("no calendar on the device");
            }
            // Column 0 is _ID, the only column in the projection.
            return cursor.getLong(0);
        }
    }
}
