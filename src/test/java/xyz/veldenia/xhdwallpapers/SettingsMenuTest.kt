/*
 * Checks, under Robolectric, the collection screen's main menu, the launch-count rate dialog, the
 * settings screen's auto wallpaper controls, the purchase screen while offline and the privacy
 * policy web view. Each step clicks a view and idles the main looper so posted work runs. It then
 * reads the next started intent, the latest dialog or toast, preferences or WorkManager state.
 * Sheets and dialogs are found as fragments tagged with their class name.
 */
package xyz.veldenia.xhdwallpapers

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.io.File
import java.time.Duration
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import xyz.veldenia.xhdwallpapers.activities.CollectionListActivity
import xyz.veldenia.xhdwallpapers.activities.PrivacyPolicyActivity
import xyz.veldenia.xhdwallpapers.activities.PurchaseActivity
import xyz.veldenia.xhdwallpapers.activities.SettingsActivity
import xyz.veldenia.xhdwallpapers.autowallpaper.MyAutoWallpaperWorker
import xyz.veldenia.xhdwallpapers.base.AppController
import xyz.veldenia.xhdwallpapers.fragments.AboutDialogFragment
import xyz.veldenia.xhdwallpapers.fragments.AutoWallpaperNotWorkingFragment
import xyz.veldenia.xhdwallpapers.fragments.MainMenuBSFragment
import xyz.veldenia.xhdwallpapers.fragments.SelectAutoWallpaperIntervalFragment
import xyz.veldenia.xhdwallpapers.fragments.SelectAutoWallpaperScreenFragment
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

@RunWith(RobolectricTestRunner::class)
class SettingsMenuTest {

    private val context = RuntimeEnvironment.getApplication()
    private val market = "market://details?id=xyz.veldenia.xhdwallpapers"

    private fun <T : Activity> start(c: Class<T>) = Robolectric.buildActivity(c).setup().get()

    /**
     * Returns and removes the next queued started intent, or null when nothing was started, so any
     * intent is read at most once.
     */
    private fun click(a: Activity, id: Int): Intent? {
        a.findViewById<View>(id).performClick()
        shadowOf(getMainLooper()).idle()
        return shadowOf(a).nextStartedActivity
    }

    /**
     * The fragment must already be added under its class name. The ids are clicked in the given
     * order, so a radio button can be chosen before Save.
     */
    private fun sheet(a: AppCompatActivity, tag: Class<*>, vararg ids: Int): Intent? {
        val dialog = (a.supportFragmentManager.findFragmentByTag(tag.name) as DialogFragment).dialog!!
        ids.forEach { dialog.findViewById<View>(it).performClick() }
        shadowOf(getMainLooper()).idle()
        return shadowOf(a).nextStartedActivity
    }

    /**
     * WorkManager keeps finished entries under a unique name, so callers filter by state rather
     * than counting entries; get blocks until the answer arrives.
     */
    private fun workStates() = WorkManager.getInstance(context)
        .getWorkInfosForUniqueWork("AUTO_WALLPAPER_JOB_ID").get().map { it.state }

