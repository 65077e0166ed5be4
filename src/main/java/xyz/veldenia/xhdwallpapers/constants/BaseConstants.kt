/*
 * Shared constants: a log tag, the config key and tab names, grid column counts, and Play Store
 * link prefixes.
 */
package xyz.veldenia.xhdwallpapers.constants

object BaseConstants {

    const val LogTag = "<><>"

    // Tabs Config
    const val KeyAppConfig = "AppConfig"
    const val TabRandom = "Random"
    const val TabRecent = "Recent"
    const val TabPopular = "Popular"
    const val TabCategory = "Category"

    const val CategoryGridCount = 2
    const val WallpaperGridCount = 3

    const val PlayStoreAppUrl = "https://play.google.com/store/apps/details?id"
    /**
     * The package name is appended directly after the trailing "=".
     */
    const val PlayStoreMarketUrl = "market://details?id="

}
