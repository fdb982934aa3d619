/*
 * Singleton function object that yields a DateTime parameter, whose constructor takes no input.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.DateTime

internal object DateTimeProvider : () -> DeviceParameter {

    /**
     * Builds a new DateTime on each call instead of reusing one.
     */
    override fun invoke(): DeviceParameter =
        createParameter()

    private fun createParameter(): DeviceParameter =
        DateTime()
}
