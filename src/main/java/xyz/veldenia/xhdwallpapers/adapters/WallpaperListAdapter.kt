/*
 * Shows remote wallpapers in a list by loading each model's smallImageUrl with Glide over a
 * background colour taken from the model, which fills the row until the image appears. Clicks pass
 * only the holder position to AdapterItemCallback, and the callback resolves the item from that
 * index. Loading errors are printed, not shown, and the row is left as it was.
 */
package xyz.veldenia.xhdwallpapers.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.custom.RectangleImageView
import xyz.veldenia.xhdwallpapers.interfaces.AdapterItemCallback
import xyz.veldenia.xhdwallpapers.models.WallpaperModel

class WallpaperListAdapter(
    private val context: Context,
    private val wallpaperModelArrayList: ArrayList<WallpaperModel>,
    private val adapterItemCallback: AdapterItemCallback
) : RecyclerView.Adapter<WallpaperListAdapter.AdapterVH>() {

    override fun getItemCount(): Int {
        return wallpaperModelArrayList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_wallpaper_list, parent, false)
        return AdapterVH(view)
    }

    override fun onBindViewHolder(holder: AdapterVH, position: Int) {
        holder.bind(position)
    }

    /**
     * Reused across positions; bind resets both the background colour and the image request for
     * each new one.
     */
    inner class AdapterVH(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private var ivWallpaper: RectangleImageView

        init {
            ivWallpaper = view.findViewById(R.id.ivWallpaper)
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // adapterPosition can be RecyclerView.NO_POSITION (-1) if the item was removed before
            // the click.
            adapterItemCallback.onAdapterItemClick(adapterPosition)
        }

        fun bind(position: Int) {
            val wallpaperModel = wallpaperModelArrayList[position]
            try {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException otherwise; that throw skips the Glide request below, so
                // the row keeps its earlier image.
                ivWallpaper.setBackgroundColor(Color.parseColor(wallpaperModel.imageBackColor))
                // Loads at the source's own size instead of the view's size, shows a 0.2 scale
                // thumbnail first, caches both original and transformed data on disk, and
                // cross-fades over 500 ms.
                Glide.with(context)
                    .load(wallpaperModel.smallImageUrl)
                    .centerCrop()
                    .thumbnail(0.2F)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade(500))
                    .into(ivWallpaper)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

}
