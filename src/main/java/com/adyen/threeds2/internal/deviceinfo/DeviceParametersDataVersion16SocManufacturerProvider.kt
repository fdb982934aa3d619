/*
 * Supplies a SocManufacturer parameter through a no-argument function that holds no state.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.SocManufacturer

/**
 * An object, because it needs no constructor input; one shared instance serves every caller.
 */
internal object DeviceParametersDataVersion16SocManufacturerProvider : () -> DeviceParameter {
    /**
     * Still creates a new SocManufacturer on each call.
     */
    override fun invoke(
    ): DeviceParameter = SocManufacturer()
}
