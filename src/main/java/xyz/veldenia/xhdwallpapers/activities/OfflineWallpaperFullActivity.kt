/*
 * Shows a full-screen pager over a list of file-backed wallpapers, starting at the index passed in
 * the launching intent and reading the list from AppController. onCreate sets edge-to-edge window
 * flags, wires every button to one click handler, then validates the intent; each change of index
 * calls loadWallpaper, which fills either a cropped zoomable view or a fitted plain view depending
 * on a saved scrollable preference. A bottom-sheet menu offers download, set-as-wallpaper, a
 * scroll-mode toggle and an info dialog for the current item. On finish the list is written back
 * to AppController and a sticky event carries the last index to whoever restores the list's scroll
 * position.
 */
package xyz.veldenia.xhdwallpapers.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.base.AppController
import xyz.veldenia.xhdwallpapers.base.BaseActivity
import xyz.veldenia.xhdwallpapers.base.extentions.subscribeAndObserveOnMainThread
import xyz.veldenia.xhdwallpapers.custom.TouchImageView
import xyz.veldenia.xhdwallpapers.events.ScrollWallpaperListByCollectionEvent
import xyz.veldenia.xhdwallpapers.fragments.OfflineWallpaperInfoFragment
import xyz.veldenia.xhdwallpapers.fragments.WallpaperMenuBSFragment
import xyz.veldenia.xhdwallpapers.interfaces.WallpaperActionCallback
import xyz.veldenia.xhdwallpapers.models.AutoWallpaperModel
import xyz.veldenia.xhdwallpapers.utils.FileUtils
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

/**
 * One onClick dispatches all buttons by view id; the WallpaperActionCallback method is implemented
 * with an empty body.
 */
