/*
 * Base for the app's bottom sheets: subclasses pass a layout id and implement initViews, which
 * runs once that layout is inflated and set on the dialog. The sheet opens fully expanded, and any
 * drag down that collapses or hides it dismisses the dialog.
 */
package xyz.veldenia.xhdwallpapers.base

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import xyz.veldenia.xhdwallpapers.R

/**
 * The bottom sheet of CollectionMenuBSFragment's pattern: the layout on a transparent container,
 * fully expanded, dismissed when dragged down.
 */
abstract class BaseBSFragment(private val layoutId: Int) : BottomSheetDialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is created, so it belongs in onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val view = View.inflate(context, layoutId, null)
        dialog.setContentView(view)
        (view.parent as View).setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorFullTransparent))
        (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)?.let {
            BottomSheetBehavior.from(it).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                // With no peek height a collapsed sheet shows nothing, which is why the callback
                // treats COLLAPSED the same as HIDDEN.
                peekHeight = 0
                addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(bottomSheet: View, newState: Int) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                            dismiss()
                        }
                    }

                    override fun onSlide(bottomSheet: View, slideOffset: Float) {}
                })
            }
        }
        // Runs after setContentView, so subclasses can look up their views inside view.
        initViews(view)
    }

    abstract fun initViews(view: View)

    fun dismissBottomSheet() {
        dismiss()
    }
}
