/*
 * Robolectric tests of the first screen. Starting it must create Default Collection and move files
 * from the old AutoWallpaper folder into it. Activating must save the enabled preference, enqueue
 * unique work and forward to the collection list, and later starts must forward as well.
 */
package xyz.veldenia.xhdwallpapers

import android.view.View
import androidx.work.WorkManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import xyz.veldenia.xhdwallpapers.activities.CollectionListActivity
import xyz.veldenia.xhdwallpapers.activities.MainActivity
import xyz.veldenia.xhdwallpapers.utils.FileUtils
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartCreatesDefaultCollectionAndMovesOldWallpapers() {
        val oldDir = File(context.getExternalFilesDir(null), "AutoWallpaper").apply { mkdirs() }
        // A file in the folder used before collections existed, which startup must move.
        File(oldDir, "old.jpg").writeText("x")

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        val moved = File(FileUtils.getCollectionRootDir(context), "Default Collection/old.jpg")
        waitUntil { moved.exists() }
        // The file must be gone from the old folder, not copied.
        assertTrue(!File(oldDir, "old.jpg").exists())
        // With auto wallpaper not yet enabled, the activate button is visible.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnActivate).visibility)
    }

    @Test
    fun activateEnqueuesWorkAndForwardsToCollectionList() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.btnActivate).performClick()

        assertTrue(PreferenceUtils.getIsAutoWallpaperEnableFromPref())
        val work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("AUTO_WALLPAPER_JOB_ID").get()
        // The enqueued work must remain unfinished, as the periodic work started by
        // MyAutoWallpaperWorker.
        assertTrue(!work.single().state.isFinished)
        assertEquals(CollectionListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The activity closes after forwarding.
        assertTrue(activity.isFinishing)

        // Once enabled, a fresh start goes straight to the collection list.
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(CollectionListActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
    }
}
