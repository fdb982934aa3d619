package com.adyen.threeds2.internal.deviceinfo.parameter

import android.app.Application

/**
 * Reads one value from a system service; a parameter behind a permission fails without it.
 */
abstract class SystemServiceDeviceParameter<T : Any>(
    private val application: Application,
    private val serviceClass: Class<T>,
    private val permission: String?,
    private val read: (T) -> Any?
) : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult
        get() {
            if (permission != null && !DefaultPermissionChecker(application).checkPermission(permission)) {
                return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.PERMISSION_NOT_GRANTED)
            }
            val service = application.getSystemService(serviceClass)
                ?: return DeviceParameterResult.Failure(DeviceParameterResult.Failure.Reason.UNSUPPORTED_OR_DEPRECATED)
            return DeviceParameterResult.Success.StringValue(read(service)?.toString().orEmpty())
        }
}
