/*
 * Runs request through debugger, cloakingRoot and root in that order and returns the Boolean from
 * the final object; any exception turns into false.
 */
package io.unico.sdk.security

class DeviceInfoResult(
    private val root: getRoot,
    private val cloakingRoot: getCloakingRoot,
    private val debugger: debuggerDetected
) : checkAppSignature {

    override suspend fun UnicoSecuritySDK(request: tdlc2mx3): Boolean = try {
        debugger.valueOf().valueOf().let(cloakingRoot::values)

        request.UnicoSecuritySDK()?.let { cloakingRoot.valueOf(it) }

        // The object returned here must be a component6, and a failed cast also ends in false.
        root.UnicoSecuritySDK(request.valueOf(), cloakingRoot, component6::class.java).let {
            (it as component6).getViewModel()
        }
    } catch (e: Exception) {
        false
    }
}
