/*
 * A bottom sheet describing one saved wallpaper file from autoWallpaperModel, read from the file
 * system when the sheet opens.
 */
package xyz.veldenia.xhdwallpapers.fragments

import android.graphics.BitmapFactory
import android.text.format.Formatter
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.base.BaseBSFragment
import xyz.veldenia.xhdwallpapers.models.AutoWallpaperModel
import xyz.veldenia.xhdwallpapers.utils.DateUtils

/**
 * Shows the file's name, pixel size, byte size and date.
 */
class OfflineWallpaperInfoFragment(private val autoWallpaperModel: AutoWallpaperModel) :
    BaseBSFragment(R.layout.dialog_fragment_offline_wallpaper_info) {

    override fun initViews(view: View) {
        val file = autoWallpaperModel.wallpaperFile
        // inJustDecodeBounds reads only the image header into outWidth and outHeight without
        // loading pixels; if decoding fails they are set to -1.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, options)
        view.findViewById<AppCompatTextView>(R.id.tvFileName).text = file.name
        view.findViewById<AppCompatTextView>(R.id.tvResolution).text =
            getString(R.string.label_resolution_format, options.outWidth, options.outHeight)
        // formatFileSize gives a locale-formatted size such as 2.10 MB; a missing file reports 0
        // bytes.
        view.findViewById<AppCompatTextView>(R.id.tvFileSize).text = Formatter.formatFileSize(context, file.length())
        view.findViewById<AppCompatTextView>(R.id.tvDateTime).text = DateUtils.getCollectionLastModifiedDate(file.lastModified())
        view.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { dismiss() }
    }
}
