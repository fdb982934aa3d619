/*
 * Lets callers hold a () -> DeviceParameter and build the AnimatorDurationScale parameter only
 * when invoked, bound to the stored application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AnimatorDurationScale

/**
 * Creates an [AnimatorDurationScale] device parameter.
 */
internal class DeviceParametersDataVersion16AnimatorDurationScaleFactory(private val application: Application) : () -> DeviceParameter {

    /**
     * Each call constructs a fresh instance from the held application; nothing is cached between
     * calls.
     */
    override fun invoke() = AnimatorDurationScale(application)

}
