/*
 * Lists the popular wallpapers through the shared paging grid, pointed at the popular endpoint.
 */
package xyz.veldenia.xhdwallpapers.fragments

import xyz.veldenia.xhdwallpapers.utils.APIUtils

class PopularWallpaperFragment : WallpaperListFragment(APIUtils.GetPopularWallpaperAPI)
