package com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure

import android.app.Application
import android.provider.Settings
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.SettingDeviceParameter

/**
 * Reports when the input method selector shows.
 */
class InputMethodSelectorVisibility(application: Application) :
    SettingDeviceParameter(application, Settings.Secure.INPUT_METHOD_SELECTOR_VISIBILITY, Settings.Secure::getString)
