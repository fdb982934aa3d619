/*
 * Defers creation of the EndButtonBehaviour parameter until invoked, exposing it through the () ->
 * DeviceParameter function type with the stored application.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.EndButtonBehaviour

/**
 * Creates an [EndButtonBehaviour] device parameter.
 */
internal class DeviceParametersDataVersion16EndButtonBehaviourFactory(private val application: Application) : () -> DeviceParameter {

    /**
     * Returns a newly constructed EndButtonBehaviour on every call; nothing is cached.
     */
    override fun invoke() = EndButtonBehaviour(application)

}
