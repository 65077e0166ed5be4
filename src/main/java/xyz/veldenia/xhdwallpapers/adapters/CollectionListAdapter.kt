/*
 * Binds a RecyclerView of saved wallpaper collections. Each row shows the collection file's name,
 * its last-modified date, a thumbnail from the first wallpaper in the collection and the wallpaper
 * count. The collection named in preferences when the adapter is built gets a visible selection
 * mark. Taps and long presses both go to one AutoWallpaperCollectionAdapterItemCallback method,
 * which receives the clicked view and the position, and isLongPress tells the two apart.
 */
package xyz.veldenia.xhdwallpapers.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.custom.RectangleImageView
import xyz.veldenia.xhdwallpapers.interfaces.AutoWallpaperCollectionAdapterItemCallback
import xyz.veldenia.xhdwallpapers.models.CollectionModel
import xyz.veldenia.xhdwallpapers.utils.DateUtils
import xyz.veldenia.xhdwallpapers.utils.PreferenceUtils

class CollectionListAdapter(
    private val context: Context,
    private val collectionModelArrayList: ArrayList<CollectionModel>,
    private val autoWallpaperCollectionAdapterItemCallback: AutoWallpaperCollectionAdapterItemCallback
) : RecyclerView.Adapter<CollectionListAdapter.AdapterVH>() {

    /**
     * This is read once when the adapter is built, so a later change to the current collection
     * shows only after a new adapter is created.
     */
    private val collectionName = PreferenceUtils.getCurrentCollectionNameFromPref()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterVH {
        return AdapterVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collection_list, parent, false)
        )
    }

    override fun getItemCount() = collectionModelArrayList.size

    override fun onBindViewHolder(holder: AdapterVH, position: Int) {
        holder.bindData(position)
    }

    inner class AdapterVH(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener,
        View.OnLongClickListener {

        init {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }

        private val tvCollectionName: AppCompatTextView = view.findViewById(R.id.tvCollectionName)
        private val tvDateTime: AppCompatTextView = view.findViewById(R.id.tvDateTime)
        private val ivCollectionName: RectangleImageView = view.findViewById(R.id.ivCollectionName)
        private val tvWallpaperCount: AppCompatTextView = view.findViewById(R.id.tvWallpaperCount)
        private val ivSelection: AppCompatImageView = view.findViewById(R.id.ivSelection)

        override fun onClick(v: View?) {
            v?.let {
                autoWallpaperCollectionAdapterItemCallback.onAutoWallpaperCollectionAdapterItemClick(
                    view = v,
                    adapterPosition = adapterPosition,
                    isLongPress = false
                )
            }
        }

        override fun onLongClick(v: View?): Boolean {
            v?.let {
                autoWallpaperCollectionAdapterItemCallback.onAutoWallpaperCollectionAdapterItemClick(
                    view = v,
                    adapterPosition,
                    isLongPress = true
                )
            }
            // Returning true consumes the long press, so the plain onClick does not also fire when
            // the finger lifts.
            return true
        }

        fun bindData(position: Int) {

            val collectionModel = collectionModelArrayList[position]
            val collectionFile = collectionModel.collectionFile
            // firstOrNull gives null for an empty collection, which selects the default-drawable
            // branch below instead of throwing.
            val autoWallpaperModel = collectionModel.autoWallpaperModelArrayList.firstOrNull()

            tvCollectionName.text = collectionFile.name
            tvDateTime.text = DateUtils.getCollectionLastModifiedDate(collectionFile.lastModified())

            try {
                if (autoWallpaperModel != null) {
                    // While the first wallpaper's file loads, the default drawable is shown as a
                    // placeholder.
                    Glide
                        .with(context)
                        .load(autoWallpaperModel.wallpaperFile)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.wallpaper_default)
                        .into(ivCollectionName)
                } else {
                    Glide
                        .with(context)
                        .load(R.drawable.wallpaper_default)
                        .centerCrop()
                        .into(ivCollectionName)
                }


                // The count is the full list size, so a collection with 12 wallpapers shows "12",
                // while the thumbnail uses only the first of them.
                tvWallpaperCount.text = collectionModel.autoWallpaperModelArrayList.size.toString()

                // The file name must match the stored name exactly. Both branches set visibility
                // because holders are recycled, and a row reused from the selected collection
                // would otherwise keep its mark.
                if (collectionFile.name == collectionName) {
                    ivSelection.visibility = View.VISIBLE
                } else {
                    ivSelection.visibility = View.GONE
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }
}
