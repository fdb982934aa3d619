/*
 * Singleton function object that builds a fresh Sku parameter on every call and needs no
 * application.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Sku

internal object SkuProvider : () -> DeviceParameter {

    private val parameter: DeviceParameter
        get() = Sku()

    override fun invoke(): DeviceParameter = parameter
}