class OfflineWallpaperFullActivity : BaseActivity(), View.OnClickListener,
        WallpaperActionCallback {

    /**
     * Index of the shown item in autoWallpaperModelArrayList, -1 until loadDataFromIntent accepts
     * a start index; from a valid start, onClick moves it one step at a time without leaving
     * 0..size-1.
     */
    private var mPos = -1
    /**
     * True while the option button and footer are visible; hideShowContents flips it and the two
     * views together so they stay in step.
     */
    private var isShown = true

    /**
     * Taken from AppController in loadDataFromIntent and handed back to it in finish.
     */
    private var autoWallpaperModelArrayList: ArrayList<AutoWallpaperModel> = ArrayList()

    /**
     * The content view must be set before initViews and loadDataFromIntent, since both look views
     * up by id and loadWallpaper shows the progress overlay straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fullSystemUI()
        setContentView(R.layout.activity_offline_wallpaper_full)
        initViews()
        loadDataFromIntent()
    }

    /**
     * LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the status bar, NO_LIMITS lets
     * the window extend past the screen decorations, and the transparent status bar lets the
     * wallpaper show through.
     */
    private fun fullSystemUI() {
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.statusBarColor = Color.TRANSPARENT
    }

    private fun initViews() {
        findViewById<TouchImageView>(R.id.ivWallpaperTouch).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivWallpaperSimple).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivOption).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivLeft).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivRight).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener(this)
    }

    /**
     * A missing intent, a missing extra or the value -1 all take the onBackPressed path and load
     * nothing; because -1 is also the default, a caller passing -1 is treated as if no index were
     * given. Example: launchActivity(ctx, 3) sets mPos to 3 and shows the fourth item.
     */
    private fun loadDataFromIntent() {
        if (intent != null) {
            if (intent.hasExtra(EXTRA_ITEM_POSITION)) {
                val position = intent.getIntExtra(EXTRA_ITEM_POSITION, -1)
                if (position != -1) {
                    this.mPos = position
                    this.autoWallpaperModelArrayList = AppController.autoWallpaperModelArrayList
                    loadWallpaper(this)
                } else {
                    onBackPressed()
                }
            } else {
                onBackPressed()
            }
        } else {
            onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Example: with 5 items and mPos 4, 4 + 1 < 5 is false, so the last wallpaper stays
            // shown.
            R.id.ivRight -> {
                // Only move forward while a next wallpaper exists
                if (mPos + 1 < autoWallpaperModelArrayList.size) {
                    ++mPos
                    loadWallpaper(this)
                }
            }
            R.id.ivLeft -> {
                // Stops at the first item: mPos 2 becomes 1, while mPos 0 is left unchanged and
                // nothing reloads.
                if (mPos != 0) {
                    --mPos
                    loadWallpaper(this)
                }
            }
            // Only one of the two image views is visible at a time, depending on scroll mode, so
            // both toggle the overlay.
            R.id.ivWallpaperSimple -> hideShowContents()
            R.id.ivWallpaperTouch -> hideShowContents()
            R.id.ivOption -> openWallpaperMenu()
            R.id.ivClose -> finish()
        }
    }

    /**
     * Both branches build the same Glide request and differ only in the transform and in which
     * view receives the drawable. SIZE_ORIGINAL decodes at full resolution, skipMemoryCache forces
     * a fresh decode each time, and thumbnail(0.4f) asks for a preview at 40% of the size.
     * submit() binds no view, so the listener sets the image itself.
     */
    private fun loadWallpaper(context: Context) {
        val wallpaperModel = autoWallpaperModelArrayList[mPos]
        if (PreferenceUtils.getIsWallpaperScrollableFromPref()) {
            try {
                // Shown before the request starts; both the success and the failure callbacks hide
                // it again.
                findViewById<LinearLayout>(R.id.flProgress).visibility = View.VISIBLE
                Glide.with(context)
                    .asDrawable()
                    .centerCrop()
                    .apply(
                        RequestOptions()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    )
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .thumbnail(0.4f)
                    .load(wallpaperModel.wallpaperFile)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            findViewById<LinearLayout>(R.id.flProgress).visibility = View.GONE
                            // Returning true marks the failure as handled, so Glide does not pass
                            // it on to the submit target.
                            return true
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // View changes are posted with runOnUiThread so they happen on the
                            // main thread whichever thread delivers the callback.
                            runOnUiThread {
                                // A null drawable leaves the current image in place, but the
                                // progress overlay is still hidden below.
                                if (resource != null) {
                                    findViewById<TouchImageView>(R.id.ivWallpaperTouch).setImageDrawable(
                                        resource
                                    )
                                    // Clearing the plain view drops its old drawable, which
                                    // matters when switching from fit mode to scroll mode.
                                    findViewById<AppCompatImageView>(R.id.ivWallpaperSimple).setImageDrawable(
                                        null
                                    )
                                    findViewById<TouchImageView>(R.id.ivWallpaperTouch).visibility =
                                        View.VISIBLE
                                    findViewById<AppCompatImageView>(R.id.ivWallpaperSimple).visibility =
                                        View.GONE
                                }
                                findViewById<LinearLayout>(R.id.flProgress).visibility = View.GONE
                            }
                            // Returning true keeps Glide from also handing the drawable to the
                            // submit target.
                            return true
                        }
                    })
                    .submit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Fit mode: centerInside scales the image to fit without cropping and shows it in the
            // plain view, hiding the zoomable one.
            try {
                findViewById<LinearLayout>(R.id.flProgress).visibility = View.VISIBLE
                Glide.with(context)
                    .asDrawable()
                    .centerInside()
                    .apply(
                        RequestOptions()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    )
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .thumbnail(0.4f)
                    .load(wallpaperModel.wallpaperFile)
                    .listener(object : RequestListener<Drawable> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            findViewById<LinearLayout>(R.id.flProgress).visibility = View.GONE
                            return true
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            runOnUiThread {
                                if (resource != null) {
                                    findViewById<AppCompatImageView>(R.id.ivWallpaperSimple).setImageDrawable(
                                        resource
                                    )
                                    // Clears the zoomable view's previous drawable when switching
                                    // from scroll mode to fit mode.
                                    findViewById<TouchImageView>(R.id.ivWallpaperTouch).setImageDrawable(
                                        null
                                    )
                                    findViewById<TouchImageView>(R.id.ivWallpaperTouch).visibility =
                                        View.GONE
                                    findViewById<AppCompatImageView>(R.id.ivWallpaperSimple).visibility =
                                        View.VISIBLE
                                }
                                findViewById<LinearLayout>(R.id.flProgress).visibility = View.GONE
                            }
                            return true
                        }
                    })
                    .submit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Example: the first tap sets isShown to false and hides the option button and footer; the
     * next tap shows both again.
     */
    private fun hideShowContents() {
        if (isShown) {
            isShown = false
            findViewById<AppCompatImageView>(R.id.ivOption).visibility = View.GONE
            findViewById<LinearLayout>(R.id.llFooter).visibility = View.GONE
        } else {
            isShown = true
            findViewById<AppCompatImageView>(R.id.ivOption).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llFooter).visibility = View.VISIBLE
        }
    }

    /**
     * A new bottom sheet is built on every call, and selectionClicks is subscribed before show so
     * no tap is missed. Each emitted view id dismisses the sheet and then acts on the item at the
     * current mPos.
     */
    private fun openWallpaperMenu() {
        val wallpaperMenuBSFragment = WallpaperMenuBSFragment()
        wallpaperMenuBSFragment.selectionClicks.subscribeAndObserveOnMainThread { viewId ->
            wallpaperMenuBSFragment.dismissBottomSheet()
            val wallpaperModel = autoWallpaperModelArrayList[mPos]
            when (viewId) {
                R.id.llDownload -> {
                    checkPermissionDownloadWallpaper(wallpaperModel)
                }
                R.id.llSetWallpaper -> {
                    FileUtils.setAsWallpaper(
                        this,
                        wallpaperModel.wallpaperFile.path
                    )
                }
                R.id.llScrollable -> {
                    // Flips the stored mode and reloads the same item, so the view switches
                    // between crop and fit at once.
                    PreferenceUtils.setIsWallpaperScrollableToPref(!PreferenceUtils.getIsWallpaperScrollableFromPref())
                    loadWallpaper(this)
                }
                R.id.llInfo -> {
                    // The info dialog receives the current model directly rather than an index.
                    val offlineWallpaperInfoFragment = OfflineWallpaperInfoFragment(wallpaperModel)
                    offlineWallpaperInfoFragment.show(
                        supportFragmentManager,
                        OfflineWallpaperInfoFragment::class.java.name
                    )
                }
            }
        }.autoDispose()
        wallpaperMenuBSFragment.show(
            supportFragmentManager,
            WallpaperMenuBSFragment::class.java.name
        )
    }

    /**
     * requestEachCombined gives one result for both storage permissions: granted only if both are
     * granted; a rationale flag if one was denied but can be asked for again; otherwise the toast
     * points the user to system settings.
     */
    private fun checkPermissionDownloadWallpaper(wallpaperModel: AutoWallpaperModel) {
            RxPermissions(this)
                .requestEachCombined(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .subscribe { permission ->
                    if (permission.granted) {
                        // The copy keeps the source file name inside the download folder, so
                        // downloading the same item twice targets the same path.
                        val destinationWallpaperFile = File(
                            FileUtils.getDownloadAutoWallpaperDir(this),
                            wallpaperModel.wallpaperFile.name
                        )
                        // copyTo overwrites a file of the same name already in the download
                        // folder; without that a second download threw and crashed the app.
                        val copiedFile = File(wallpaperModel.wallpaperFile.path)
                            .copyTo(destinationWallpaperFile, true)
                        // Whether the file exists after the copy decides which toast is shown.
                        if (copiedFile.exists()) {
                            Toast.makeText(
                                this,
                                getString(R.string.msg_wallpaper_downloaded),
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this,
                                getString(R.string.msg_downloading_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else if (permission.shouldShowRequestPermissionRationale) {
                        Toast.makeText(
                            this,
                            getString(R.string.msg_please_allow_storage_permission),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            this,
                            getString(R.string.msg_allow_storage_permission_from_settings),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }.autoDispose()
    }

    override fun onWallpaperSuccess() {

    }

    /**
     * The list and the index are published before super.finish. Posting the event as sticky means
     * a subscriber that registers after this activity closes still receives the last index.
     */
    override fun finish() {
        AppController.autoWallpaperModelArrayList = this.autoWallpaperModelArrayList
        EventBus.getDefault().postSticky(ScrollWallpaperListByCollectionEvent(this.mPos))
        super.finish()
    }

    companion object {
        /**
         * Private, so launchActivity is the only shown way to set this extra.
         */
        private const val EXTRA_ITEM_POSITION = "EXTRA_ITEM_POSITION"

        /**
         * Only builds the Intent, and the caller must start it. The index refers to
         * AppController.autoWallpaperModelArrayList, so that list has to be filled before launch.
         */
        fun launchActivity(context: Context, mPos: Int): Intent {
            val intent = Intent(context, OfflineWallpaperFullActivity::class.java)
            intent.putExtra(EXTRA_ITEM_POSITION, mPos)
            return intent
        }
    }
}
