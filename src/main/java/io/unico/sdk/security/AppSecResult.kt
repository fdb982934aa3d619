/*
 * Passes the HavenAppOrigin class and SecurityResultProvider to SecurityCallback each time
 * getViewModel is called.
 */
package io.unico.sdk.security

object AppSecResult : DeviceInfoCallback {
    override fun getViewModel() {
        SecurityCallback.getSecurityResult(HavenInfo.HavenAppOrigin::class, SecurityResultProvider)
    }
}
