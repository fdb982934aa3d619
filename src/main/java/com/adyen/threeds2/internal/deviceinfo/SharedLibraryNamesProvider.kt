package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetSystemSharedLibraryNames

/**
 * Class used to provide the implementation of the [GetSystemSharedLibraryNames] parameter
 * collector.
 */
internal class SharedLibraryNamesProvider(private val application: Application) :
    () -> DeviceParameter {
    /**
     * Every invocation builds a fresh GetSystemSharedLibraryNames; the Application given at
     * construction is reused for all of them.
     */
    override fun invoke(): DeviceParameter {
        return GetSystemSharedLibraryNames(application)
    }
}
