/*
 * Returns a freshly built VoiceMailAlphaTag parameter, tied to the constructor's Application, each
 * time it is invoked.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.VoiceMailAlphaTag

internal class VoiceMailAlphaTagFactory(private val application: Application) : () -> Any {

    override fun invoke(): DeviceParameter = VoiceMailAlphaTag(application)

}
