/*
 * Supplies MenuBSFragment with the wallpaper menu's sheet layout and its four row ids.
 */
package xyz.veldenia.xhdwallpapers.fragments

import xyz.veldenia.xhdwallpapers.R

class WallpaperMenuBSFragment : MenuBSFragment(
    R.layout.dialog_bs_fragment_wallpaper_menu,
    R.id.llDownload, R.id.llSetWallpaper, R.id.llScrollable, R.id.llInfo
)
