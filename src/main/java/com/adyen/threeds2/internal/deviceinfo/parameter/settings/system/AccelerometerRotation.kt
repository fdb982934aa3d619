package com.adyen.threeds2.internal.deviceinfo.parameter.settings.system

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether the screen rotates with the accelerometer.
 */
class AccelerometerRotation(application: Application) :
    SettingDeviceParameter(application, Settings.System.ACCELEROMETER_ROTATION, Settings.System::getString)
