package com.adyen.threeds2.internal.deviceinfo.parameter.settings.global

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports whether the debug app waits for a debugger.
 */
class WaitForDebugger(application: Application) :
    SettingDeviceParameter(application, Settings.Global.WAIT_FOR_DEBUGGER, Settings.Global::getString)
