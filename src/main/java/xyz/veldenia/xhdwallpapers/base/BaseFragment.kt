/*
 * Fragment base with two Rx lifetimes: the disposable field is disposed in each onPause, and
 * autoDispose subscriptions last until onDestroy, whose clear() disposes them but leaves the
 * container open for new additions.
 */
package xyz.veldenia.xhdwallpapers.base

import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment: Fragment() {

    var disposable: Disposable? = null
    private val compositeDisposable = CompositeDisposable()

    override fun onPause() {
        super.onPause()
        disposable?.dispose()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    fun Disposable.autoDispose() {
        compositeDisposable.add(this)
    }

}
