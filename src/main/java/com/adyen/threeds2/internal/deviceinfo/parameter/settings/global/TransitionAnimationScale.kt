package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the scale of transition animations.
 */
class TransitionAnimationScale(application: Application) :
    SettingDeviceParameter(application, Settings.Global.TRANSITION_ANIMATION_SCALE, Settings.Global::getString)
