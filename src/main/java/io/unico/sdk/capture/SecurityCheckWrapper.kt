/*
 * Adapts a SecurityProvider to several narrow read interfaces plus one writer. Each device-check
 * property calls provider.deviceChecks() on every read, and the wrapper itself stores no result.
 * The stored-value members go through provider.secureStore() or provider.fetchValue().
 */
package io.unico.sdk.capture

class SecurityCheckWrapper(
    private val provider: SecurityProvider
) : DeviceInfoSource,
    SecurityStatusSource,
    IntegrityStatusSource,
    EnvironmentStatusSource,
    InstallStatusSource,
    RuntimeStatusSource,
    TamperStatusSource,
    SecureValueSource,
    SecureValueStore {

    override val isDeviceRooted: Boolean
        get() = provider.deviceChecks().isDeviceRooted()

    override val isPossibleHook: Boolean
        get() = provider.deviceChecks().possibleHookCheck()

    override val isAppFromPlayStore: Boolean
        get() = provider.deviceChecks().isAppFromPlayStore()

    override val checkPotentialRootApps: Boolean
        get() = provider.deviceChecks().checkPotentialRootApps()

    override val isSimulator: Boolean
        get() = provider.deviceChecks().isSimulator()

    override val isDebuggerDetected: Boolean
        get() = provider.deviceChecks().debuggerDetected()

    /**
     * Any Exception from the store yields an empty string instead of propagating.
     */
    override val secureValue: String
        get() = try {
            val value: String = provider.secureStore().readSecureValue()
            value
        } catch (e: Exception) {
            ""
        }

    /**
     * A thrown Exception and an empty string both become null, so callers handle a single absent
     * case.
     */
    override val secureValueOrNull: String?
        get() = (try {
            provider.secureStore().readStoredValue()
        } catch (e: Exception) {
            null
        })?.ifEmpty { null }

    /**
     * Unlike the readers, writes are not wrapped, so store failures reach the caller.
     */
    override fun setSecureValue(value: String?) {
        provider.secureStore().writeStoredValue(value)
    }

    /**
     * Applies the same null handling as secureValueOrNull to the provider's suspending fetch.
     */
    override suspend fun getSecureValueAsync(): String? {
        return (try {
            provider.fetchValue()
        } catch (e: Exception) {
            null
        })?.ifEmpty { null }
    }
}
