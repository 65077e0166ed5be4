/*
 * Lists the recent wallpapers through the shared paging grid, pointed at the recent endpoint.
 */
package xyz.veldenia.xhdwallpapers.fragments

import xyz.veldenia.xhdwallpapers.utils.APIUtils

class RecentWallpaperFragment : WallpaperListFragment(APIUtils.GetRecentWallpaperAPI)
