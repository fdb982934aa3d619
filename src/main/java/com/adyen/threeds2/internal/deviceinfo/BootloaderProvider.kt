package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Bootloader

/**
 * Used to provide a [DeviceParameter] for [Bootloader].
 */
internal object BootloaderProvider : () -> DeviceParameter {
    /**
     * This provider needs no application, so it is a singleton, but each call still returns a new
     * Bootloader.
     */
    override fun invoke(): DeviceParameter = Bootloader()
}
