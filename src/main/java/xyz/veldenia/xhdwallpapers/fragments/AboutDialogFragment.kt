/*
 * Shows a bottom sheet built from the about layout, opened fully expanded on a transparent
 * background, that closes from its close icon or when dragged down. setupDialog inflates the
 * layout, configures the sheet's behavior, attaches the state callback and then wires the close
 * icon. A drop to the collapsed or hidden state dismisses the fragment.
 */
package xyz.veldenia.xhdwallpapers.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.View

import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import xyz.veldenia.xhdwallpapers.R

class AboutDialogFragment : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val view = View.inflate(context, R.layout.dialog_fragment_about, null)
        dialog.setContentView(view)
        // Set background.
        context?.let {
            // Must run after setContentView, which is what gives the view its parent container;
            // that container is then made transparent so only the inflated layout's background is
            // drawn.
            val parent = view.parent as View
            parent.setBackgroundColor(ContextCompat.getColor(it, R.color.colorFullTransparent))
        }
        // Set behavior callback.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).apply {
                // Opening expanded with a peek height of 0 means a collapsed sheet shows nothing,
                // which the callback below treats as a dismissal.
                state = BottomSheetBehavior.STATE_EXPANDED
                peekHeight = 0
                addBottomSheetCallback(mBottomSheetBehaviorCallback)
            }
        }
        // Handle UI related events
        listenToViewEvents(view)
    }

    private fun listenToViewEvents(view: View) {
        view.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The callback is created along with the fragment, so it already exists when setupDialog
     * attaches it; HIDDEN and COLLAPSED both end in dismiss().
     */
    private val mBottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {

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
