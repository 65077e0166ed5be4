package xyz.veldenia.xhdwallpapers.models

/**
 * A category as the server sends it; categoryId is sent back to list its wallpapers.
 */
class CategoryModel(
    val categoryId: Int = 0,
    val categoryName: String = "",
    val smallImageUrl: String = "",
    val imageBackColor: String = ""
)
