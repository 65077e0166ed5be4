/*
 * Formats durations and timestamps as English display text. One function splits an interval into
 * hours, minutes and seconds; the other renders a millisecond timestamp with a fixed pattern.
 */
package xyz.veldenia.xhdwallpapers.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateUtils {
    fun getWallpaperChangeIntervalText(timeInMillis: Long): String {
        var text = "Wallpaper changes in every "
        val hours = TimeUnit.MILLISECONDS.toHours(timeInMillis)
        // Minutes and seconds are remainders of the larger units. For example, 5,430,000 ms gives
        // 1 hour, 90 - 60 = 30 minutes and 5430 - 5400 = 30 seconds, which yields "Wallpaper
        // changes in every 1 hours 30 minutes 30 seconds ".
        val minutes = (TimeUnit.MILLISECONDS.toMinutes(timeInMillis) - TimeUnit.HOURS.toMinutes(hours))
        val seconds = (TimeUnit.MILLISECONDS.toSeconds(timeInMillis) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMillis)))

        // Zero parts are left out, so any input under 1000 ms returns only the prefix, and the
        // text always ends with a space.
        if (hours > 0) {
            text = "Wallpaper changes in every " + hours + " hours "
        }

        if (minutes > 0) {
            text += minutes.toString() + " minutes "
        }

        if (seconds > 0) {
            text += seconds.toString() + " seconds "
        }

        return text
    }

    fun getCollectionLastModifiedDate(timeInMillis: Long): String {
        // Locale.ENGLISH keeps month names and AM/PM in English; hh is a 12-hour clock, and the
        // device's default time zone applies.
        val format = SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.ENGLISH)
        return format.format(Date(timeInMillis))
    }
}
