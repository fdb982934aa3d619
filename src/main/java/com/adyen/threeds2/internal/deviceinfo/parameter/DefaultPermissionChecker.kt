/*
 * Reports whether the application currently holds a runtime permission, using the androidx
 * permission check against the application context.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter

import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.PermissionChecker as AndroidxPermissionChecker

/**
 * The default implementation of the [PermissionChecker]
 */
internal class DefaultPermissionChecker(private val application: Application) : PermissionChecker {

    override fun checkPermission(permission: String): Boolean {
        // Only a granted result counts as true; an app-op denial is reported as false too.
        return AndroidxPermissionChecker.checkSelfPermission(application, permission) == PackageManager.PERMISSION_GRANTED
    }
}
