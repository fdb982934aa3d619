/*
 * Stateless singleton function that yields an SdkTransId device parameter and needs no
 * Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.SdkTransId

/**
 * Provides the [SdkTransId] device parameter.
 */
internal object SdkTransIdProvider : () -> DeviceParameter {
    override fun invoke(): DeviceParameter {
        // The object itself is shared, but each call constructs a new SdkTransId.
        return SdkTransId()
    }
}
