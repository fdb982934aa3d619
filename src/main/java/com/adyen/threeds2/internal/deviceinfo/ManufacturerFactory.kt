/*
 * Produces a new Manufacturer parameter on every call; as an object it needs no Application and
 * exists once.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Manufacturer

internal object ManufacturerFactory : () -> Any {

    override fun invoke(): DeviceParameter = Manufacturer()

}
