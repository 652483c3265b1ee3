/*
 * Formats epoch times as date strings in the default time zone and locale; each call builds its
 * own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.cyvarix.core.prefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormat {

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Takes seconds since the epoch, as MediaStore's DATE_ADDED holds them.
     */
    public static String formatMonth(long seconds) {
        // Multiplying by 1000 turns seconds into the milliseconds Date expects.
        return new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date(seconds * 1000));
    }
}
