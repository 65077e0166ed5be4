/*
 * Base activity that locks portrait orientation and manages two Rx subscription lifetimes: the
 * single disposable field is disposed on every pause, while anything passed to autoDispose is
 * collected and cleared on destroy.
 */
package xyz.veldenia.xhdwallpapers.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    var disposable: Disposable? = null
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onPause() {
        super.onPause()
        disposable?.dispose()
    }

    override fun onDestroy() {
        compositeDisposable.clear();
        super.onDestroy()
    }

    /**
     * Use it inside a subclass, for example subscribe { }.autoDispose(), where this class is the
     * receiver.
     */
    fun Disposable.autoDispose() {
        compositeDisposable.add(this)
    }

}
