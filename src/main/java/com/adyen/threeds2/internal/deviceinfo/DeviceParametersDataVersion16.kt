package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.PackageName
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AdbEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.UseGoogleMail
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.Ringtone
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsNetworkRoaming
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is6GhzBandSupported
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn

internal class DeviceParametersDataVersion16 {

    /**
     * Implements () -> DeviceParameter so it can be passed wherever a plain supplier function is
     * expected, and the parameter is only built when invoked.
     */
    private class RingtoneParameter(private val application: Application) : () -> DeviceParameter {
        /**
         * Nothing is cached, so every call builds a separate Ringtone from the stored Application.
         */
        override fun invoke(): DeviceParameter = createParameter()

        private fun createParameter(): DeviceParameter = Ringtone(application)
    }

    /**
     * Follows the same pattern as RingtoneParameter: it holds only the Application and leaves
     * construction to invoke.
     */
    private class Is6GhzBandSupportedParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        private fun createParameter(): DeviceParameter = Is6GhzBandSupported(application)
    }

    private class UseGoogleMailParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        private fun createParameter(): DeviceParameter = UseGoogleMail(application)
    }

    private class AdbEnabledParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        private fun createParameter(): DeviceParameter = AdbEnabled(application)
    }

    private class IsNetworkRoamingParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        private fun createParameter(): DeviceParameter = IsNetworkRoaming(application)
    }

    private class PasspointFqdnParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        private fun createParameter(): DeviceParameter = PasspointFqdn(application)
    }

    /**
     * Also holds the Application and builds a new PackageName on each call.
     */
    private class PackageNameParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        private fun createParameter(): DeviceParameter = PackageName(application)
    }
}
