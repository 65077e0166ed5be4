/*
 * Delivers each emission to onNext on the Android main thread and returns the Disposable the
 * caller keeps to unsubscribe.
 */
package xyz.veldenia.xhdwallpapers.base.extentions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

fun <T> Observable<T>.subscribeAndObserveOnMainThread(onNext: (T) -> Unit): Disposable =
    observeOn(AndroidSchedulers.mainThread()).subscribe(onNext)
