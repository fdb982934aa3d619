/*
 * Gathers one data version of device information from a fixed, ordered list of zero-argument
 * factories that share the Application given to the constructor. The list is built once per
 * instance. Each collect call runs the whole list again: it invokes every factory to get a
 * DeviceParameter and then reads that parameter's result at once. Parameters are therefore created
 * anew and read fresh on every call, and no result is cached between calls. The private wrapper
 * classes at the end adapt single DeviceParameter types to the function type the list holds, so
 * they can sit beside the other factories.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.common.PackageName
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AdbEnabled
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.UseGoogleMail
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.system.Ringtone
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.IsNetworkRoaming
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.Is6GhzBandSupported
import com.adyen.threeds2.internal.deviceinfo.parameter.wifi.PasspointFqdn

/**
 * Apart from the provider list, the only state is the Application handed to each context-dependent
 * factory, so collect may be called any number of times on one instance.
 */
internal class DeviceParametersDataVersion16(private val application: Application) {

    /**
     * Every provider of this data version. Xdpi and Ydpi come last: their identifiers decode in
     * their static initializers.
     */
    val providers: List<() -> Any?> = listOf(
        AccessibilitySpeakPasswordProvider(application),
        AddressProvider(application),
        AndroidIdProvider(application),
        AppIdFactory(application),
        AutoTimeZoneProvider(application),
        AvailableLocalesFactory(application),
        BootloaderProvider,
        BrandProvider,
        CarrierIdProvider(application),
        DataRoamingProvider(application),
        DateTimeProvider,
        DefaultInputMethodProvider(application),
        DensityProvider(application),
        DeviceParametersDataVersion16AccessibilityEnabledProvider(application),
        DeviceParametersDataVersion16AnimatorDurationScaleFactory(application),
        DeviceParametersDataVersion16DevelopmentSettingsEnabledFactory(application),
        DeviceParametersDataVersion16EndButtonBehaviourFactory(application),
        DeviceParametersDataVersion16GetSystemAvailableFeaturesFactory(application),
        DeviceParametersDataVersion16IsPreferredNetworkOffloadSupportedProvider(application),
        DeviceParametersDataVersion16IsWorldPhoneProvider(application),
        DeviceParametersDataVersion16LocationModeProvider(application),
        DeviceParametersDataVersion16NetworkCountryIsoProvider(application),
        DeviceParametersDataVersion16OsNameProvider,
        DeviceParametersDataVersion16PhoneCountProvider(application),
        DeviceParametersDataVersion16ScreenResolutionProvider(application),
        DeviceParametersDataVersion16SimCarrierIdProvider(application),
        DeviceParametersDataVersion16SocManufacturerProvider,
        DeviceParametersDataVersion16SubscriptionIdProvider(application),
        DeviceParametersDataVersion16Supported32BitAbisProvider,
        DeviceParametersDataVersion16TextAutoCapsProvider(application),
        DeviceParametersDataVersion16Time12Or24Provider(application),
        DeviceParametersDataVersion16TransitionAnimationScaleFactory(application),
        DeviceProvisionedProvider(application),
        DeviceToApRttSupportedProvider(application),
        DtmfToneTypeWhenDialingProvider(application),
        EnabledAccessibilityServicesFactory(application),
        FontScaleProvider(application),
        GeolocationOriginsProvider(application),
        GroupIdentifierLevelOneSupplier(application),
        HapticFeedbackEnabledSupplier(application),
        HardwareParameterProvider,
        HasIccCardProvider(application),
        HttpProxyProvider(application),
        IdProvider,
        InputMethodSelectorVisibilityProvider(application),
        InstalledApplicationsProvider,
        Is5GhzBandSupportedProvider(application),
        IsEnabledProvider(application),
        IsHearingAidCompatibilitySupportedProvider(application),
        IsP2pSupportedProvider(application),
        IsTdlsSupportedProvider(application),
        IsVoiceCapableSupplier(application),
        LineOneNumberProvider(application),
        LocaleProvider(application),
        ManufacturerCodeProvider(application),
        ManufacturerFactory,
        MmsUserAgentProvider(application),
        ModeRingerStreamsAffectedProvider(application),
        MultiSimProvider(application),
        MuteStreamsAffectedProvider(application),
        NetworkIdProvider(application),
        NotificationSoundProvider(application),
        PasspointProviderFriendlyNameProvider(application),
        PhoneTypeProvider(application),
        RingerParameterProvider(application),
        SafeModeProvider(application),
        ScaledDensityProvider(application),
        ScreenBrightnessModeProvider(application),
        ScreenBrightnessProvider(application),
        ScreenOffTimeoutProvider(application),
        SdkTransIdProvider,
        SdkVersionProvider,
        SecureFrpModeProvider(application),
        SecurityPatchProvider,
        SelectedTextProvider(application),
        SerialNameProvider,
        ShapeProvider(application),
        SharedLibraryNamesProvider(application),
        ShowBackdropProvider(application),
        SimCarrierIdNameProvider(application),
        SimCountryIsoProvider(application),
        SimOperatorProvider(application),
        SimStateProvider(application),
        SkipFirstUseHintsProvider(application),
        SkuProvider,
        SmsCapableProvider(application),
        SoundEffectsEnabledProvider(application),
        StayOnWhilePluggedInProvider(application),
        SysPropSettingProvider,
        TagsSupplier,
        TextAutoReplaceSupplier(application),
        TextShowPasswordProvider(application),
        TextSizeUnitProvider(application),
        TextValueProvider(application),
        TimeProvider,
        TtsDefaultPitchSupplier(application),
        TtsDefaultRateProvider(application),
        TtsDefaultSynthProvider(application),
        TtsEnabledPluginsProvider(application),
        UsbMassStorageProvider(application),
        VibrateOnProvider(application),
        VoiceMailAlphaTagFactory(application),
        VoiceMailNumberProvider(application),
        WaitForDebuggerFactory(application),
        WifiBssidProvider(application),
        WifiEnhancedPowerReportingProvider(application),
        WifiNetworksAvailableNotificationOnProvider(application),
        `DeviceParametersDataVersion16$DeviceIdProvider`(application),
        `DeviceParametersDataVersion16$EnabledInputMethodsProvider`(application),
        `DeviceParametersDataVersion16$IpAddressProvider`(application),
        `DeviceParametersDataVersion16$NetworkPreferenceProvider`(application),
        `DeviceParametersDataVersion16$OsVersionProvider`.INSTANCE,
        `DeviceParametersDataVersion16$TypeProvider`.INSTANCE,
        RingtoneParameter(application),
        Is6GhzBandSupportedParameter(application),
        UseGoogleMailParameter(application),
        AdbEnabledParameter(application),
        IsNetworkRoamingParameter(application),
        PasspointFqdnParameter(application),
        PackageNameParameter(application),
        XdpiProvider(application),
        YdpiSupplier(application)
    )

