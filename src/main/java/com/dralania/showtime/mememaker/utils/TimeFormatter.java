/*
 * Turns a millisecond count into clock text such as "02:05" or "01:02:05". Negative input counts
 * as zero.
 */
package com.dralania.showtime.mememaker.utils;

import android.text.TextUtils;

public class TimeFormatter {

    /**
     * Splits whole seconds into hours, minutes and seconds, for example 3,725,000 ms gives 3725 s,
     * which is 1 h 2 min 5 s. The two-field format gets minutes and seconds. Any other format,
     * with null or empty replaced by the three-field default, gets hours, minutes and seconds.
     */
    public static String formatTime(String timeFormat, long milliseconds) {
        long numMillisecond;
        if (milliseconds <= 0) {
            numMillisecond = 0L;
        } else {
            numMillisecond = milliseconds;
        }

        int sec = (int) (numMillisecond / 1000L);
        int vSeconds = sec % 60;
        int vMinutes = (sec / 60) % 60;
        // Hours are not wrapped at 24, so 90,000,000 ms gives "25:00:00" in the three-field
        // format.
        int vHour = sec / 3600;

        if ("%02d:%02d".equals(timeFormat)) {
            return String.format(timeFormat, vMinutes, vSeconds);
        } else if ("%02d:%02d:%02d".equals(timeFormat)) {
            return String.format(timeFormat, vHour, vMinutes, vSeconds);
        }

        if (TextUtils.isEmpty(timeFormat)) {
            timeFormat = "%02d:%02d:%02d";
        }
        return String.format(timeFormat, vHour, vMinutes, vSeconds);
    }

    public static String formatMinSec(long milliseconds) {
        String time = formatTime("%02d:%02d", milliseconds);
        return time;
    }

    public static String formatHourMinSec(long milliseconds) {
        String time = formatTime("%02d:%02d:%02d", milliseconds);
        return time;
    }

    /**
     * Uses H:M:S only from 3600 whole seconds up, so 3,725,000 ms gives "01:02:05" and 125,000 ms
     * gives "02:05". Below one hour, minutes never exceed 59.
     */
    public static String formatDuration(long milliseconds) {
        if (Math.round(milliseconds / 1000L) >= 3600L) {
            String time = formatHourMinSec(milliseconds);
            if (time.equals("00:00:00")) {
                return "00:00:00";
            } else {
                return time;
            }
        }
        String time = formatMinSec(milliseconds);
        if (time.equals("00:00")) {
            return "00:00";
        }
        return time;
    }

    public static double toSeconds(long milliseconds) {
        return ((double) milliseconds) / 1000.0;
    }
}
