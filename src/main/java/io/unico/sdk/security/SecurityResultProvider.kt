/*
 * Each invocation builds a HavenAppOrigin through getDevicePackage from a new empty LinkedHashMap.
 */
package io.unico.sdk.security

internal object SecurityResultProvider : Function0<HavenInfo.HavenAppOrigin> {
    override fun invoke() = securityResult()

    private fun securityResult() = getDevicePackage(LinkedHashMap()) as HavenInfo.HavenAppOrigin
}
