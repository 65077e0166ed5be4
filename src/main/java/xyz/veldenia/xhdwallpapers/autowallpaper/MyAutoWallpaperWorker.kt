/*
 * Schedules, cancels and carries out the automatic wallpaper change. startWork reads the
 * preferences and either replaces the single named periodic WorkManager job with one built from
 * the current interval and constraints, or cancels it. Each run of that job calls doWork, which,
 * like the Quick Settings tile, goes through changeWallpaperShowNotification. That method posts
 * the optional progress notification first and then changes the wallpaper.
 */
package xyz.veldenia.xhdwallpapers.autowallpaper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils
import xyz.veldenia.xhdwallpapers.utils.WallpaperUtils

class MyAutoWallpaperWorker(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    companion object {
        /**
         * Unique work name shared by enqueue and cancel, so at most one periodic job exists under
         * it.
         */
        private const val AUTO_WALLPAPER_JOB_ID = "AUTO_WALLPAPER_JOB_ID"
        /**
         * Lifetime of the notification in milliseconds, shared by setTimeoutAfter and the manual
         * cancel below API 26.
         */
        private const val actionTimeOut = 10000L

        /**
         * Call again after any related preference changes: REPLACE swaps the old job for one built
         * from the new values, and when the feature is off the job is cancelled instead.
         */
        @JvmStatic
        fun startWork(context: Context) {
            val workManager = WorkManager.getInstance(context)

            if (PreferenceUtils.getIsAutoWallpaperEnableFromPref()) {

                val constraints = Constraints.Builder()
                // setRequiresDeviceIdle exists only from API 23, so on older devices the idle
                // preference has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    constraints.setRequiresDeviceIdle(PreferenceUtils.getIsDeviceIdleFromPref())
                }
                constraints.setRequiresCharging(PreferenceUtils.getIsOnChargingFromPref())
                // When the preference is set, UNMETERED holds the job until such a network is
                // available; otherwise the job runs with or without a network.
                constraints.setRequiredNetworkType(if (PreferenceUtils.getIsOnWiFiFromPref()) NetworkType.UNMETERED else NetworkType.NOT_REQUIRED)

                // The interval is read as minutes, and WorkManager raises any periodic interval
                // below 15 minutes to that minimum, so a stored 5 still runs at most every 15
                // minutes.
                val builder = PeriodicWorkRequest.Builder(
                    MyAutoWallpaperWorker::class.java,
                    PreferenceUtils.getWallpaperChangeIntervalFromPref(),
                    TimeUnit.MINUTES
                )

                builder.setConstraints(constraints.build())
                workManager.enqueueUniquePeriodicWork(
                    AUTO_WALLPAPER_JOB_ID,
                    ExistingPeriodicWorkPolicy.REPLACE,
                    builder.build()
                )
            } else
                workManager.cancelUniqueWork(AUTO_WALLPAPER_JOB_ID)
        }

        /**
         * The notification goes up before the change so it is visible while
         * WallpaperUtils.changeWallpaper runs; the outcome of that call is not checked here.
         */
        fun changeWallpaperShowNotification(context: Context) {
            showNotification(context)
            WallpaperUtils.changeWallpaper(context)
        }

        private fun showNotification(context: Context) {
            // With notifications turned off this returns at once, and the wallpaper still changes
            // silently.
            if (!PreferenceUtils.getIsChangeWallpaperNotificationEnableFromPref())
                return

            try {
                // The same string serves as the channel id and, parsed to the integer 123456, as
                // the notification id, so each new post replaces the previous one instead of
                // stacking.
                val id = "123456"

                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // Channels exist only from API 26; creating one again with the same id does not
                // add a second channel, so this can run on every call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        val name = context.resources.getString(R.string.app_name)

                        val description = ""
                        // Low importance, no vibration and no sound keep the channel quiet.
                        val importance: Int = NotificationManager.IMPORTANCE_LOW
                        val mChannel =
                            NotificationChannel(id, name, importance)
                        mChannel.description = description
                        mChannel.enableVibration(false)
                        mChannel.setSound(null, null)
                        notificationManager.createNotificationChannel(mChannel)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // On API 26 and above the channel's settings govern sound and importance; below
                // that the builder's own settings do.
                val builder = NotificationCompat.Builder(context, id)

                builder.setSmallIcon(R.drawable.notification_icon)
                    .setColor(ContextCompat.getColor(context, R.color.md_black))
                    .setContentTitle(context.resources.getString(R.string.app_name))
                    .setContentText(context.resources.getString(R.string.msg_changing_wallpaper))


                val image =
                    BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)

                builder.setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(image)

                builder.setAutoCancel(true)
                // Ongoing stops the user from swiping it away, so only the timeout or the delayed
                // cancel removes it.
                builder.setOngoing(true)
                builder.setDefaults(0)
                builder.setSound(null)
                // A max of 0 with indeterminate set shows a spinning bar instead of a percentage.
                builder.setProgress(0, 0, true)

                // Dismiss the notification after 10 seconds; below API 26 the timeout is ignored,
                // so it is cancelled then by hand.
                builder.setTimeoutAfter(actionTimeOut)

                notificationManager.notify(
                    Integer.parseInt(id),
                    builder.build()
                )
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Handler(Looper.getMainLooper()).postDelayed({ notificationManager.cancel(Integer.parseInt(id)) }, actionTimeOut)
                }

            } catch (e: Exception) {
                // Any failure while building or posting is printed and swallowed, so the wallpaper
                // change in the caller still runs.
                e.printStackTrace()
            }

        }
    }

    override fun doWork(): Result {

        changeWallpaperShowNotification(applicationContext)

        // Always reports success, so WorkManager never retries; the next attempt is simply the
        // next period.
        return Result.success()
    }
}
