/*
 * Two-choice bottom sheet, delete or cancel, that reports the choice rather than carrying it out.
 * Tapping either text emits ACTION_DELETE (0) or ACTION_CANCEL (1) through selectionClicks. The
 * caller decides what to do and closes the sheet with dismissBottomSheet(). As in the other
 * sheets, it opens expanded with zero peek height and dismisses itself when dragged to collapsed
 * or hidden.
 */
package xyz.veldenia.xhdwallpapers.fragments

import android.app.Dialog
import android.os.Bundle
import android.view.View

import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import xyz.veldenia.xhdwallpapers.R

class DeleteCollectionWallpaperBSFragment : BottomSheetDialogFragment() {

    /**
     * Subscribers receive only the taps made after they subscribe; nothing is replayed.
     */
    private val selectionClicksSubject: PublishSubject<Int> = PublishSubject.create()
    val selectionClicks: Observable<Int> = selectionClicksSubject.hide() // Publicize subject.

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val view = View.inflate(context, R.layout.dialog_bs_fragment_delete_collection_wallpaper, null)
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
        // Set listener to the view events
        listenToViewEvents(view)
    }

    private fun listenToViewEvents(view: View) {
        view.findViewById<AppCompatTextView>(R.id.tvDelete).setOnClickListener {
            // Emits a fixed constant rather than the view id as the collection menu does, so
            // subscribers compare against ACTION_DELETE and ACTION_CANCEL.
            selectionClicksSubject.onNext(ACTION_DELETE)
        }
        view.findViewById<AppCompatTextView>(R.id.tvCancel).setOnClickListener {
            selectionClicksSubject.onNext(ACTION_CANCEL)
        }
    }

    /**
     * Dismisses on HIDDEN or COLLAPSED without emitting anything, so when the sheet is swiped away
     * subscribers receive no choice at all.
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

    /**
     * Dismisses the bottom sheet
     */
    fun dismissBottomSheet() {
        dismiss()
    }

    companion object {
        /**
         * The simple class name, usable as the tag when showing this fragment through a
         * FragmentManager.
         */
        val tag: String = DeleteCollectionWallpaperBSFragment::class.java.simpleName

        /**
         * Returns a new instance with an empty arguments Bundle already attached.
         */
        fun create(): DeleteCollectionWallpaperBSFragment {
            return DeleteCollectionWallpaperBSFragment().apply {
                arguments = Bundle()
            }
        }

        const val ACTION_DELETE = 0
        const val ACTION_CANCEL = 1
    }
}
