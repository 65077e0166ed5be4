/*
 * Lists the random wallpapers through the shared paging grid, pointed at the random endpoint.
 */
package xyz.veldenia.xhdwallpapers.fragments

import xyz.veldenia.xhdwallpapers.utils.APIUtils

class RandomWallpaperFragment : WallpaperListFragment(APIUtils.GetRandomWallpaperAPI)
