/*
 * Singleton function object that builds a new Id device parameter on every invocation and returns
 * it as Any.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Id

internal object IdProvider : () -> Any {

    override fun invoke(): Any =
        createParameter()

    private fun createParameter(): DeviceParameter =
        Id()
}
