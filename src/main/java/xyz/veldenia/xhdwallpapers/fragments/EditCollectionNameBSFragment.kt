/*
 * A bottom sheet with one text field: callers subscribe to selectionClicks before showing it and
 * get the edited name once per Save tap, after which the sheet closes. A PublishSubject replays
 * nothing, so a subscriber added after the tap misses it.
 */
package xyz.veldenia.xhdwallpapers.fragments

import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import xyz.veldenia.xhdwallpapers.R
import xyz.veldenia.xhdwallpapers.base.BaseBSFragment

/**
 * Asks for a collection name, starting from collectionName; Save emits the trimmed text.
 */
class EditCollectionNameBSFragment(private val collectionName: String) :
    BaseBSFragment(R.layout.dialog_bs_fragment_edit_collection_name) {

    private val selectionClicksSubject: PublishSubject<String> = PublishSubject.create()
    val selectionClicks: Observable<String> = selectionClicksSubject.hide()

    override fun initViews(view: View) {
        val etCollectionName = view.findViewById<AppCompatEditText>(R.id.etCollectionName)
        etCollectionName.setText(collectionName)
        view.findViewById<AppCompatTextView>(R.id.tvSave).setOnClickListener {
            // The trimmed text can be empty; it is emitted as is.
            selectionClicksSubject.onNext(etCollectionName.text.toString().trim())
            dismiss()
        }
    }
}
