/*
 * Drives the timed wallpaper change with AlarmManager: setAlarm schedules a repeating wakeup
 * broadcast to AlarmReceiver, and each delivery asks MyAutoWallpaperWorker to change the wallpaper
 * and show a notification.
 */
package xyz.veldenia.xhdwallpapers.autowallpaper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import java.util.concurrent.TimeUnit
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

/**
 * Changes the wallpaper each time the repeating alarm fires.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        MyAutoWallpaperWorker.changeWallpaperShowNotification(context)
    }

    companion object {
        /**
         * Schedules the alarm at the saved interval (minutes); the same PendingIntent replaces an
         * earlier alarm.
         */
        @JvmStatic
        fun setAlarm(context: Context) {
            // A saved interval of 30 gives 1,800,000 ms; the first alarm fires one interval from
            // now, not immediately.
            val interval = TimeUnit.MINUTES.toMillis(PreferenceUtils.getWallpaperChangeIntervalFromPref())
            val pendingIntent = PendingIntent.getBroadcast(
                context, 0, Intent(context, AlarmReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm is due.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent)
        }
    }
}
