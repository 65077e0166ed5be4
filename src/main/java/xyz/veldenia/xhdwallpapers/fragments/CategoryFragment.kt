/*
 * Reuses WallpaperListFragment's paging first for the category grid and then, after a tap, for
 * that category's wallpapers: the tapped id goes into categoryId, which the next wallpaper
 * requests send, and showWallpapers replaces the category grid.
 */
package xyz.veldenia.xhdwallpapers.fragments

import xyz.veldenia.xhdwallpapers.adapters.CategoryListAdapter
import xyz.veldenia.xhdwallpapers.constants.BaseConstants
import xyz.veldenia.xhdwallpapers.interfaces.AdapterItemCallback
import xyz.veldenia.xhdwallpapers.models.CategoryModel
import xyz.veldenia.xhdwallpapers.utils.APIUtils

/**
 * The categories; a tap lists that category's wallpapers.
 */
class CategoryFragment : WallpaperListFragment(APIUtils.GetWallpaperByCategoryAPI) {

    private val categoryModelArrayList = ArrayList<CategoryModel>()

    override fun showList() {
        // Clearing first lets a repeated showList start again from page one without old rows.
        categoryModelArrayList.clear()
        val adapter = CategoryListAdapter(requireContext(), categoryModelArrayList, object : AdapterItemCallback {
            override fun onAdapterItemClick(position: Int) {
                categoryId = categoryModelArrayList[position].categoryId
                showWallpapers()
            }
        })
        showPages(categoryModelArrayList, adapter, BaseConstants.CategoryGridCount) { viewModel.getCategoriesAPI(it) }
    }
}
