/*
 * Hosts a paged grid for subclasses to fill: onViewCreated gets the activity-scoped MainViewModel,
 * adds a scroll listener that calls loadNextPage at the list's end, then calls showList. showPages
 * installs the adapter and replaces loadNextPage with a closure holding that list's page number
 * and flags, so calling it again restarts paging for the new list. Each page is requested with the
 * stored Android id, the skip-duplicate setting and categoryId.
 */
package xyz.veldenia.xhdwallpapers.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.adapters.WallpaperListAdapter
import xyz.veldenia.xhdwallpapers.apis.APIHelper
import xyz.veldenia.xhdwallpapers.apis.MainViewModel
import xyz.veldenia.xhdwallpapers.apis.RetrofitBuilder
import xyz.veldenia.xhdwallpapers.apis.ViewModelFactory
import xyz.veldenia.xhdwallpapers.base.BaseFragment
import xyz.veldenia.xhdwallpapers.constants.APIConstants
import xyz.veldenia.xhdwallpapers.constants.ActionConstants
import xyz.veldenia.xhdwallpapers.constants.BaseConstants
import xyz.veldenia.xhdwallpapers.interfaces.AdapterItemCallback
import xyz.veldenia.xhdwallpapers.models.WallpaperModel
import xyz.veldenia.xhdwallpapers.utils.BaseUtils
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

/**
 * A grid of the server's wallpapers from the endpoint api, loaded page by page as the list reaches
 * its end. A tap offers the three ActionConstants actions.
 */
open class WallpaperListFragment(private val api: String) : BaseFragment(), AdapterItemCallback {

    lateinit var viewModel: MainViewModel
    lateinit var rvWallpaperList: RecyclerView
    val wallpaperModelArrayList = ArrayList<WallpaperModel>()
    /**
     * Sent with every page request; stays 0 unless a subclass sets it, as CategoryFragment does on
     * a tap.
     */
    var categoryId = 0
    /**
     * Replaced by each showPages call; does nothing until the first one.
     */
    private var loadNextPage: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wallpaper_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so sibling fragments share one MainViewModel; the factory built
        // here is used only when none exists yet.
        viewModel = ViewModelProvider(
            requireActivity(),
            ViewModelFactory(APIHelper(RetrofitBuilder.getApiService(requireContext())))
        ).get(MainViewModel::class.java)
        rvWallpaperList = view.findViewById(R.id.rvWallpaperList)
        rvWallpaperList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                // Fires on every scroll event while the last row is visible; the isLoading and
                // isLastPage flags in showPages make the repeats do nothing.
                if (layoutManager.findLastVisibleItemPosition() >= layoutManager.itemCount - 1) {
                    loadNextPage()
                }
            }
        })
        showList()
    }

    open fun showList() {
        showWallpapers()
    }

    fun showWallpapers() {
        wallpaperModelArrayList.clear()
        showPages(
            wallpaperModelArrayList,
            WallpaperListAdapter(requireContext(), wallpaperModelArrayList, this),
            BaseConstants.WallpaperGridCount
        ) { viewModel.getWallpapersAPI(api, it) }
    }

    /**
     * Shows list in a grid and fills it from request, one PageNo after the other, until a page
     * comes back empty. A failed page is asked for again at the next scroll.
     */
    fun <T> showPages(
        list: ArrayList<T>, adapter: RecyclerView.Adapter<*>, gridCount: Int,
        request: (HashMap<String, Any>) -> LiveData<ArrayList<T>?>
    ) {
        var pageNo = 0
        var isLoading = false
        var isLastPage = false
        rvWallpaperList.layoutManager = GridLayoutManager(context, gridCount)
        rvWallpaperList.adapter = adapter
        loadNextPage = {
            if (!isLoading && !isLastPage) {
                isLoading = true
                val params = hashMapOf<String, Any>(
                    APIConstants.UserId to 0,
                    APIConstants.AndroidId to PreferenceUtils.getAndroidIdFromPref(requireContext()),
                    APIConstants.PageNo to pageNo + 1,
                    APIConstants.IsSkipDuplicate to PreferenceUtils.getIsSkipDuplicateFromPref(),
                    APIConstants.CategoryId to categoryId
                )
                // Each page gets its own LiveData, observed until the view is destroyed; a null
                // result only clears isLoading and leaves pageNo unchanged, so the next scroll
                // asks for the same page.
                request(params).observe(viewLifecycleOwner) { page ->
                    isLoading = false
                    if (page != null) {
                        pageNo++
                        isLastPage = page.isEmpty()
                        list.addAll(page)
                        // After two pages of 20, a third of 20 calls notifyItemRangeInserted(40,
                        // 20) for rows 40 to 59; an empty page sets isLastPage and inserts
                        // nothing.
                        adapter.notifyItemRangeInserted(list.size - page.size, page.size)
                    }
                }
            }
        }
        // The first page loads at once instead of waiting for a scroll.
        loadNextPage()
    }

    override fun onAdapterItemClick(position: Int) {
        // The order must match the wallpaper_actions array, since which indexes both.
        val actionTypes = intArrayOf(
            ActionConstants.ActionAddToCollection, ActionConstants.ActionDownload, ActionConstants.ActionSetAs
        )
        AlertDialog.Builder(requireActivity())
            .setItems(R.array.wallpaper_actions) { _, which ->
                BaseUtils.startWallpaperDownload(requireActivity(), wallpaperModelArrayList[position], actionTypes[which])
            }
            .show()
    }
}
