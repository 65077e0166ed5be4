// A small stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which isn't served by any
// registry here, written from its callers.
package com.tbruyelle.rxpermissions2

class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
)
