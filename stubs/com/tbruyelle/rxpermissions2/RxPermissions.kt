// A small stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which isn't served by any
// registry here, written from its callers.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import io.reactivex.Observable

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Emits one Permission for all of permissions together: granted only if every one is granted,
     * and shouldShowRequestPermissionRationale if any denied one may still be asked again. The
     * system is asked only when something is missing. Subscribe on the main thread.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        Observable.create { emitter ->
            val name = permissions.joinToString(", ")
            if (permissions.all { isGranted(it) }) {
                emitter.onNext(Permission(name, true, false))
                emitter.onComplete()
                return@create
            }
            requestFragment().request(arrayOf(*permissions)) { results ->
                val denied = permissions.filter { results[it] != true }
                val showRationale = denied.any {
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
                }
                emitter.onNext(Permission(name, denied.isEmpty(), showRationale))
                emitter.onComplete()
            }
        }

    private fun isGranted(permission: String) =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    private fun requestFragment(): RxPermissionsFragment {
        val fragmentManager = activity.supportFragmentManager
        (fragmentManager.findFragmentByTag(TAG) as? RxPermissionsFragment)?.let { return it }
        val fragment = RxPermissionsFragment()
        fragmentManager.beginTransaction().add(fragment, TAG).commitNow()
        return fragment
    }

    private companion object {
        const val TAG = "RxPermissions"
    }
}
