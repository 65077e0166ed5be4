/*
 * Dialog fragment base: the disposable field ends on each pause, and subscriptions passed to
 * autoDispose last until onDestroy clears them.
 */
package xyz.veldenia.xhdwallpapers.base

import androidx.fragment.app.DialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseDialogFragment : DialogFragment() {

    var disposable: Disposable?=null
    private val compositeDisposable = CompositeDisposable()

    override fun onPause() {
        super.onPause()
        disposable?.dispose()
    }

    override fun onDestroy() {
        compositeDisposable.clear();
        super.onDestroy()
    }

    fun Disposable.autoDispose() {
        compositeDisposable.add(this)
    }

}
