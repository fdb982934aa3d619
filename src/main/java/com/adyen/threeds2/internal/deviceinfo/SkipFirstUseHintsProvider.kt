/*
 * Defers building a SkipFirstUseHints secure-settings parameter until invoked, passing it the
 * stored Application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.SkipFirstUseHints

internal class SkipFirstUseHintsProvider(
    private val application: Application
) : () -> DeviceParameter {

    /**
     * Each invoke runs SkipFirstUseHints again instead of reusing an earlier result.
     */
    override fun invoke(): DeviceParameter = SkipFirstUseHints(application)
}
