/*
 * Shows the wallpapers of one offline collection in a grid and lets the user add photos from the
 * device or delete selected ones. The collection arrives as a serializable intent extra. A fresh
 * copy is then looked up through FileUtils on a background thread, and its list goes to a new
 * OfflineWallpaperListAdapter on the UI thread. Picked photos are turned into real paths by
 * HandlePathOz, then copied into the collection directory by LoadPhotos. Delete mode is a flag
 * baked into each adapter, so every mode change rebuilds the adapter. Changes post a sticky
 * RefreshCollectionEvent, and sticky events received here trigger a reload or a scroll.
 */
package xyz.veldenia.xhdwallpapers.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import br.com.onimur.handlepathoz.HandlePathOz
import br.com.onimur.handlepathoz.HandlePathOzListener
import br.com.onimur.handlepathoz.model.PathOz
import br.com.onimur.handlepathoz.utils.extension.listUri

import java.io.File

import android.widget.TextView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.adapters.OfflineWallpaperListAdapter
import xyz.veldenia.xhdwallpapers.base.AppController
import xyz.veldenia.xhdwallpapers.base.BaseActivity
import xyz.veldenia.xhdwallpapers.base.extentions.startActivityWithDefaultAnimations
import xyz.veldenia.xhdwallpapers.base.extentions.subscribeAndObserveOnMainThread
import xyz.veldenia.xhdwallpapers.constants.BaseConstants
import xyz.veldenia.xhdwallpapers.constants.RequestConstants
import xyz.veldenia.xhdwallpapers.custom.CustomProgressDialog
import xyz.veldenia.xhdwallpapers.custom.DialogWithProgressbar
import xyz.veldenia.xhdwallpapers.events.EventListener
import xyz.veldenia.xhdwallpapers.events.RefreshCollectionEvent
import xyz.veldenia.xhdwallpapers.events.RefreshWallpaperListByCollectionEvent
import xyz.veldenia.xhdwallpapers.events.ScrollWallpaperListByCollectionEvent
import xyz.veldenia.xhdwallpapers.fragments.DeleteCollectionWallpaperBSFragment
import xyz.veldenia.xhdwallpapers.interfaces.AutoWallpaperCollectionAdapterItemCallback
import xyz.veldenia.xhdwallpapers.models.AutoWallpaperModel
import xyz.veldenia.xhdwallpapers.models.CollectionModel
import xyz.veldenia.xhdwallpapers.utils.FileUtils
import xyz.veldenia.xhdwallpapers.utils.NetworkUtils

