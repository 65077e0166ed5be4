/*
 * Runs the online wallpaper screens under Robolectric against a local Python server started once
 * per class. It checks list order, paging, tab sync, category filtering, the wallpaper actions,
 * download edge cases and the network check. The server picks its own port and records what the
 * app reports in a JSON state file, which serverState reads back. Each test points preferences at
 * the server, launches an activity and polls with waitUntil, because loading and downloads finish
 * off the main thread.
 */
package xyz.veldenia.xhdwallpapers

import android.app.WallpaperManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import xyz.veldenia.xhdwallpapers.activities.CollectionListActivity
import xyz.veldenia.xhdwallpapers.activities.OnlineWallpapersActivity
import xyz.veldenia.xhdwallpapers.adapters.ViewPagerAdapter
import xyz.veldenia.xhdwallpapers.events.RefreshCollectionEvent
import xyz.veldenia.xhdwallpapers.events.RefreshWallpaperListByCollectionEvent
import xyz.veldenia.xhdwallpapers.fragments.WallpaperListFragment
import xyz.veldenia.xhdwallpapers.models.WallpaperModel
import xyz.veldenia.xhdwallpapers.utils.BaseUtils
import xyz.veldenia.xhdwallpapers.utils.FileUtils
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class OnlineWallpapersTest {

    companion object {
        /**
         * Only a free path is wanted, so the file is deleted at once and the server creates it;
         * until then serverState finds no file.
         */
        private val state = File.createTempFile("wallpaper-state", ".json").apply { delete() }
        private lateinit var server: Process
        private var port = 0

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Port 0 lets the system pick a free port. Stderr goes to the test output, while
            // stdout stays piped so the port line can be read.
            server = ProcessBuilder("python3", "stubs/server/server.py", "--port", "0", "--state", state.path)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start()
            // Blocks until the first stdout line, which is expected to be "listening on" and a
            // number. Any other text makes toInt throw, and the class fails before any test runs.
            port = server.inputStream.bufferedReader().readLine().removePrefix("listening on ").trim().toInt()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.destroy()
            server.waitFor()
            state.delete()
        }
    }

    private val context: Context = RuntimeEnvironment.getApplication()
    private val catalog = JsonParser.parseString(File("stubs/server/data/catalog.json").readText()).asJsonObject
        .getAsJsonArray("wallpapers").map { it.asJsonObject }

    @Before
    fun pointAtServer() {
        // Runs before each test, so every launch finds a fixed device id and talks to the port
        // read in startServer.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        PreferenceUtils.setServerRootToPref("http://localhost:$port/")
    }

    private fun launch() = Robolectric.buildActivity(OnlineWallpapersActivity::class.java).setup().get()

    private fun page(activity: OnlineWallpapersActivity, index: Int) =
        (activity.findViewById<ViewPager>(R.id.viewPager).adapter as ViewPagerAdapter).getItem(index) as WallpaperListFragment

    /**
     * Sorts by the created string, then by wallpaperId, and reverses the result. Newer entries
     * come first, and equal created values put the higher id first: ids 3 and 5 with the same
     * created give 5, then 3.
     */
    private fun newestFirst(wallpapers: List<JsonObject>) =
        wallpapers.sortedWith(compareBy({ it["created"].asString }, { it["wallpaperId"].asInt })).reversed().map { it["file"].asString }

    /**
     * Keeps the text after the last slash, so a large image URL ending in /images/large/a.jpg
     * compares equal to the catalog file a.jpg.
     */
    private fun files(fragment: WallpaperListFragment) = fragment.wallpaperModelArrayList.map { it.largeImageUrl.substringAfterLast('/') }

    private fun serverState(key: String) =
        if (state.exists()) JsonParser.parseString(state.readText()).asJsonObject.getAsJsonObject(key) else JsonObject()

    private fun tap(list: RecyclerView, position: Int) {
        // A view holder exists only after its row is laid out, so the click waits until data and
        // layout have arrived.
        waitUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    @Test
    fun userInfoReachesServer() {
        launch()
        val androidId = PreferenceUtils.getAndroidIdFromPref(context)
        // singleOrNull is null both for no match and for several matches, so the wait keeps
        // polling until exactly one user record carries this id.
        fun user() = serverState("users").entrySet().map { it.value.asJsonObject }.singleOrNull { it["AndroidId"].asString == androidId }
        waitUntil { user() != null }
        assertEquals(Build.MODEL, user()!!["Model"].asString)
    }

    @Test
    fun recentTabListsNewestFirstPageByPage() {
        val recent = page(launch(), 0)
        waitUntil { recent.wallpaperModelArrayList.size >= 12 }
        assertEquals(newestFirst(catalog).take(12), files(recent).take(12))
        waitUntil {
            // Each poll scrolls to the last loaded row, which is expected to make the fragment
            // fetch the next page, until every catalog entry is loaded.
            recent.rvWallpaperList.scrollToPosition(recent.wallpaperModelArrayList.size - 1)
            recent.wallpaperModelArrayList.size == catalog.size
        }
        assertEquals(newestFirst(catalog), files(recent))
        assertEquals(catalog.size, recent.rvWallpaperList.adapter!!.itemCount)
    }

    @Test
    fun pagerAndBottomBarStayInStep() {
        val activity = launch()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val bar = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        val items = listOf(R.id.navigation_recent, R.id.navigation_random, R.id.navigation_popular, R.id.navigation_category)
        // Index i pairs pager page i with items[i]. The orders are shuffled so each step changes
        // the selection rather than moving to a neighbour.
        for (i in listOf(2, 3, 1, 0)) {
            bar.selectedItemId = items[i]
            assertEquals(i, pager.currentItem)
        }
        for (i in listOf(3, 1, 2, 0)) {
            pager.currentItem = i
            assertEquals(items[i], bar.selectedItemId)
        }
    }

    @Test
    fun categoryTapListsItsWallpapers() {
        val activity = launch()
        activity.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        val category = page(activity, 3)
        // Four category rows are expected. The second is taken to be category id 2, whose
        // wallpapers must replace the list, newest first.
        waitUntil { category.rvWallpaperList.adapter!!.itemCount == 4 }
        tap(category.rvWallpaperList, 1)
        val expected = newestFirst(catalog.filter { it["categoryId"].asInt == 2 })
        waitUntil { category.wallpaperModelArrayList.size == expected.size }
        assertEquals(expected, files(category))
        assertEquals(expected.size, category.rvWallpaperList.adapter!!.itemCount)
    }

    @Test
    fun wallpaperTapOffersAddDownloadAndSetAs() {
        val activity = launch()
        val recent = page(activity, 0)
        waitUntil { recent.wallpaperModelArrayList.size >= 3 }
        // Clears sticky events posted earlier, so the wait below ends only on the event from this
        // add.
        EventBus.getDefault().removeAllStickyEvents()
        fun choose(position: Int, action: Int): String {
            tap(recent.rvWallpaperList, position)
            // The latest dialog is taken as the action menu, and its rows must match
            // wallpaper_actions in order. Indexes 0, 1 and 2 are used as add, download and set as.
            val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
            assertEquals(context.resources.getStringArray(R.array.wallpaper_actions).toList(),
                (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
            list.performItemClick(null, action, action.toLong())
            return files(recent)[position]
        }
        val added = File(FileUtils.getActiveCollectionDir(context), choose(0, 0))
        // The sticky RefreshCollectionEvent marks the add as done; only after it appears is the
        // copied file's length checked.
        waitUntil { EventBus.getDefault().getStickyEvent(RefreshCollectionEvent::class.java) != null }
        assertTrue(added.length() > 0)
        assertNotNull(EventBus.getDefault().getStickyEvent(RefreshWallpaperListByCollectionEvent::class.java))

        val downloaded = File(FileUtils.getDownloadAutoWallpaperDir(context), choose(1, 1))
        waitUntil { downloaded.exists() }
        assertEquals(context.getString(R.string.msg_wallpaper_downloaded), ShadowToast.getTextOfLatestToast())

        choose(2, 2)
        val wallpaperManager = shadowOf(WallpaperManager.getInstance(context))
        // The shadow WallpaperManager keeps the bitmap set for FLAG_SYSTEM, so a non-null bitmap
        // shows that set as has finished.
        waitUntil { wallpaperManager.getBitmap(WallpaperManager.FLAG_SYSTEM) != null }
        assertEquals(context.getString(R.string.msg_wallpaper_set), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedDownloadToastsAndExistingFileIsNotFetched() {
        val activity = launch()
        val dir = FileUtils.getDownloadAutoWallpaperDir(context)
        // The test treats this file name as missing: the failure toast must appear, and no file of
        // that name may be left behind.
        BaseUtils.startWallpaperDownload(activity, WallpaperModel(largeImageUrl = "http://localhost:$port/images/large/none.png"), 102)
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.msg_downloading_failed) }
        assertFalse(File(dir, "none.png").exists())

        val file = catalog.first()["file"].asString
        val id = catalog.first()["wallpaperId"].asString
        // Marker text is placed at the target path. Afterwards it must be unchanged, and the
        // server's downloads entry for this id must equal the earlier one, so the app reports
        // success without fetching.
        File(dir, file).writeText("kept")
        val before = serverState("downloads")[id]
        BaseUtils.startWallpaperDownload(activity, WallpaperModel(largeImageUrl = "http://localhost:$port/images/large/$file"), 102)
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.msg_wallpaper_downloaded) }
        assertEquals("kept", File(dir, file).readText())
        assertEquals(before, serverState("downloads")[id])
    }

    @Test
    fun onlineIconNeedsNetwork() {
        // nextStartedActivity also removes the intent, so the null check below reflects only the
        // second click.
        val activity = Robolectric.buildActivity(CollectionListActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.ivCollection).performClick()
        assertEquals(OnlineWallpapersActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A disconnected Wi-Fi network becomes the active one, so the same click must show a toast
        // instead of starting an activity.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED))
        activity.findViewById<View>(R.id.ivCollection).performClick()
        assertEquals(context.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
