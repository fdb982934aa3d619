/*
 * Singleton function object that yields a Brand parameter, which takes no Application or other
 * input.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Brand

internal object BrandProvider : () -> DeviceParameter {

    /**
     * Returns a newly built Brand on every call.
     */
    override fun invoke(): DeviceParameter =
        createParameter()

    private fun createParameter(): DeviceParameter =
        Brand()
}
