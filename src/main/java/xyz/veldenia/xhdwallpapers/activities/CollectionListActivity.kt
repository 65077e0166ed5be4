/*
 * Shows the app's wallpaper collections as a two-column grid and lets the user create, rename,
 * delete, open or pick a collection for auto wallpaper from it. The collection folders are read on
 * a background thread by loadCollectionList, which then replaces both the list field and the
 * adapter on the UI thread. Refresh, the sticky event, create, rename, delete and selection all
 * end by calling it again. Bottom-sheet fragments report choices through selectionClicks streams
 * that are observed on the main thread and passed to autoDispose. The activity registers with the
 * default EventBus in initViews and unregisters in onDestroy.
 */
package xyz.veldenia.xhdwallpapers.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.tbruyelle.rxpermissions2.RxPermissions

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.adapters.CollectionListAdapter
import xyz.veldenia.xhdwallpapers.base.BaseActivity
import xyz.veldenia.xhdwallpapers.base.extentions.hideKeyboard
import xyz.veldenia.xhdwallpapers.base.extentions.startActivityWithDefaultAnimations
import xyz.veldenia.xhdwallpapers.base.extentions.subscribeAndObserveOnMainThread
import xyz.veldenia.xhdwallpapers.events.EventListener
import xyz.veldenia.xhdwallpapers.events.RefreshCollectionEvent
import xyz.veldenia.xhdwallpapers.fragments.AboutDialogFragment
import xyz.veldenia.xhdwallpapers.fragments.CollectionMenuBSFragment
import xyz.veldenia.xhdwallpapers.fragments.DeleteCollectionWallpaperBSFragment
import xyz.veldenia.xhdwallpapers.fragments.EditCollectionNameBSFragment
import xyz.veldenia.xhdwallpapers.fragments.MainMenuBSFragment
import xyz.veldenia.xhdwallpapers.interfaces.AutoWallpaperCollectionAdapterItemCallback
import xyz.veldenia.xhdwallpapers.models.CollectionModel
import xyz.veldenia.xhdwallpapers.utils.AppInfoUtil
import xyz.veldenia.xhdwallpapers.utils.FileUtils
import xyz.veldenia.xhdwallpapers.utils.NetworkUtils
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

/**
 * The activity is the click listener for three views, the pull-to-refresh listener and the
 * adapter's item callback, so all input on this screen arrives through these overrides.
 */
