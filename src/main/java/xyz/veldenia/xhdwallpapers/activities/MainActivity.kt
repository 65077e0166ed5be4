/*
 * Entry screen that draws under a transparent status bar and, in the background, makes sure a
 * default collection exists. On each start it reads the auto-wallpaper preference. If enabled, it
 * jumps straight to the collection list; otherwise it shows the activate button, whose click
 * enables the preference, updates the wallpaper worker constraints and moves on to the same list.
 */
package xyz.veldenia.xhdwallpapers.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatButton

import org.jetbrains.anko.doAsync

import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.base.BaseActivity
import xyz.veldenia.xhdwallpapers.base.extentions.startActivityWithDefaultAnimations
import xyz.veldenia.xhdwallpapers.utils.FileUtils
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils
import xyz.veldenia.xhdwallpapers.utils.WallpaperUtils

class MainActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun launchActivityWithClear(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
            // These flags make this activity the root of a fresh task, clearing any activities
            // already in it, so back from here leaves the app.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullSystemUI()
        setContentView(R.layout.activity_main)
        initViews()
        checkDefaultCollection(this)
    }

    // Draws the layout behind a transparent status bar
    private fun fullSystemUI() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.statusBarColor = Color.TRANSPARENT
    }


    private fun initViews() {
        findViewById<AppCompatButton>(R.id.btnActivate).setOnClickListener(this)
    }


    private fun checkDefaultCollection(context: Context) {
        // File work runs off the UI thread so startup isn't blocked; nothing waits for it to
        // finish.
        doAsync {
            val collections = FileUtils.getCollectionList(context)
            // The default collection is created only when no collection exists at all.
            if (collections.isEmpty()) FileUtils.createDefaultCollection(context)

            // Runs on every launch, whether or not a collection was just created.
            FileUtils.moveOldAutoWallpapersToDefaultDir(context)
        }

    }

    override fun onStart() {
        super.onStart()
        // Checked in onStart rather than onCreate so the preference is re-read whenever the screen
        // becomes visible again.
        checkWallpaperServiceIsRunning()
    }

    private fun checkWallpaperServiceIsRunning() {
        if (PreferenceUtils.getIsAutoWallpaperEnableFromPref()) {
            findViewById<AppCompatButton>(R.id.btnActivate).visibility = View.GONE
            startActivityWithDefaultAnimations(CollectionListActivity.launchActivity(this))
            // Finishing here keeps back navigation from the collection list from returning to this
            // screen.
            finish()
        } else {
            findViewById<AppCompatButton>(R.id.btnActivate).visibility = View.VISIBLE
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnActivate -> {
                PreferenceUtils.setIsAutoWallpaperEnableToPref(true)
                WallpaperUtils.updateWallpaperWorkerConstraints(this)
                startActivityWithDefaultAnimations(CollectionListActivity.launchActivity(this))
                finish()
            }
        }
    }
}
