/*
 * Singleton function object that needs no context, where each invocation returns a newly built
 * SdkVersion device parameter as Any.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.SdkVersion

internal object SdkVersionProvider : () -> Any {

    override fun invoke(): Any =
        createParameter()

    private fun createParameter(): DeviceParameter =
        SdkVersion()
}
