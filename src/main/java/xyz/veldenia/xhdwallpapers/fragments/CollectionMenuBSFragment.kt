/*
 * Menu bottom sheet that reports which row was tapped instead of acting on it. All four rows share
 * the fragment as their click listener, and onClick pushes the tapped view's id into
 * selectionClicksSubject, which callers read through selectionClicks and compare against the R.id
 * values. The sheet opens expanded and dismisses itself on collapse or hide. A row tap leaves it
 * open until the caller calls dismissBottomSheet().
 */
package xyz.veldenia.xhdwallpapers.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.View

import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import xyz.veldenia.xhdwallpapers.R

class CollectionMenuBSFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * A PublishSubject delivers only the clicks that happen after a subscriber attaches; earlier
     * taps are not replayed.
     */
    private val selectionClicksSubject: PublishSubject<Int> = PublishSubject.create()
    /**
     * hide() exposes the subject as a plain Observable, so outside code cannot cast it back and
     * push its own values.
     */
    val selectionClicks: Observable<Int> = selectionClicksSubject.hide() // Publicize subject.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val view = View.inflate(context, R.layout.dialog_bs_fragment_collection_menu, null)
        dialog.setContentView(view)
        // Set background.
        context?.let {
            val parent = view.parent as View
            parent.setBackgroundColor(ContextCompat.getColor(it, R.color.colorFullTransparent))
        }
        // Set behavior callback.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
        if (bottomSheet != null) {
            BottomSheetBehavior.from(bottomSheet).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
                peekHeight = 0
                addBottomSheetCallback(mBottomSheetBehaviorCallback)
            }
        }
        // Handle UI related events
        listenToViewEvents(view)
    }

    private fun listenToViewEvents(view: View) {
        // Every row routes to onClick, so adding a row here needs only its id to be handled by the
        // subscriber.
        view.findViewById<LinearLayout>(R.id.llEdit).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.llSetAsWallpaper).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.llDelete).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.llClose).setOnClickListener(this)
    }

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

    fun dismissBottomSheet() {
        dismiss()
    }

    override fun onClick(v: View?) {
        // The emitted value is the view id, for example R.id.llDelete for the delete row; a null
        // view emits nothing.
        v?.id?.let {
            selectionClicksSubject.onNext(it)
        }
    }
}