    @Test
    fun mainMenuRowsDoTheirActions() {
        val a = start(CollectionListActivity::class.java)
        // The menu button is clicked again for every row before that row is clicked in the sheet.
        fun row(id: Int): Intent? {
            click(a, R.id.ivMenu)
            return sheet(a, MainMenuBSFragment::class.java, id)
        }
        assertEquals(market, row(R.id.llRateUs)!!.dataString)
        assertEquals(context.getString(R.string.more_apps_url), row(R.id.llMoreApps)!!.dataString)
        row(R.id.llContactUs)!!.let {
            assertEquals(Intent.ACTION_SENDTO, it.action)
            assertEquals("mailto:" + context.getString(R.string.contact_email), it.dataString)
        }
        // About opens a dialog fragment, not an activity, so no intent is queued and the check
        // falls to the dialog below.
        assertNull(row(R.id.llAboutUs))
        assertTrue((a.supportFragmentManager.findFragmentByTag(AboutDialogFragment::class.java.name) as DialogFragment).dialog!!.isShowing)
        assertEquals(SettingsActivity::class.java.name, row(R.id.llSettings)!!.component!!.className)
        // The nested folder with a file checks that clearing also removes subfolders. The cache
        // folder itself must still exist, since list is asserted non-null, and must be empty.
        File(context.cacheDir, "d").mkdirs()
        File(context.cacheDir, "d/x.jpg").writeText("x")
        row(R.id.llClearCache)
        assertTrue(context.cacheDir.list()!!.isEmpty())
        assertEquals(PrivacyPolicyActivity::class.java.name, row(R.id.llPrivacyPolicy)!!.component!!.className)
        // no store app: rate us falls back to the store's web page
        shadowOf(context).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=xyz.veldenia.xhdwallpapers"))
        // Only the web intent gets a resolver. With checkActivities on, starting an intent that
        // nothing resolves throws, so the store intent fails and the web one must be what is
        // recorded.
        shadowOf(context.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "b"; name = "B" } })
        assertEquals(web.dataString, row(R.id.llRateUs)!!.dataString)
    }

    @Test
    fun rateUsDialogShowsAtLaunchCountFiveOnly() {
        fun launchAt(count: Int): Pair<Activity, Dialog?> {
            // commit writes synchronously, so the count is in place before the activity reads it
            // at launch.
            AppController.sharedPreferences.edit().putInt("RateUsCount", count).commit()
            val a = start(CollectionListActivity::class.java)
            // Two seconds of looper time let a delayed dialog show before the latest dialog is
            // read.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2))
            return a to ShadowDialog.getLatestDialog()
        }
        // A count of 6 shows nothing and is stored back as 7, so each launch adds one; the test
        // checks only 6 and 5.
        assertNull(launchAt(6).second)
        assertEquals(7, PreferenceUtils.getRateUsCountFromPref())
        val (a, dialog) = launchAt(5)
        assertTrue(dialog!!.isShowing)
        assertEquals(context.getString(R.string.msg_rate_us), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        (dialog as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling after the positive click lets it start the store intent, which must match the one
        // from the menu's rate row.
        shadowOf(getMainLooper()).idle()
        assertEquals(market, shadowOf(a).nextStartedActivity.dataString)
    }

    @Test
    fun settingsSwitchCancelsAndReenqueuesWork() {
        PreferenceUtils.setIsAutoWallpaperEnableToPref(true)
        // Work is enqueued first, so switching off has something to cancel.
        MyAutoWallpaperWorker.startWork(context)
        val a = start(SettingsActivity::class.java)
        click(a, R.id.switchAutoWallPaper)
        assertFalse(PreferenceUtils.getIsAutoWallpaperEnableFromPref())
        // Every entry under the unique name must end cancelled, and the overlay must become
        // visible.
        assertEquals(listOf(WorkInfo.State.CANCELLED), workStates().distinct())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.viewOverlay).visibility)
        click(a, R.id.switchAutoWallPaper)
        assertTrue(PreferenceUtils.getIsAutoWallpaperEnableFromPref())
        // The cancelled entry may still be listed, so only unfinished entries are counted: exactly
        // one new job must be pending.
        assertEquals(1, workStates().count { !it.isFinished })
        assertEquals(View.GONE, a.findViewById<View>(R.id.viewOverlay).visibility)
    }

    @Test
    fun settingsSheetsAndCheckboxesSave() {
        PreferenceUtils.setIsAutoWallpaperEnableToPref(true)
        val a = start(SettingsActivity::class.java)
        click(a, R.id.rlInterval)
        // The third interval option is expected to store 60, read back as a Long.
        sheet(a, SelectAutoWallpaperIntervalFragment::class.java, R.id.rbInterval3, R.id.tvSave)
        assertEquals(60L, PreferenceUtils.getWallpaperChangeIntervalFromPref())
        click(a, R.id.rlScreenOption)
        sheet(a, SelectAutoWallpaperScreenFragment::class.java, R.id.rbHome, R.id.tvSave)
        assertEquals("HomeScreen", PreferenceUtils.getSelectedScreenFromPref())
        // Each checkbox is clicked once, so the asserts expect the three conditions to start off
        // and the change notification to start on.
        listOf(R.id.chkIsOnWifi, R.id.chkIsOnCharging, R.id.chkIsIdle, R.id.chkChangeNotification).forEach { click(a, it) }
        assertTrue(PreferenceUtils.getIsOnWiFiFromPref() && PreferenceUtils.getIsOnChargingFromPref() && PreferenceUtils.getIsDeviceIdleFromPref())
        assertFalse(PreferenceUtils.getIsChangeWallpaperNotificationEnableFromPref())
    }

    @Test
    fun changeNowNotifiesAndNotWorkingLinkOpens() {
        PreferenceUtils.setIsAutoWallpaperEnableToPref(true)
        val a = start(SettingsActivity::class.java)
        click(a, R.id.fabChangeWallpaper)
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The shadow NotificationManager lists every posted notification; changing now must post
        // exactly one.
        assertEquals(1, shadowOf(nm).allNotifications.size)
        click(a, R.id.tvNotWorking)
        val link = sheet(a, AutoWallpaperNotWorkingFragment::class.java, R.id.tvDontKillMyApp)!!
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://dontkillmyapp.com/", link.dataString)
    }

    @Test
    fun purchaseOpensUnpaidAndBuyOfflineToasts() {
        val a = start(PurchaseActivity::class.java)
        // Five seconds of looper time let any delayed work posted at startup run before premium is
        // checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertFalse(PreferenceUtils.getIsPremiumFromPref())
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network puts the screen offline, so buying must show the no-internet toast
        // and leave premium unset.
        shadowOf(cm).setActiveNetworkInfo(null)
        click(a, R.id.btnBuyPremium)
        assertEquals(context.getString(R.string.msg_no_internet), ShadowToast.getTextOfLatestToast())
        assertFalse(PreferenceUtils.getIsPremiumFromPref())
    }

    @Test
    fun privacyPolicyLoadsAndOpensInBrowser() {
        val a = start(PrivacyPolicyActivity::class.java)
        // The shadow keeps the last URL handed to the WebView, which is the page the screen
        // opened.
        val url = shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertTrue(url.startsWith("https://"))
        val out = click(a, R.id.ivOpenInBrowser)!!
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals(url, out.dataString)
        // a link to another host goes to the browser only, not into the WebView as well
        val webView = a.findViewById<WebView>(R.id.webView)
        // A true return means the WebView does not load the URL itself; the client must start a
        // view intent for it instead.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "https://example.com/"))
        assertEquals("https://example.com/", shadowOf(a).nextStartedActivity.dataString)
    }
}
