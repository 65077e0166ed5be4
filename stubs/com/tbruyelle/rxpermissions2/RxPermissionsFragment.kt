// A small stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which isn't served by any
// registry here, written from its callers.
package com.tbruyelle.rxpermissions2

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

/** Headless fragment that asks the system for permissions on behalf of RxPermissions. */
class RxPermissionsFragment : Fragment() {

    private var onResult: ((Map<String, Boolean>) -> Unit)? = null

    private val launcher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            val callback = onResult
            onResult = null
            callback?.invoke(results)
        }

    internal fun request(permissions: Array<String>, onResult: (Map<String, Boolean>) -> Unit) {
        this.onResult = onResult
        launcher.launch(permissions)
    }
}
