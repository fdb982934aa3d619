/*
 * Tells where a license is loaded from, either a file path or an integer asset id.
 */
package io.unico.liveness.sdk.security

internal sealed class LicenseSource {
    data class LicenseFilePath(val path: String) : LicenseSource()
    data class LicenseAssetId(val id: Int) : LicenseSource()
}