class CollectionListActivity : BaseActivity(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener, AutoWallpaperCollectionAdapterItemCallback {

    /**
     * Set by the first back press and cleared 2000 ms later; a second press while it is true
     * finishes the activity.
     */
    private var doubleTapToExit = false
    private val eventBus = EventBus.getDefault()
    /**
     * Assigned in initViews before any load, so the RecyclerView has an adapter from the start;
     * each loadCollectionList pass replaces it.
     */
    lateinit var collectionListAdapter: CollectionListAdapter
    var collectionModelArrayList = arrayListOf<CollectionModel>()
    /**
     * Hides the add button while the grid scrolls down (dy > 0) and shows it on any upward scroll,
     * and dy of 0 leaves it as it is. isShown is checked first, so show or hide is only called
     * when the state would change.
     */
    private val listScroll = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            try {
                if (dy < 0) {
                    if (!findViewById<FloatingActionButton>(R.id.fabAdd).isShown) {
                        findViewById<FloatingActionButton>(R.id.fabAdd).show()
                    }
                } else if (dy > 0) {
                    if (findViewById<FloatingActionButton>(R.id.fabAdd).isShown) {
                        findViewById<FloatingActionButton>(R.id.fabAdd).hide()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before initViews and loadCollectionList, since both look up
        // their views by id.
        setContentView(R.layout.activity_collection_list)
        initViews()
        loadCollectionList(this)
    }

    private fun initViews() {
        // Registering here, before the first load, lets a sticky event posted earlier reach
        // onEvent as soon as registration happens.
        eventBus.register(this)
        collectionModelArrayList = arrayListOf()
        // Two columns, vertical scrolling, not reversed.
        findViewById<RecyclerView>(R.id.rvCollectionList).layoutManager =
            GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        // The adapter gets this activity both as its context and as the item callback that
        // receives taps and long presses.
        collectionListAdapter = CollectionListAdapter(this, collectionModelArrayList, this)
        findViewById<RecyclerView>(R.id.rvCollectionList).adapter = collectionListAdapter
        findViewById<RecyclerView>(R.id.rvCollectionList).addOnScrollListener(listScroll)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        findViewById<AppCompatImageView>(R.id.ivMenu).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivCollection).setOnClickListener(this)
        findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener(this)
        // Ask for a rating on particular launch counts
        Handler().postDelayed({
            runOnUiThread {
                val rateUsNumber = PreferenceUtils.getRateUsCountFromPref()
                if (rateUsNumber == 5 || rateUsNumber == 45) {
                    AppInfoUtil.showRateUsDialog(this)
                }
                PreferenceUtils.setRateUsCountToPref(PreferenceUtils.getRateUsCountFromPref())
            }
        }, 2000)
    }

    fun loadCollectionList(context: Context) {
        doAsync {
            // The field is replaced, not filled, so the adapter made in initViews still holds the
            // old list. The field and a new adapter are set together on the UI thread so that the
            // positions it reports index this same list in onAutoWallpaperCollectionAdapterItemClick.
            val collections = FileUtils.getCollectionList(context)
            // The file scan ran on a background thread, and views may only be touched on the main
            // thread, so the swap is posted there.
            runOnUiThread {
                collectionModelArrayList = collections
                collectionListAdapter =
                    CollectionListAdapter(context, collectionModelArrayList, this@CollectionListActivity)
                findViewById<RecyclerView>(R.id.rvCollectionList).adapter = collectionListAdapter
            }
        }
    }

    override fun onClick(v: View?) {
        // v is nullable; a null view or an id not listed here matches no branch and nothing
        // happens.
        when (v?.id) {
            R.id.ivMenu -> openMenuBottomSheet()
            R.id.ivCollection -> {
                // The online screen opens only when a connection is reported; otherwise the user
                // gets only a short toast.
                if (NetworkUtils.isConnectedToInternet(this)) {
                    startActivityWithDefaultAnimations(OnlineWallpapersActivity.launchActivity(this))
                } else {
                    Toast.makeText(this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.fabAdd -> {
                // Adding a collection is for premium users only, and everyone else is sent to the
                // purchase screen instead of the permission prompt.
                if (PreferenceUtils.getIsPremiumFromPref()) {
                    checkStoragePermission()
                } else {
                    startActivityWithDefaultAnimations(PurchaseActivity.launchActivity(this))
                }
            }
        }
    }

    private fun openMenuBottomSheet() {
        val mainMenuBSFragment = MainMenuBSFragment()
        // Each choice first dismisses the sheet and then acts on the clicked row id, so an id not
        // listed only closes the sheet.
        mainMenuBSFragment.selectionClicks.subscribeAndObserveOnMainThread {
            mainMenuBSFragment.dismissBottomSheet()
            when (it) {
                R.id.llRateUs -> {
                    AppInfoUtil.rateUs(this)
                }
                R.id.llMoreApps -> {
                    AppInfoUtil.moreApps(this)
                }
                R.id.llContactUs -> {
                    AppInfoUtil.contactUs(this)
                }
                R.id.llAboutUs -> {
                    AboutDialogFragment().show(supportFragmentManager, AboutDialogFragment::class.java.name)
                }
                R.id.llSettings -> {
                    startActivityWithDefaultAnimations(SettingsActivity.launchActivity(this))
                }
                R.id.llClearCache -> {
                    FileUtils.clearCache(this)
                }
                R.id.llPrivacyPolicy -> {
                    startActivityWithDefaultAnimations(PrivacyPolicyActivity.launchActivity(this))
                }
            }
        }.also { it.autoDispose() }
        mainMenuBSFragment.show(supportFragmentManager, MainMenuBSFragment::class.java.name)
    }

    private fun checkStoragePermission() {
        val rxPermissions = RxPermissions(this)
        // requestEachCombined merges both storage permissions into one result. It is granted only
        // if both are granted, and it offers a rationale if either may still be asked for. The
        // last branch covers a permanent denial, which only system settings can undo.
        rxPermissions
            .requestEachCombined(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe { permission ->
                if (permission.granted) {
                    addCollectionNameDialog(this)
                } else if (permission.shouldShowRequestPermissionRationale) {
                    Toast.makeText(
                        this, getString(R.string.msg_please_allow_storage_permission),
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        this, getString(R.string.msg_allow_storage_permission_from_settings),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }.also { it.autoDispose() }
    }

    private fun addCollectionNameDialog(context: Context) {
        // The same sheet is used for renaming; here it starts with an empty name, so whatever the
        // user types becomes the new collection.
        EditCollectionNameBSFragment("").apply {
            selectionClicks.subscribeAndObserveOnMainThread { newName ->
                this@CollectionListActivity.hideKeyboard()
                // A name that already exists under the collection root is rejected with a toast
                // that starts with the name, for example "Nature " followed by the message.
                // Otherwise the list reloads only if getSelectedCollectionDir then reports the
                // folder as existing, and an error toast is shown if it does not.
                if (File(FileUtils.getCollectionRootDir(context), newName).exists().not()) {
                    if (FileUtils.getSelectedCollectionDir(context, newName).exists()) {
                        loadCollectionList(context)
                    } else {
                        Toast.makeText(
                            this@CollectionListActivity,
                            this@CollectionListActivity.getString(R.string.msg_error_in_creating_collection),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@CollectionListActivity,
                        newName + " " + this@CollectionListActivity.getString(R.string.msg_collection_already_exists),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }.show(supportFragmentManager, EditCollectionNameBSFragment::class.java.name)
    }

    override fun onAutoWallpaperCollectionAdapterItemClick(view: View, adapterPosition: Int, isLongPress: Boolean) {
        // adapterPosition must come from the adapter built on collectionModelArrayList, so the two
        // are always replaced together in loadCollectionList.
        val collectionModel: CollectionModel = collectionModelArrayList[adapterPosition]
        val collectionFile: File = collectionModel.collectionFile
        // A short tap opens the wallpapers of the collection, and a long press opens a menu to
        // select it, rename it or delete it.
        if (isLongPress) {
            CollectionMenuBSFragment().apply {
                selectionClicks.subscribeAndObserveOnMainThread {
                    this.dismissBottomSheet()
                    when (it) {
                        R.id.llSetAsWallpaper -> {
                            // The folder name is stored as the current auto-wallpaper collection
                            // and the grid reloads after the toast.
                            PreferenceUtils.setCurrentCollectionNameToPref(collectionFile.name)
                            Toast.makeText(
                                this@CollectionListActivity,
                                this@CollectionListActivity.getString(R.string.msg_changed_collection_for_auto_wallpaper),
                                Toast.LENGTH_SHORT
                            ).show()
                            loadCollectionList(this@CollectionListActivity)
                        }
                        R.id.llEdit -> {
                            // The folder named exactly "Default Collection" cannot be renamed, and
                            // the check compares the folder name with case.
                            if (collectionFile.name == "Default Collection") {
                                Toast.makeText(
                                    this@CollectionListActivity,
                                    this@CollectionListActivity.getString(R.string.msg_can_not_edit_default_collection),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                val collectionName: String = collectionModel.collectionFile.name
                                editCollectionNameDialog(
                                    this@CollectionListActivity,
                                    collectionName
                                )
                            }
                        }
                        R.id.llDelete -> {
                            // Same guard as for renaming: the default collection can never be
                            // deleted from this menu.
                            if (collectionFile.name == "Default Collection") {
                                Toast.makeText(
                                    this@CollectionListActivity,
                                    this@CollectionListActivity.getString(R.string.msg_can_not_delete_default_collection),
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                showDeleteConfirmDialog(this@CollectionListActivity, collectionModel)
                            }
                        }
                    }
                }.also { it.autoDispose() }
            }.show(supportFragmentManager, CollectionMenuBSFragment::class.java.name)
        } else {
            startActivityWithDefaultAnimations(
                WallpaperListByCollectionActivity.launchActivity(
                    this,
                    collectionModel
                )
            )
        }
    }

    /**
     * Shows a confirm sheet and only removes the folder after an explicit delete choice.
     */
    private fun showDeleteConfirmDialog(context: Context, collectionModel: CollectionModel) {
        val fragment = DeleteCollectionWallpaperBSFragment.create()
        fragment.selectionClicks.subscribeAndObserveOnMainThread {
            // Any other value than ACTION_DELETE or ACTION_CANCEL leaves the sheet open.
            if (it == DeleteCollectionWallpaperBSFragment.ACTION_DELETE) {
                // The delete runs on a background thread. Afterwards the current collection is
                // reset to "Default Collection", even if the deleted one was not current, and the
                // grid reloads.
                doAsync {
                    collectionModel.collectionFile.deleteRecursively()
                    fragment.dismissBottomSheet()
                    PreferenceUtils.setCurrentCollectionNameToPref("Default Collection")
                    loadCollectionList(context)
                }
            } else if (it == DeleteCollectionWallpaperBSFragment.ACTION_CANCEL) {
                fragment.dismissBottomSheet()
            }
        }.also { it.autoDispose() }
        fragment.show(supportFragmentManager, DeleteCollectionWallpaperBSFragment.tag)
    }

    /**
     * Renames a collection by moving its folder to a new name within the collection root.
     */
    private fun editCollectionNameDialog(context: Context, collectionName: String) {
        EditCollectionNameBSFragment(collectionName).apply {
            selectionClicks.subscribeAndObserveOnMainThread { newName ->
                this@CollectionListActivity.hideKeyboard()
                val oldFile = File(FileUtils.getCollectionRootDir(context), collectionName)
                val newFile = File(FileUtils.getCollectionRootDir(context), newName)
                // Renaming is tried only if no folder with the new name exists, so entering the
                // unchanged name also gives the "already exists" toast. If renameTo returns false,
                // an error toast is shown and the preferences stay as they were.
                if (newFile.exists().not()) {
                    if (oldFile.renameTo(newFile)) {
                        // The stored selection follows the folder: if "Old" is current and is
                        // renamed to "New", the preference becomes "New". Otherwise it is left
                        // alone.
                        if (collectionName == PreferenceUtils.getCurrentCollectionNameFromPref()) {
                            PreferenceUtils.setCurrentCollectionNameToPref(newName)
                        }
                        loadCollectionList(context)
                    } else {
                        Toast.makeText(
                            this@CollectionListActivity,
                            this@CollectionListActivity.getString(R.string.msg_error_in_renaming_collection),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(
                        this@CollectionListActivity,
                        newName + " " + this@CollectionListActivity.getString(R.string.msg_collection_already_exists),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }.show(supportFragmentManager, EditCollectionNameBSFragment::class.java.name)
    }

    override fun onRefresh() {
        // The spinner is cleared right away and not when loading ends, since the load runs
        // asynchronously and reports no completion back here.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        loadCollectionList(this)
    }

    override fun onBackPressed() {
        try {
            // For example, a press at 0 ms shows the toast, a second press before 2000 ms exits,
            // and a press after that has to be repeated again.
            if (doubleTapToExit) {
                super@CollectionListActivity.onBackPressed()
            } else {
                doubleTapToExit = true
                Toast.makeText(this, getString(R.string.msg_press_back_again_to_exit), Toast.LENGTH_SHORT).show()
                Handler().postDelayed({ doubleTapToExit = false }, 2000)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Because the subscription is sticky, a refresh posted while this screen was not registered
     * still arrives on registration; removing it at once keeps it from being delivered again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventListener) {
        eventBus.removeStickyEvent(event)
        // Other EventListener types are removed from the sticky store as well, but they trigger
        // nothing here.
        if (event is RefreshCollectionEvent) {
            loadCollectionList(this)
        }
    }

    override fun onDestroy() {
        // Unregistering stops events from being delivered to a destroyed activity, which would
        // touch views that are gone.
        eventBus.unregister(this)
        super.onDestroy()
    }

    companion object {
        /**
         * Only builds the Intent, and the caller starts it.
         */
        fun launchActivity(context: Context): Intent {
            return Intent(context, CollectionListActivity::class.java)
        }
    }
}
