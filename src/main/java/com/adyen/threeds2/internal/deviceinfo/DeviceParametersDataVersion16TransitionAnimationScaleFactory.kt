/*
 * Holds the application and supplies a TransitionAnimationScale parameter on demand through the
 * parameterless () -> DeviceParameter function type.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.TransitionAnimationScale

/**
 * Creates a [TransitionAnimationScale] device parameter.
 */
internal class DeviceParametersDataVersion16TransitionAnimationScaleFactory(private val application: Application) : () -> DeviceParameter {

    /**
     * A new TransitionAnimationScale is created on every call, always from the application passed
     * to the constructor.
     */
    override fun invoke() = TransitionAnimationScale(application)

}
