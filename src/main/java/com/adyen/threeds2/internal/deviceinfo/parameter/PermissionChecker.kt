package com.adyen.threeds2.internal.deviceinfo.parameter

/**
 * Tells whether the app holds a permission, so that a parameter behind one can be read.
 */
internal interface PermissionChecker {
    fun checkPermission(permission: String): Boolean
}
