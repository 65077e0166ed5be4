/*
 * Shows wallpapers stored as local files, loading each from its file path with Glide and
 * overlaying a checkbox only when the adapter is built in delete mode. The host supplies the list,
 * the mode flag and a callback. Taps and long presses on a row, and taps on its checkbox, all
 * reach the same callback method with the holder's current position and a flag that is true only
 * for a long press. Selection lives in each model's isSelected, which bind only reads, so the host
 * must change it and rebind the row to switch the checkbox icon.
 */
package xyz.veldenia.xhdwallpapers.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import java.io.File
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.custom.RectangleImageView
import xyz.veldenia.xhdwallpapers.interfaces.AutoWallpaperCollectionAdapterItemCallback
import xyz.veldenia.xhdwallpapers.models.AutoWallpaperModel

/**
 * isDeleteModeOn is a val, so this instance cannot change mode; showing or hiding checkboxes needs
 * another adapter instance.
 */
class OfflineWallpaperListAdapter(
    private val context: Context, private val isDeleteModeOn: Boolean,
    private val autoWallpaperModelArrayList: ArrayList<AutoWallpaperModel>,
    private val autoWallpaperCollectionAdapterItemCallback: AutoWallpaperCollectionAdapterItemCallback
) :
    RecyclerView.Adapter<OfflineWallpaperListAdapter.AdapterVH>() {
    override fun getItemCount(): Int {
        return autoWallpaperModelArrayList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_offline_wallpaper_list, parent, false)
        return AdapterVH(view)
    }

    override fun onBindViewHolder(holder: AdapterVH, position: Int) {
        holder.bind(position)
    }

    /**
     * Created by onCreateViewHolder and reused by RecyclerView across positions, so bind must
     * reset every view it touches.
     */
    inner class AdapterVH(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener,
        View.OnLongClickListener {
        var ivWallpaper: RectangleImageView
        var ivCheck: AppCompatImageView

        init {
            ivWallpaper = view.findViewById(R.id.ivWallpaper)
            ivCheck = view.findViewById(R.id.ivCheck)
            // The checkbox gets its own listener and so handles its own taps; it reports them as
            // short clicks with the checkbox as the view, which lets the callback tell them apart
            // from row taps.
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
            ivCheck.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            if (view != null) {
                autoWallpaperCollectionAdapterItemCallback.onAutoWallpaperCollectionAdapterItemClick(
                    view,
                    adapterPosition, false
                )
            }
        }

        override fun onLongClick(view: View?): Boolean {
            if (view != null) {
                autoWallpaperCollectionAdapterItemCallback.onAutoWallpaperCollectionAdapterItemClick(
                    view,
                    adapterPosition, true
                )
            }
            // Returning true consumes the long press, so Android does not also fire onClick for
            // the same gesture.
            return true
        }

        fun bind(position: Int) {
            val autoWallpaperModel = autoWallpaperModelArrayList[position]
            // Any exception from reading the model or setting up the request is only printed,
            // leaving the recycled views as an earlier bind left them.
            try {
                val wallpaperFile: File = autoWallpaperModel.wallpaperFile
                Glide.with(context)
                    .load(wallpaperFile.path)
                    .centerCrop()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .thumbnail(0.25f)
                    .into(ivWallpaper)
                // Visibility is set in both branches because a recycled holder could otherwise
                // keep a checkbox from an earlier bind.
                if (isDeleteModeOn) {
                    ivCheck.visibility = View.VISIBLE
                    if (autoWallpaperModel.isSelected) {
                        ivCheck.setImageResource(R.drawable.baseline_check_box_24)
                    } else {
                        ivCheck.setImageResource(R.drawable.baseline_check_box_outline_blank_24)
                    }
                } else {
                    ivCheck.visibility = View.GONE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

    }

}
