/*
 * Acts as a shared, argument-free factory that builds a SecurityPatch parameter without needing an
 * Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.version.SecurityPatch

/**
 * Used to provide a [DeviceParameter] for [SecurityPatch].
 */
internal object SecurityPatchProvider : () -> DeviceParameter {
    /**
     * Each call returns a new instance; nothing is cached.
     */
    override fun invoke(): DeviceParameter = SecurityPatch()
}
