/*
 * A stateless singleton function that yields a Tags device parameter.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Tags

internal object TagsSupplier : () -> DeviceParameter {

    /**
     * No application is needed, and each call returns a new Tags instance.
     */
    override fun invoke(): DeviceParameter = Tags()
}
