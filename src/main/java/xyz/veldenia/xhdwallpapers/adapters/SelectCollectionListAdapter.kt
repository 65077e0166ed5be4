/*
 * Lists wallpaper collections for the user to pick from. Each row shows the collection file's
 * name, its last-modified time formatted by DateUtils, its wallpaper count, and a cover image. The
 * cover is taken from the collection's first wallpaper, or is a default drawable when the
 * collection is empty. A row tap sends the holder position to the shared callback with the
 * long-press flag false. The adapter never changes isSelected itself; each bind just shows or
 * hides the selection mark to match it, so the host updates the model and notifies the adapter.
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
import xyz.veldenia.xhdwallpapers.custom.SquareImageView
import xyz.veldenia.xhdwallpapers.interfaces.AutoWallpaperCollectionAdapterItemCallback
import xyz.veldenia.xhdwallpapers.models.CollectionModel
import xyz.veldenia.xhdwallpapers.utils.DateUtils

class SelectCollectionListAdapter(
    private val context: Context,
    private val collectionModelArrayList: ArrayList<CollectionModel>,
    private val autoWallpaperCollectionAdapterItemCallback: AutoWallpaperCollectionAdapterItemCallback
) : RecyclerView.Adapter<SelectCollectionListAdapter.AdapterVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_select_collection_list, parent, false)
        return AdapterVH(view)
    }

    override fun getItemCount(): Int {
        return collectionModelArrayList.size
    }

    override fun onBindViewHolder(holder: AdapterVH, position: Int) {
        holder.bindData(position)
    }

    /**
     * Only the row view gets a listener and there is no long-click handling, so the callback's
     * third argument is always false from this adapter.
     */
    inner class AdapterVH(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        private val ivCollectionName: SquareImageView
        private val ivSelection: AppCompatImageView
        private val tvCollectionName: AppCompatTextView
        private val tvDateTime: AppCompatTextView
        private val tvWallpaperCount: AppCompatTextView

        init {
            ivCollectionName = view.findViewById(R.id.ivCollectionName)
            ivSelection = view.findViewById(R.id.ivSelection)
            tvCollectionName = view.findViewById(R.id.tvCollectionName)
            tvDateTime = view.findViewById(R.id.tvDateTime)
            tvWallpaperCount = view.findViewById(R.id.tvWallpaperCount)
            view.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            if (view != null) {
                autoWallpaperCollectionAdapterItemCallback.onAutoWallpaperCollectionAdapterItemClick(
                    view,
                    adapterPosition, false
                )
            }
        }

        fun bindData(position: Int) {
            val collectionModel = collectionModelArrayList[position]
            val collectionFile = collectionModel.collectionFile
            // firstOrNull returns null for an empty collection, which selects the default-image
            // branch below instead of throwing.
            val autoWallpaperModel = collectionModel.autoWallpaperModelArrayList.firstOrNull()
            // The name and date are set outside the try, so an exception here propagates out of
            // onBindViewHolder rather than being printed.
            tvCollectionName.setText(collectionFile.name)
            tvDateTime.setText(DateUtils.getCollectionLastModifiedDate(collectionFile.lastModified()))
            try {
                if (autoWallpaperModel != null) {
                    // Loads the File object directly and shows the default drawable as a
                    // placeholder until the cover has loaded.
                    Glide.with(context)
                        .load(autoWallpaperModel.wallpaperFile)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.wallpaper_default)
                        .into(ivCollectionName)
                } else {
                    // The default image also goes through Glide, so into() replaces any cover
                    // request still pending on this recycled view instead of letting it finish
                    // over the default.
                    Glide.with(context)
                        .load(R.drawable.wallpaper_default)
                        .centerCrop()
                        .into(ivCollectionName)
                }
                // Shows the list size, e.g. "3" for a collection holding three wallpapers.
                tvWallpaperCount.text = collectionModel.autoWallpaperModelArrayList.size.toString()
                // Both branches set visibility because holders are recycled between selected and
                // unselected collections.
                if (collectionModel.isSelected) {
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
