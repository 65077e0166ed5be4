/*
 * Shows a bottom sheet holding a text row that opens a web page in an external viewer. setupDialog
 * inflates the layout, clears the container's background, opens the sheet expanded with zero peek
 * height and attaches a callback that dismisses the fragment on collapse or hide. It then wires
 * the link row.
 */
package xyz.veldenia.xhdwallpapers.fragments

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import xyz.veldenia.xhdwallpapers.R

class AutoWallpaperNotWorkingFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val view = View.inflate(context, R.layout.dialog_bs_fragment_auto_walllpaper_not_working, null)
        dialog.setContentView(view)
        // Set background.
        context?.let {
            // The cast relies on setContentView having already placed the view inside the sheet
            // container, so this block must stay after that call.
            val parent = view.parent as View
            parent.setBackgroundColor(ContextCompat.getColor(it, R.color.colorFullTransparent))
        }
        // Set behavior callback.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).apply {
                // Zero peek height leaves the collapsed state empty, which is why collapsing is
                // handled as closing.
                state = BottomSheetBehavior.STATE_EXPANDED
                peekHeight = 0
                addBottomSheetCallback(mBottomSheetBehaviorCallback)
            }
        }
        // Handle UI related events
        initViews(view)
    }

    private fun initViews(view: View) {
        view.findViewById<AppCompatTextView>(R.id.tvDontKillMyApp).setOnClickListener {
            // Launched as an ACTION_VIEW intent, so the system picks the app that opens the fixed
            // web address; the sheet itself is not dismissed.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://dontkillmyapp.com/")))
        }
    }

    private val mBottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        // HIDDEN and COLLAPSED both dismiss, so dragging the sheet down closes the fragment
        // instead of leaving an empty strip on screen.
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN ->
                    dismiss()
                BottomSheetBehavior.STATE_COLLAPSED ->
                    dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }
    }
}