class WallpaperListByCollectionActivity : BaseActivity(),
        View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener,
        AutoWallpaperCollectionAdapterItemCallback {

    private lateinit var layoutManager: GridLayoutManager
    private lateinit var dialogWithProgressbar: DialogWithProgressbar
    private lateinit var handlePathOz: HandlePathOz
    private val eventBus = EventBus.getDefault()

    /**
     * Starts as the model from the intent and is replaced by the matching collection read from
     * disk. It is lateinit, so any read before loadDataFromIntent assigns it throws.
     */
    lateinit var collectionModel: CollectionModel
    lateinit var offlineWallpaperListAdapter: OfflineWallpaperListAdapter

    /**
     * These getters call findViewById on every access; nothing is cached.
     */
    private val rvWallpaperList: RecyclerView get() = findViewById(R.id.rvWallpaperList)
    private val swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
    private val tvCollectionName: TextView get() = findViewById(R.id.tvCollectionName)
    private val ivBack: View get() = findViewById(R.id.ivBack)
    private val ivDelete: View get() = findViewById(R.id.ivDelete)
    private val ivDone: View get() = findViewById(R.id.ivDone)
    private val ivCollection: View get() = findViewById(R.id.ivCollection)
    private val llNoData: View get() = findViewById(R.id.llNoData)
    private val fabAdd: FloatingActionButton get() = findViewById(R.id.fabAdd)
    private val fabClear: FloatingActionButton get() = findViewById(R.id.fabClear)

    /**
     * The adapter receives this value when it is constructed, so flipping it alone does not change
     * the grid; setWallpaperAdapter must rebuild the adapter.
     */
    var isDeleteModeOn = false
    /**
     * Shared by reference with the current adapter. Every mutation here must be followed by a
     * notify call or an adapter rebuild.
     */
    var wallpaperModelArrayList = ArrayList<AutoWallpaperModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_wallpaper_list_by_collection)

        initViews()
        loadDataFromIntent()
    }

    private fun initViews() {
        // Paired with unregister in onDestroy. Sticky events already posted are delivered from
        // this call.
        eventBus.register(this)

        // listener is a property initializer, so it already exists when onCreate runs this line.
        handlePathOz = HandlePathOz(this, listener)
        dialogWithProgressbar = DialogWithProgressbar(this, getString(R.string.label_preparing_with_dots))
        dialogWithProgressbar.create()
        // The grid starts empty; loadWallpaperList later swaps in the list read from disk.
        wallpaperModelArrayList = ArrayList()

        layoutManager = GridLayoutManager(this, BaseConstants.WallpaperGridCount, RecyclerView.VERTICAL, false)
        rvWallpaperList.layoutManager = layoutManager

        offlineWallpaperListAdapter = OfflineWallpaperListAdapter(this, isDeleteModeOn, wallpaperModelArrayList, this)
        rvWallpaperList.adapter = offlineWallpaperListAdapter
        rvWallpaperList.addOnScrollListener(listScroll)

        swipeRefreshLayout.setOnRefreshListener(this)

        ivBack.setOnClickListener(this)
        ivDelete.setOnClickListener(this)
        ivDone.setOnClickListener(this)
        ivCollection.setOnClickListener(this)
        fabAdd.setOnClickListener(this)
        fabClear.setOnClickListener(this)
    }

    /**
     * Finishes through onBackPressed when there is no intent or no extra. If the extra exists but
     * reads back as null, nothing is loaded and the screen stays open.
     */
    private fun loadDataFromIntent() {
        intent?.let { _intent ->
            if (_intent.hasExtra(INTENT_EXTRA_COLLECTION_MODEL)) {
                _intent.getSerializableExtra(INTENT_EXTRA_COLLECTION_MODEL)?.let {
                    collectionModel = it as CollectionModel
                    loadWallpaperList(this)
                }
            } else {
                onBackPressed()
            }
        } ?: onBackPressed()
    }

    /**
     * The title comes from the passed model at once. The background lookup matches collections by
     * directory name, and if none matches, the list and adapter keep their previous contents. On a
     * match, the list reference is replaced, so a new adapter must be created for it.
     */
    private fun loadWallpaperList(context: Context) {
        tvCollectionName.text = collectionModel.collectionFile.name
        val name = collectionModel.collectionFile.name
        doAsync {
            FileUtils.getCollectionList(context).find { it.collectionFile.name == name }?.let {
                collectionModel = it
                this@WallpaperListByCollectionActivity.runOnUiThread {
                    wallpaperModelArrayList = it.autoWallpaperModelArrayList
                    offlineWallpaperListAdapter = OfflineWallpaperListAdapter(context, isDeleteModeOn, wallpaperModelArrayList, this@WallpaperListByCollectionActivity)
                    rvWallpaperList.adapter = offlineWallpaperListAdapter
                }
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The pick result is handled in onActivityResult under RC_PICK_PHOTO.
            R.id.fabAdd -> FileUtils.selectPhotos(this)
            R.id.fabClear -> hideDeleteMode()
            R.id.ivBack -> onBackPressed()
            R.id.ivCollection -> {
                if (NetworkUtils.isConnectedToInternet(this)) {
                    startActivityWithDefaultAnimations(OnlineWallpapersActivity.launchActivity(this))
                } else {
                    Toast.makeText(this, getString(R.string.msg_no_internet), Toast.LENGTH_SHORT).show()
                }
            }
            R.id.ivDelete -> showDeleteMode()
            R.id.ivDone -> showDeleteConfirmDialog()
        }
    }

    /**
     * A long press only enters delete mode, and entering clears every selection, so the pressed
     * item ends up unselected. A tap on ivCheck toggles selection in either mode. Any other tap
     * toggles in delete mode; otherwise it opens the full-screen viewer, so tapping position 3 in
     * normal mode opens the viewer at index 3.
     */
    override fun onAutoWallpaperCollectionAdapterItemClick(view: View, adapterPosition: Int, isLongPress: Boolean) {
        if (isLongPress) {
            if (!isDeleteModeOn) {
                showDeleteMode()
            }
        } else {
            if (view.id == R.id.ivCheck) {
                wallpaperModelArrayList[adapterPosition].isSelected = !wallpaperModelArrayList[adapterPosition].isSelected
                offlineWallpaperListAdapter.notifyItemChanged(adapterPosition)
            } else {
                if (isDeleteModeOn) {
                    wallpaperModelArrayList[adapterPosition].isSelected = !wallpaperModelArrayList[adapterPosition].isSelected
                    offlineWallpaperListAdapter.notifyItemChanged(adapterPosition)
                } else {
                    // The full-screen viewer reads the list from AppController, so adapterPosition
                    // indexes into this exact list.
                    AppController.autoWallpaperModelArrayList = wallpaperModelArrayList
                    startActivityWithDefaultAnimations(OfflineWallpaperFullActivity.launchActivity(this, adapterPosition))
                }
            }
        }
    }

    /**
     * A delete runs file removal on a background thread, then updates the list and UI on the main
     * thread.
     */
    private fun showDeleteConfirmDialog() {
        val fragment = DeleteCollectionWallpaperBSFragment.create()
        fragment.selectionClicks.subscribeAndObserveOnMainThread {
            when (it) {
                DeleteCollectionWallpaperBSFragment.ACTION_DELETE -> {
                    doAsync {
                        // Reads the isSelected flags, so it must run before hideDeleteMode resets
                        // them.
                        wallpaperModelArrayList.filter { model -> model.isSelected }.forEach { model -> model.wallpaperFile.delete() }
                        this@WallpaperListByCollectionActivity.runOnUiThread {
                            // Must come before hideDeleteMode: setWallpaperAdapter clears every
                            // isSelected flag, and after that removeAll would match nothing.
                            wallpaperModelArrayList.removeAll { model -> model.isSelected }
                            fragment.dismissBottomSheet()
                            hideDeleteMode()
                            hideShowNoDataContent()
                            // Sticky, so a collection screen that registers later still receives
                            // the refresh.
                            EventBus.getDefault().postSticky(RefreshCollectionEvent())
                        }
                    }

                }
                DeleteCollectionWallpaperBSFragment.ACTION_CANCEL -> {
                    // Cancelling also clears all selections through hideDeleteMode.
                    fragment.dismissBottomSheet()
                    hideDeleteMode()
                }
            }
        }.autoDispose()
        fragment.show(supportFragmentManager, DeleteCollectionWallpaperBSFragment.tag)
    }

    private fun showDeleteMode() {
        isDeleteModeOn = true
        ivDelete.visibility = View.GONE
        ivDone.visibility = View.VISIBLE
        // Hiding fabAdd and showing fabClear swaps the floating action for the mode.
        fabAdd.hide()
        fabClear.show()
        setWallpaperAdapter()
    }

    fun hideDeleteMode() {
        isDeleteModeOn = false
        ivDelete.visibility = View.VISIBLE
        ivDone.visibility = View.GONE
        fabAdd.show()
        fabClear.hide()
        setWallpaperAdapter()
    }

    /**
     * Resets every selection, then builds a new adapter, because the mode is fixed at adapter
     * construction.
     */
    private fun setWallpaperAdapter() {
        wallpaperModelArrayList.forEach { it.isSelected = false }
        offlineWallpaperListAdapter = OfflineWallpaperListAdapter(this, isDeleteModeOn, wallpaperModelArrayList, this)
        rvWallpaperList.adapter = offlineWallpaperListAdapter
    }

    /**
     * An empty list hides the grid and shows the no-data view; any entry reverses that.
     */
    fun hideShowNoDataContent() {
        if (wallpaperModelArrayList.isNotEmpty()) {
            rvWallpaperList.visibility = View.VISIBLE
            llNoData.visibility = View.GONE
        } else {
            rvWallpaperList.visibility = View.GONE
            llNoData.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on a successful photo pick that carries data; listUri collects the picked URIs
        // for HandlePathOz.
        if (requestCode == RequestConstants.RC_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            handlePathOz.getListRealPath(data.listUri)
            // The guard avoids a second show if a previous conversion left the dialog open.
            if (!dialogWithProgressbar.isShowing) {
                dialogWithProgressbar.show()
            }
        }
    }

    /**
     * Receives the real paths for a multi-URI request. The progress dialog is closed whether or
     * not an error occurred.
     */
    private val listener = object : HandlePathOzListener.MultipleUri {

        override fun onRequestHandlePathOz(listPathOz: List<PathOz>, tr: Throwable?) {
            if (dialogWithProgressbar.isShowing) {
                dialogWithProgressbar.dismiss()
            }

            if (tr != null) {
                // Falls back to a generic message when the throwable has none.
                Toast.makeText(this@WallpaperListByCollectionActivity, tr.message
                        ?: getString(R.string.msg_something_went_wrong), Toast.LENGTH_LONG).show()
            } else {
                LoadPhotos(this@WallpaperListByCollectionActivity, listPathOz).execute()
            }

        }
    }

    // Copies the picked photos into the collection directory and adds the new ones to the list
    inner class LoadPhotos(private val context: Context, private val listPathOz: List<PathOz>) : AsyncTask<Void, Int, Void>() {
        /**
         * Nullable because it exists only after onPreExecute has shown it on the UI thread.
         */
        private var progressDialog: ProgressDialog? = null

        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog = CustomProgressDialog.showProgressHorizontal(context, resources.getString(R.string.label_copying_to_secure_directory))
            progressDialog?.progress = 0
        }

        override fun onProgressUpdate(vararg progress: Int?) {
            super.onProgressUpdate(*progress)
            progressDialog?.progress = progress[0] ?: 0
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // Percent per file, e.g. 4 files give 25f, so indices 0 to 3 publish 25, 50, 75 and
            // 100. Each value is published before that file's copy, so the bar reads 100 while the
            // last copy is still running. With an empty list the division yields Infinity, but the
            // loop runs zero times and nothing is published.
            val progressStep = 100 / listPathOz.size.toFloat()
            listPathOz.forEachIndexed { index, _ ->
                publishProgress(progressStep.times((index + 1)).toInt())
                val path = listPathOz[index].path
                val selectedCollectionDir = FileUtils.getSelectedCollectionDir(context, collectionModel.collectionFile.name)
                // The target path is the collection directory plus the source file's name. Two
                // sources with the same name from different folders therefore map to one target
                // and one list entry.
                val fileName = File(selectedCollectionDir, File(path).name).path
                FileUtils.copyFile(File(path), File(selectedCollectionDir, File(path).name))
                // These posts reach the main thread queue before onPostExecute, so the sort below
                // sees every added entry.
                if (fileName.isNotEmpty()) runOnUiThread {
                    // A file whose target path is already in the list is not added again, so
                    // picking the same photo twice leaves one entry. The adapter's list is changed
                    // on the UI thread only.
                    wallpaperModelArrayList.find { it.wallpaperFile.path == fileName } ?: wallpaperModelArrayList.add(AutoWallpaperModel().apply {
                        wallpaperFile = File(fileName)
                        isSelected = false
                    })
                }
            }
            return null
        }

        /**
         * Runs on the UI thread after all copies have finished.
         */
        override fun onPostExecute(result: Void?) {
            super.onPostExecute(result)
            CustomProgressDialog.hideProgress(progressDialog)
            // The list is ordered by file name, descending, so new files are placed among the
            // existing ones rather than appended.
            if (wallpaperModelArrayList.size > 1) {
                wallpaperModelArrayList.sortByDescending { it.wallpaperFile.name }
            }
            offlineWallpaperListAdapter.notifyDataSetChanged()
            hideShowNoDataContent()
            // Lets other screens showing collections reload their counts.
            EventBus.getDefault().postSticky(RefreshCollectionEvent())
        }
    }

    /**
     * Handles sticky events on the main thread, including those posted while this screen was not
     * registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: EventListener) {
        // Removing the sticky copy keeps it from being delivered again to a later registration.
        eventBus.removeStickyEvent(event)
        when (event) {
            is RefreshWallpaperListByCollectionEvent -> loadWallpaperList(this)
            is ScrollWallpaperListByCollectionEvent -> {
                offlineWallpaperListAdapter.notifyDataSetChanged()
                // Scrolls to event.itemPos after a full rebind, using a fresh RecyclerView.State.
                layoutManager.smoothScrollToPosition(rvWallpaperList, RecyclerView.State(), event.itemPos)
            }
        }
    }


    private val listScroll = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            try {
                // A negative dy, scrolling toward the top, shows the add button; a positive dy
                // hides it. The isShown checks avoid restarting the animation on every scroll
                // callback.
                if (dy < 0 && !fabAdd.isShown) {
                    fabAdd.show()
                } else if (dy > 0 && fabAdd.isShown) {
                    fabAdd.hide()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onRefresh() {
        // The spinner stops at once because the reload runs asynchronously and does not report
        // back.
        swipeRefreshLayout.isRefreshing = false
        loadWallpaperList(this)
    }

    /**
     * In delete mode, back leaves the mode and clears selections instead of closing the screen.
     */
    override fun onBackPressed() {
        if (isDeleteModeOn) {
            hideDeleteMode()
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Removes files HandlePathOz cached while resolving picks before it is released.
        handlePathOz.deleteTemporaryFiles()
        handlePathOz.onDestroy()
        eventBus.unregister(this)
        super.onDestroy()
    }

    companion object {
        private const val INTENT_EXTRA_COLLECTION_MODEL = "INTENT_EXTRA_COLLECTION_MODEL"

        /**
         * Builds the only intent this screen accepts, since the extra key is private. The model is
         * stored as a Serializable extra, matching the getSerializableExtra cast in
         * loadDataFromIntent.
         */
        fun launchActivity(context: Context, collectionModel: CollectionModel): Intent {
            val intent = Intent(context, WallpaperListByCollectionActivity::class.java)
            intent.putExtra(INTENT_EXTRA_COLLECTION_MODEL, collectionModel)
            return intent
        }
    }
}
