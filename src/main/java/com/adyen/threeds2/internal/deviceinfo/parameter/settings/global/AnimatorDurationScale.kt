package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports the scale of animator durations.
 */
class AnimatorDurationScale(application: Application) :
    SettingDeviceParameter(application, Settings.Global.ANIMATOR_DURATION_SCALE, Settings.Global::getString)
