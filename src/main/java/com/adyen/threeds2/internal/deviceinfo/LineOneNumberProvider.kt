/*
 * Wraps an Application so that each invocation builds a fresh LineOneNumber device parameter and
 * returns it as Any.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.LineOneNumber

internal class LineOneNumberProvider(private val application: Application) :
    () -> Any {

    override fun invoke(): Any = createParameter()

    /**
     * A new instance is made on each call, and no result is cached.
     */
    private fun createParameter(): DeviceParameter = LineOneNumber(application)
}
