/*
 * Feeds a RecyclerView of categories. Each row shows the category's name and its small image,
 * loaded by Glide over a background color taken from the model, and taps are reported by position
 * through AdapterItemCallback. The list is read by index on every bind, so a caller that changes
 * it must notify the adapter.
 */
package xyz.veldenia.xhdwallpapers.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL

import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.custom.RectangleImageView
import xyz.veldenia.xhdwallpapers.interfaces.AdapterItemCallback
import xyz.veldenia.xhdwallpapers.models.CategoryModel

class CategoryListAdapter( // Initialize variables
    private val context: Context,
    private val categoryModelArrayList: ArrayList<CategoryModel>,
    private val adapterItemCallback: AdapterItemCallback
) :
    RecyclerView.Adapter<CategoryListAdapter.AdapterVH>() {

    override fun getItemCount() = categoryModelArrayList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterVH {
        return AdapterVH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_category_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: AdapterVH, position: Int) {
        holder.bind(position)
    }

    inner class AdapterVH(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        // Initialize views

        init {
            // This init block runs before the two view lookups below, because Kotlin runs
            // initializers in declaration order. It only uses the constructor's view, so that
            // order is harmless.
            view.setOnClickListener(this)
        }

        private val ivCategory = view.findViewById<RectangleImageView>(R.id.ivCategory)
        private val tvCategoryName = view.findViewById<AppCompatTextView>(R.id.tvCategoryName)


        override fun onClick(v: View?) {
            // adapterPosition is RecyclerView.NO_POSITION (-1) if the row is tapped while its item
            // is being removed, and that value is passed on unchecked.
            adapterItemCallback.onAdapterItemClick(adapterPosition) // Pass the clicked adapterPosition using callback interface
        }

        /**
         * Bind the views with data
         */
        fun bind(position: Int) {
            val categoryModel = categoryModelArrayList[position] // Get the datamodel from collection

            try {

                // parseColor accepts strings such as "#1A2B3C" but throws IllegalArgumentException
                // for "1A2B3C" without the hash. In that case the catch below skips the image load
                // and the name for this row.
                ivCategory.setBackgroundColor(Color.parseColor(categoryModel.imageBackColor))

                Glide.with(context)
                    .load(categoryModel.smallImageUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL) // Cache permanently
                    .thumbnail(0.2F) // Show a 20% size thumbnail first
                    .override(SIZE_ORIGINAL, SIZE_ORIGINAL) // Load the image at its original size
                    .transition(DrawableTransitionOptions.withCrossFade(500)) // Fade in animation duration
                    .into(ivCategory) // Show the image in the imageview


                tvCategoryName.text = categoryModel.categoryName
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

}
