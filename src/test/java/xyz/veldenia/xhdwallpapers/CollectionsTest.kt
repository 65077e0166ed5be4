/*
 * Robolectric UI tests of collections: the collection list and its refresh, plus creating,
 * selecting, renaming and deleting collections through bottom sheets. They also cover adding and
 * deleting a collection's wallpapers and the offline full-screen viewer with its menu. Tests build
 * collection folders on disk, start activities through recorded controllers, lay out RecyclerViews
 * by hand to read rows, and find dialog fragments by tag. Each outcome is checked on screen, on
 * disk and in preferences.
 */
package xyz.veldenia.xhdwallpapers

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.app.WallpaperManager
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xyz.veldenia.xhdwallpapers.activities.CollectionListActivity
import xyz.veldenia.xhdwallpapers.activities.OfflineWallpaperFullActivity
import xyz.veldenia.xhdwallpapers.activities.PurchaseActivity
import xyz.veldenia.xhdwallpapers.activities.WallpaperListByCollectionActivity
import xyz.veldenia.xhdwallpapers.base.AppController
import xyz.veldenia.xhdwallpapers.fragments.CollectionMenuBSFragment
import xyz.veldenia.xhdwallpapers.fragments.DeleteCollectionWallpaperBSFragment
import xyz.veldenia.xhdwallpapers.fragments.EditCollectionNameBSFragment
import xyz.veldenia.xhdwallpapers.fragments.OfflineWallpaperInfoFragment
import xyz.veldenia.xhdwallpapers.fragments.WallpaperMenuBSFragment
import xyz.veldenia.xhdwallpapers.models.AutoWallpaperModel
import xyz.veldenia.xhdwallpapers.models.CollectionModel
import xyz.veldenia.xhdwallpapers.utils.FileUtils
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class CollectionsTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Every started activity is recorded so tearDown can pause, stop and destroy those not already
     * destroyed.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun tearDown() = controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }

    /**
     * Encodes a w-by-2 PNG. Width alone tells images apart; png(8) decodes to 8 pixels wide.
     */
    private fun png(w: Int) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(w, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    /**
     * Every file gets the same 4-pixel PNG bytes, whatever its extension, so notes.txt can be
     * excluded only by its name.
     */
    private fun collection(name: String, vararg files: String) =
        File(FileUtils.getCollectionRootDir(context), name).apply { mkdirs(); files.forEach { File(this, it).writeBytes(png(4)) } }

    /**
     * setup drives the activity through create, start, resume and visible before returning it.
     */
    private fun <T : AppCompatActivity> start(c: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(c, intent).also { controllers += it }.setup().get()

    /**
     * Grants the legacy storage permissions to flows that check them before writing.
     */
    private fun grantStorage() = shadowOf(context).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun rows(a: Activity, id: Int): List<View> {
        val rv = a.findViewById<RecyclerView>(id)
        // Measuring and laying out at 1080x4000 makes the RecyclerView create row views.
        // childCount then counts only rows that fit in that height.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun names(a: Activity) = rows(a, R.id.rvCollectionList).map { text(it, R.id.tvCollectionName) }

    /**
     * first throws if no row shows the name, which fails the test at the lookup.
     */
    private fun row(a: Activity, name: String) = rows(a, R.id.rvCollectionList).first { text(it, R.id.tvCollectionName) == name }

    private fun sheet(a: AppCompatActivity, tag: String): View {
        // Waits until the fragment with this tag has a showing dialog, then returns the dialog's
        // root view for finding ids.
        waitUntil { (a.supportFragmentManager.findFragmentByTag(tag) as? DialogFragment)?.dialog?.isShowing == true }
        return (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView
    }

    private fun tap(a: AppCompatActivity, tag: String, id: Int) {
        sheet(a, tag).findViewById<View>(id).performClick()
        waitUntil { true }
    }

    private fun enterName(a: AppCompatActivity, name: String) {
        sheet(a, EditCollectionNameBSFragment::class.java.name).findViewById<EditText>(R.id.etCollectionName).setText(name)
        tap(a, EditCollectionNameBSFragment::class.java.name, R.id.tvSave)
    }

    private fun menu(a: AppCompatActivity, name: String, id: Int) {
        // A long press on a row opens the collection menu sheet.
        row(a, name).performLongClick()
        tap(a, CollectionMenuBSFragment::class.java.name, id)
    }

    /**
     * Only the newest toast is read, so each check must follow its own action.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast().toString()

    @Test
    fun collectionListShowsFoldersRefreshesAndExitsOnSecondBack() {
        // notes.txt is not an image, so Default Collection counts 2 wallpapers.
        collection("Default Collection", "a.jpg", "b.png", "notes.txt")
        collection("Nature", "c.jpeg")
        // Nature is current, so only its row shows the selection mark (GONE, VISIBLE).
        PreferenceUtils.setCurrentCollectionNameToPref("Nature")
        val a = start(CollectionListActivity::class.java)
        waitUntil { names(a).size == 2 }
        val list = rows(a, R.id.rvCollectionList)
        assertEquals(listOf("Default Collection", "Nature"), list.map { text(it, R.id.tvCollectionName) })
        assertEquals(listOf("2", "1"), list.map { text(it, R.id.tvWallpaperCount) })
        assertEquals(listOf(View.GONE, View.VISIBLE), list.map { it.findViewById<View>(R.id.ivSelection).visibility })

        // Art is created after the first load, so only a refresh can show it.
        collection("Art")
        // The listener sits in the private field mListener; calling onRefresh mimics a pull to
        // refresh.
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // until the new list reaches the UI thread, a tap still opens the collection shown
        Thread.sleep(300)
        rows(a, R.id.rvCollectionList)[0].performClick()
        // After the refresh, Art would sort first. Getting Default Collection proves the click
        // used the list still on screen, passed as a Serializable CollectionModel.
        assertEquals("Default Collection", (shadowOf(a).nextStartedActivity.getSerializableExtra("INTENT_EXTRA_COLLECTION_MODEL") as CollectionModel).collectionFile.name)
        // The refreshed list then holds Art, Default Collection and Nature.
        waitUntil { names(a).size == 3 }

        // The first back press only shows a toast; the second one finishes the activity.
        a.onBackPressed()
        assertEquals(a.getString(R.string.msg_press_back_again_to_exit), toast())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun newCollectionNeedsPremiumAndRefusesAnExistingName() {
        collection("Default Collection")
        val a = start(CollectionListActivity::class.java)
        waitUntil { names(a).size == 1 }
        // Without premium, the add button opens PurchaseActivity, and the name sheet never
        // appears.
        a.findViewById<View>(R.id.fabAdd).performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertNull(a.supportFragmentManager.findFragmentByTag(EditCollectionNameBSFragment::class.java.name))

        // Premium plus storage permission lets the add button open the name sheet.
        PreferenceUtils.setIsPremiumToPref(true)
        grantStorage()
        a.findViewById<View>(R.id.fabAdd).performClick()
        // Leading and trailing spaces are trimmed, so the folder is named Cars.
        enterName(a, "  Cars ")
        assertTrue(File(FileUtils.getCollectionRootDir(context), "Cars").isDirectory)
        // Lowercase sorting puts Cars before Default Collection.
        waitUntil { names(a) == listOf("Cars", "Default Collection") }

        a.findViewById<View>(R.id.fabAdd).performClick()
        // A duplicate name is refused with a toast, and the root still holds exactly two folders.
        enterName(a, "Cars")
        assertEquals("Cars " + a.getString(R.string.msg_collection_already_exists), toast())
        assertEquals(2, FileUtils.getCollectionRootDir(context).list()!!.size)
    }

    @Test
    fun collectionMenuSelectsRenamesDeletesAndGuardsDefault() {
        collection("Default Collection", "a.jpg")
        collection("Nature", "b.jpg")
        val root = FileUtils.getCollectionRootDir(context)
        val a = start(CollectionListActivity::class.java)
        waitUntil { names(a).size == 2 }

        // Set as wallpaper makes Nature current, both in preferences and by its selection mark.
        menu(a, "Nature", R.id.llSetAsWallpaper)
        assertEquals("Nature", PreferenceUtils.getCurrentCollectionNameFromPref())
        waitUntil { row(a, "Nature").findViewById<View>(R.id.ivSelection).visibility == View.VISIBLE }

        menu(a, "Nature", R.id.llEdit)
        // Renaming to an existing name is refused with a toast.
        enterName(a, "Default Collection")
        assertEquals("Default Collection " + a.getString(R.string.msg_collection_already_exists), toast())
        menu(a, "Nature", R.id.llEdit)
        // The rename moves the folder with its files. Because Nature was current, the saved
        // current name follows it to Sea.
        enterName(a, "Sea")
        assertTrue(File(root, "Sea/b.jpg").exists())
        assertEquals("Sea", PreferenceUtils.getCurrentCollectionNameFromPref())
        waitUntil { names(a) == listOf("Default Collection", "Sea") }

        // Default Collection can be neither renamed nor deleted: each menu choice only shows a
        // toast, and its file stays.
        menu(a, "Default Collection", R.id.llEdit)
        assertEquals(a.getString(R.string.msg_can_not_edit_default_collection), toast())
        menu(a, "Default Collection", R.id.llDelete)
        assertEquals(a.getString(R.string.msg_can_not_delete_default_collection), toast())
        assertTrue(File(root, "Default Collection/a.jpg").exists())

        // Deleting the current collection asks for confirmation first. It then removes the folder
        // and falls back to Default Collection as current.
        menu(a, "Sea", R.id.llDelete)
        tap(a, DeleteCollectionWallpaperBSFragment.tag, R.id.tvDelete)
        waitUntil { names(a) == listOf("Default Collection") }
        assertFalse(File(root, "Sea").exists())
        assertEquals("Default Collection", PreferenceUtils.getCurrentCollectionNameFromPref())
    }

    @Test
    fun collectionWallpapersAddPickedPhotosOnceAndDeleteOnlySelected() {
        val dir = collection("Nature", "a.jpg", "b.jpg", "c.jpg")
        val list = start(CollectionListActivity::class.java)
        waitUntil { names(list).size == 1 }
        row(list, "Nature").performClick()
        // The intent captured from the row tap carries the CollectionModel and starts the
        // wallpaper list.
        val a = start(WallpaperListByCollectionActivity::class.java, shadowOf(list).nextStartedActivity)
        val grid = { rows(a, R.id.rvWallpaperList) }
        waitUntil { grid().size == 3 }

        a.findViewById<View>(R.id.fabAdd).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(111, pick.requestCode)
        assertEquals("image/*", pick.intent.type)
        val photo = File(context.cacheDir, "d.jpg").apply { writeBytes(png(8)) }
        // newRawUri adds the photo once and addItem adds it again, so one result lists the same
        // file twice.
        val result = Intent().apply { clipData = ClipData.newRawUri("", Uri.fromFile(photo)).apply { addItem(ClipData.Item(Uri.fromFile(photo))) } }
        // The result is delivered twice, waiting each time for the progress dialog to close. Four
        // files in total shows that all copies land on the single d.jpg.
        repeat(2) {
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, result)
            waitUntil { (ShadowDialog.getLatestDialog() as? ProgressDialog)?.isShowing == false }
        }
        assertEquals(4, grid().size)
        // Identical bytes show that the file was copied from the picked photo.
        assertArrayEquals(photo.readBytes(), File(dir, "d.jpg").readBytes())
        assertEquals(4, dir.list()!!.size)

        // In delete mode, rows are sorted d, c, b, a. Selecting row 0 by tap and row 3 by its
        // check box marks d.jpg and a.jpg, and Done opens the confirmation.
        a.findViewById<View>(R.id.ivDelete).performClick()
        grid()[0].performClick()
        grid()[3].findViewById<View>(R.id.ivCheck).performClick()
        a.findViewById<View>(R.id.ivDone).performClick()
        tap(a, DeleteCollectionWallpaperBSFragment.tag, R.id.tvDelete)
        // The delete icon returns once delete mode ends.
        waitUntil { a.findViewById<View>(R.id.ivDelete).visibility == View.VISIBLE }
        // Only the selected files are gone, leaving b.jpg and c.jpg.
        assertEquals(listOf("b.jpg", "c.jpg"), dir.list()!!.sorted())
        assertEquals(2, grid().size)

        a.findViewById<View>(R.id.ivDelete).performClick()
        assertEquals(View.VISIBLE, grid()[0].findViewById<View>(R.id.ivCheck).visibility)
        // Back first leaves delete mode and hides the check boxes instead of finishing.
        a.onBackPressed()
        assertFalse(a.isFinishing)
        assertEquals(View.GONE, grid()[0].findViewById<View>(R.id.ivCheck).visibility)
        // With c.jpg and b.jpg left in that order, row 1 is b.jpg, matching the list the viewer
        // reads from AppController.
        grid()[1].performClick()
        assertEquals(OfflineWallpaperFullActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals("b.jpg", AppController.autoWallpaperModelArrayList[1].wallpaperFile.name)
    }

    @Test
    fun offlineViewerStopsAtEndsTogglesControlsAndRunsItsMenu() {
        val dir = collection("Nature")
        // Three images that are 2, 3 and 4 pixels wide, so the drawable's width identifies the one
        // shown; w0 is 2 wide.
        AppController.autoWallpaperModelArrayList = (0..2).mapTo(ArrayList()) { i ->
            AutoWallpaperModel().apply { wallpaperFile = File(dir, "w$i.png").apply { writeBytes(png(i + 2)) } }
        }
        // Starts at index 1, so the first image shown is 3 wide.
        val a = start(OfflineWallpaperFullActivity::class.java, OfflineWallpaperFullActivity.launchActivity(context, 1))
        val click = { id: Int -> a.findViewById<View>(id).performClick() }
        val shows = { w: Int -> waitUntil { a.findViewById<ImageView>(R.id.ivWallpaperSimple).drawable?.intrinsicWidth == w } }
        val menu = { id: Int -> click(R.id.ivOption); tap(a, WallpaperMenuBSFragment::class.java.name, id) }
        shows(3)
        // Two left taps from index 1 stop at index 0 (width 2) instead of wrapping.
        repeat(2) { click(R.id.ivLeft) }
        shows(2)
        click(R.id.ivRight)
        shows(3)
        // Two right taps from index 1 stop at the last image, index 2, width 4.
        repeat(2) { click(R.id.ivRight) }
        shows(4)
        // The info sheet shows the name of the file on screen, w2.png.
        menu(R.id.llInfo)
        assertEquals("w2.png", text(sheet(a, OfflineWallpaperInfoFragment::class.java.name), R.id.tvFileName))
        tap(a, OfflineWallpaperInfoFragment::class.java.name, R.id.ivClose)

        // Each tap on the image toggles the option button and the footer.
        click(R.id.ivWallpaperSimple)
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.ivOption, R.id.llFooter).map { a.findViewById<View>(it).visibility })
        click(R.id.ivWallpaperSimple)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(R.id.ivOption, R.id.llFooter).map { a.findViewById<View>(it).visibility })

        grantStorage()
        // After two downloads, the copy in the public folder still matches the source byte for
        // byte.
        repeat(2) { menu(R.id.llDownload) }
        assertArrayEquals(File(dir, "w2.png").readBytes(), File(FileUtils.getDownloadAutoWallpaperDir(context), "w2.png").readBytes())
        menu(R.id.llSetWallpaper)
        val wallpaperManager = shadowOf(WallpaperManager.getInstance(context))
        // Set wallpaper puts the 4-pixel image on both the home and lock screens.
        assertEquals(listOf(4, 4), listOf(WallpaperManager.FLAG_SYSTEM, WallpaperManager.FLAG_LOCK).map { wallpaperManager.getBitmap(it)!!.width })
        // Scrollable saves the preference and then shows the touch view.
        menu(R.id.llScrollable)
        assertTrue(PreferenceUtils.getIsWallpaperScrollableFromPref())
        waitUntil { a.findViewById<View>(R.id.ivWallpaperTouch).visibility == View.VISIBLE }

        // The close button finishes the viewer.
        click(R.id.ivClose)
        assertTrue(a.isFinishing)
    }
}
