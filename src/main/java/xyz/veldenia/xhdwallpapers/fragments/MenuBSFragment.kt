/*
 * Subclasses pass a layout and the ids of its clickable rows; initViews wires each row to onClick,
 * which forwards the tapped view's id.
 */
package xyz.veldenia.xhdwallpapers.fragments

import android.view.View
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import xyz.veldenia.xhdwallpapers.base.BaseBSFragment

/**
 * A menu sheet whose rows emit their view id through selectionClicks.
 */
abstract class MenuBSFragment(layoutId: Int, private vararg val rowIds: Int) : BaseBSFragment(layoutId),
    View.OnClickListener {

    private val selectionClicksSubject: PublishSubject<Int> = PublishSubject.create()
    val selectionClicks: Observable<Int> = selectionClicksSubject.hide()

    override fun initViews(view: View) {
        // Every id must exist in the layout, or findViewById returns null and the call throws.
        rowIds.forEach { view.findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View) {
        selectionClicksSubject.onNext(v.id)
    }
}
