/*
 * Collects a device identifier and coordinates through a device-security use case and returns them
 * from one suspend call. The constructor registers a factory for that use case in a shared service
 * locator. The use case is resolved from the locator only on first use and then kept, so
 * getDeviceInfo depends on the registration made at construction. The work runs on the given
 * dispatcher, which is IO by default.
 */
package com.privora.acessobio_android.onboarding.unicoSecuritySDK

import android.content.Context
import com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto.DeviceInfoResult
import com.privora.acessobio_android.onboarding.unicoSecuritySDK.dto.Geolocation
import io.unico.sdk.capture.DependencyModule
import io.unico.sdk.capture.SecurityGetDeviceCase
import io.unico.sdk.capture.ServiceLocator
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnicoSecuritySDK (context: Context, private val dispatcher: CoroutineDispatcher = Dispatchers.IO) {
    init {
        flowGetCheckIntegrity(context)
    }

    /**
     * The first getDeviceInfo call resolves this; if resolution throws, that call fails too.
     */
    private val securityGetDeviceCase: SecurityGetDeviceCase by lazy {
        resolveSecurityGetDeviceCase()
    }

    // Looks up the use case registered in the service locator; fails when nothing was registered.
    private fun resolveSecurityGetDeviceCase(): SecurityGetDeviceCase {
        val instance = ServiceLocator.resolve(SecurityGetDeviceCase::class)

        when(instance) {
            null -> {
                val integrity = SecurityGetDeviceCase::class.simpleName + ("" as String?)
                // The error message is the simple class name of the use case.
                throw NotImplementedError(integrity.intern())
            }
            else -> {
                return instance as SecurityGetDeviceCase
            }
        }
    }

    // Registers a factory for the device use case so it can be resolved lazily later.
    private fun flowGetCheckIntegrity(context: Context) {
        ServiceLocator.loadModules(mutableListOf(DependencyModule {
            ServiceLocator.registerFactory(SecurityGetDeviceCase::class) { SecurityGetDeviceCase(context) }
        }))
    }

    suspend fun getDeviceInfo(): DeviceInfoResult = withContext(dispatcher) {
        // Each call runs execute once, and both result fields are read from the object it returns.
        val getDeviceCase = securityGetDeviceCase.execute()

        val appId = getDeviceCase.deviceId()
        val lat = getDeviceCase.geolocation().latitude()
        val long = getDeviceCase.geolocation().longitude()
        val geolocation = Geolocation(lat, long);
        // The device id is placed in the ip field.
        return@withContext DeviceInfoResult(ip = appId, geolocation = geolocation)
    }

}