    /**
     * The device data: each parameter's class name mapped to its value, or to the reason why the
     * device can't give it.
     */
    fun collect(): Map<String, DeviceParameterResult> = providers.associate { provider ->
        val parameter = provider() as DeviceParameter
        // The key comes from the runtime class of the parameter, not from the factory that made
        // it. For example, RingtoneParameter returns a Ringtone, so its entry is keyed "Ringtone".
        // If two parameters share a simple class name, associate keeps the later value at the
        // position of the first key. The cast throws ClassCastException if a provider returns
        // anything other than a DeviceParameter, and that ends the whole collection with no
        // partial map.
        parameter.javaClass.simpleName to parameter.get()
    }

    /**
     * Adapts Ringtone to the () -> DeviceParameter type the provider list holds. Constructing the
     * wrapper only stores the Application; no parameter exists until invoke runs.
     */
    private class RingtoneParameter(private val application: Application) : () -> DeviceParameter {
        /**
         * Delegates to createParameter, the one place where the concrete type appears. Each call
         * returns a new instance, so no parameter object is reused between collect calls.
         */
        override fun invoke(): DeviceParameter = createParameter()

        /**
         * Typed as DeviceParameter, so the cast in collect holds for this entry.
         */
        private fun createParameter(): DeviceParameter = Ringtone(application)
    }

    /**
     * Same adapter shape for the Wi-Fi 6 GHz band parameter. Creating the list entry does not
     * create the parameter; that waits for collect.
     */
    private class Is6GhzBandSupportedParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        /**
         * The map key this produces is "Is6GhzBandSupported", without the Parameter suffix of the
         * wrapper.
         */
        private fun createParameter(): DeviceParameter = Is6GhzBandSupported(application)
    }

    /**
     * Wraps the global-settings parameter UseGoogleMail, which is built from the shared
     * Application each time the list is run.
     */
    private class UseGoogleMailParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        /**
         * The key in the collected map is "UseGoogleMail", so renaming this wrapper does not
         * change the output, but renaming UseGoogleMail would.
         */
        private fun createParameter(): DeviceParameter = UseGoogleMail(application)
    }

    /**
     * Wraps the global-settings AdbEnabled parameter. Its position near the end of the list only
     * affects where its key appears in the insertion-ordered map.
     */
    private class AdbEnabledParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        /**
         * A fresh AdbEnabled per invocation, so its result is read again on every collect.
         */
        private fun createParameter(): DeviceParameter = AdbEnabled(application)
    }

    /**
     * Wraps the telephony parameter IsNetworkRoaming. Like the others, it holds no state beyond
     * the Application.
     */
    private class IsNetworkRoamingParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        /**
         * Yields the key "IsNetworkRoaming" in the collected map.
         */
        private fun createParameter(): DeviceParameter = IsNetworkRoaming(application)
    }

    /**
     * Wraps the Wi-Fi PasspointFqdn parameter. Its value or failure reason arrives through the
     * DeviceParameterResult returned by get.
     */
    private class PasspointFqdnParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        /**
         * Created lazily inside invoke, so any failure while building it surfaces during collect,
         * not during construction of this class.
         */
        private fun createParameter(): DeviceParameter = PasspointFqdn(application)
    }

    /**
     * Wraps the common PackageName parameter, the last of the private adapters. The Xdpi and Ydpi
     * factories still follow it in the list.
     */
    private class PackageNameParameter(private val application: Application) : () -> DeviceParameter {
        override fun invoke(): DeviceParameter = createParameter()

        /**
         * Built from the same Application as every other factory, and keyed "PackageName" in the
         * result map.
         */
        private fun createParameter(): DeviceParameter = PackageName(application)
    }
}
