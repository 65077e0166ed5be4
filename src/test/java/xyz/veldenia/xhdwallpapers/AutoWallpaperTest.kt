/*
 * Robolectric tests of automatic wallpaper changes. They cover a single worker run, the periodic
 * work built from saved preferences, the quick-settings tile, and the job service with its alarm.
 * Each test writes small PNGs of known sizes into collections, sets preferences, and triggers one
 * entry point. It then reads the shadow WallpaperManager to see which screens received which size
 * and counts posted notifications.
 */
package xyz.veldenia.xhdwallpapers

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.WallpaperManager
import android.app.job.JobScheduler
import android.content.Intent
import android.graphics.Bitmap
import android.service.quicksettings.Tile
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWallpaperManager
import xyz.veldenia.xhdwallpapers.autowallpaper.AlarmReceiver
import xyz.veldenia.xhdwallpapers.autowallpaper.CustomTileService
import xyz.veldenia.xhdwallpapers.autowallpaper.MyAutoWallpaperWorker
import xyz.veldenia.xhdwallpapers.autowallpaper.MyJobIntentService
import xyz.veldenia.xhdwallpapers.utils.FileUtils
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class AutoWallpaperTest {

    private val context = RuntimeEnvironment.getApplication()
    private val workManager = WorkManager.getInstance(context)
    /**
     * A getter, so each read counts the notifications posted at that moment.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.size
    /**
     * The two sizes found in Mine. The 5x5 image in Default Collection never matches, so a match
     * proves the current collection was used.
     */
    private val sizes = listOf(4 to 6, 6 to 4)

    /**
     * Writes a w-by-h PNG; getSelectedCollectionDir creates the collection folder first.
     */
    private fun png(collection: String, name: String, w: Int, h: Int) =
        File(FileUtils.getSelectedCollectionDir(context, collection), name).outputStream().use {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }

    private fun mine() {
        png("Mine", "a.png", 4, 6)
        // The upper-case extension checks that image lookup ignores case.
        png("Mine", "b.PNG", 6, 4)
        png("Default Collection", "c.png", 5, 5)
        // Only Mine is current, so its two images are the only valid choices.
        PreferenceUtils.setCurrentCollectionNameToPref("Mine")
    }

    /** Size of the wallpaper on the home and on the lock screen, null where none was set. */
    private fun wallpapers() = listOf(WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK)
        .map { shadowOf(WallpaperManager.getInstance(context)).getBitmap(it)?.let { b -> b.width to b.height } }

    /**
     * Waits until at least one screen has a bitmap, then requires every bitmap that was set to
     * have a size from Mine.
     */
    private fun awaitWallpaper(): List<Pair<Int, Int>?> {
        waitUntil { wallpapers().any { it != null } }
        return wallpapers().also { w -> assertTrue(w.filterNotNull().all { it in sizes }) }
    }

    private fun runWorker() {
        // Clears earlier wallpapers and notifications so each run is judged on its own.
        ShadowWallpaperManager.reset()
        context.getSystemService(NotificationManager::class.java).cancelAll()
        val request = OneTimeWorkRequest.from(MyAutoWallpaperWorker::class.java)
        workManager.enqueue(request)
        // Waits for any terminal state, then requires SUCCEEDED rather than FAILED or CANCELLED.
        waitUntil { workManager.getWorkInfoById(request.id).get().state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.id).get().state)
    }

    @Test
    fun workerSetsAnImageOfTheCurrentCollectionOnTheSelectedScreens() {
        mine()
        // Each case pairs the screen preference with whether home and lock should end up with a
        // wallpaper; for example, HomeScreen expects [true, false].
        for ((screen, expected) in listOf("BothScreen" to listOf(true, true), "HomeScreen" to listOf(true, false), "LockScreen" to listOf(false, true))) {
            PreferenceUtils.setSelectedScreenToPref(screen)
            // Notifications are switched off only for LockScreen, so the expected count is 0 there
            // and 1 otherwise.
            PreferenceUtils.setIsChangeWallpaperNotificationEnableToPref(screen != "LockScreen")
            runWorker()
            assertEquals(screen, expected, awaitWallpaper().map { it != null })
            assertEquals(screen, if (screen == "LockScreen") 0 else 1, notifications)
        }
        // No images were written for Empty. The worker must still succeed but set nothing.
        PreferenceUtils.setCurrentCollectionNameToPref("Empty")
        runWorker()
        // There is no wallpaper to wait for, so a short sleep gives any stray change time to
        // appear before asserting that none did.
        Thread.sleep(500)
        assertEquals(listOf(null, null), wallpapers())
    }

    @Test
    fun savedConstraintsAndIntervalReachTheEnqueuedWork() {
        PreferenceUtils.setIsAutoWallpaperEnableToPref(true)
        PreferenceUtils.setIsDeviceIdleToPref(true)
        PreferenceUtils.setIsOnChargingToPref(true)
        PreferenceUtils.setIsOnWiFiToPref(true)
        PreferenceUtils.setWallpaperChangeIntervalToPref(60)
        MyAutoWallpaperWorker.startWork(context)
        // single() also fails if the unique work was enqueued more than once.
        val id = workManager.getWorkInfosForUniqueWork("AUTO_WALLPAPER_JOB_ID").get().single().id
        val dao = WorkManagerImpl.getInstance(context).workDatabase.workSpecDao()
        // Reads the stored WorkSpec on a separate thread to inspect its constraints and interval.
        val spec = Executors.newSingleThreadExecutor().submit(Callable { dao.getWorkSpec(id.toString())!! }).get()
        assertTrue(spec.constraints.requiresDeviceIdle() && spec.constraints.requiresCharging())
        // The Wi-Fi preference must become an UNMETERED network constraint, and 60 minutes must
        // become a 3,600,000 ms interval.
        assertEquals(NetworkType.UNMETERED, spec.constraints.requiredNetworkType)
        assertEquals(TimeUnit.MINUTES.toMillis(60), spec.intervalDuration)
    }

    @Test
    fun tileMirrorsThePrefAndTapWhileActiveChangesWallpaper() {
        mine()
        // The tile is built directly; onStartListening sets its state from the auto-wallpaper
        // preference.
        val tile = Robolectric.buildService(CustomTileService::class.java).create().get()
        tile.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)
        // While the tile is inactive, a tap posts no notification.
        tile.onClick()
        assertEquals(0, notifications)
        PreferenceUtils.setIsAutoWallpaperEnableToPref(true)
        tile.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        // While the tile is active, a tap posts one notification and sets a wallpaper from Mine.
        tile.onClick()
        assertEquals(1, notifications)
        awaitWallpaper()
    }

    @Test
    fun jobServiceArmsTheAlarmAtTheSavedIntervalAndTheAlarmChangesWallpaper() {
        mine()
        // 30 minutes, expected later as a 1,800,000 ms repeating alarm.
        PreferenceUtils.setWallpaperChangeIntervalToPref(30)
        // Enqueuing must leave a pending JobScheduler job for this service.
        MyJobIntentService.startWork(context, Intent())
        assertTrue(context.getSystemService(JobScheduler::class.java).allPendingJobs.any { it.service.className == MyJobIntentService::class.java.name })
        val service = Robolectric.buildService(MyJobIntentService::class.java).create().get()
        // onHandleWork is not public, so reflection runs the job body directly.
        val onHandleWork = MyJobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        // Running it twice checks that the alarm is replaced rather than added; single() fails if
        // two alarms exist.
        repeat(2) { onHandleWork.invoke(service, Intent()) }
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(TimeUnit.MINUTES.toMillis(30), alarm.intervalMs)
        // The alarm's PendingIntent must target AlarmReceiver.
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component!!.className)
        // Firing the alarm must lead to a wallpaper change from Mine.
        alarms.fireAlarm(alarm)
        awaitWallpaper()
    }
}
