package io.unico.liveness

import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.security.LicenseSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenceCheckTest {
    @Test
    fun licenceThatPassesTheKotlinChecksIsRefusedByTheNativeCheck() {
        val source = licenceFile(listOf(context.packageName), expiresInSeconds = 86_400)

        val refusal = initRefused(source)

        assertTrue(refusal is LicenseException)
        assertEquals(OzLivenessResultCode.LICENSE_NOT_INITIALIZED, refusal.apiErrorCode)
        assertTrue(refusal.message!!, refusal.message!!.startsWith("License error. Cannot parse license at ${source.path}, invalid format ("))
        val getter = assertThrows(LicenseException::class.java) { OzLivenessSDK.licenseManager.isLogoVisible }
        assertTrue(getter.message!!.startsWith("License is not initialized (License error. Cannot parse license"))
    }

    @Test
    fun eachRefusalHasItsMessageAndTheLicenceCode() {
        val expired = initRefused(licenceFile(listOf(context.packageName), expiresInSeconds = -60))
        val otherPackage = initRefused(licenceFile(listOf("com.example.other"), expiresInSeconds = 86_400))
        val missing = initRefused(LicenseSource.LicenseFilePath(context.cacheDir.path + "/none.json"))
        val none = initRefused()

        assertTrue(expired.message!!, expired.message!!.contains("is later than license expiration date"))
        assertTrue(otherPackage.message!!, otherPackage.message!!.startsWith("License error. Bundle ${context.packageName} is not in the list allowed by license (com.example.other)"))
        assertTrue(missing.message!!, missing.message!!.endsWith("none.json not found"))
        assertEquals("App must have a license", none.message)
        listOf(expired, otherPackage, missing, none).forEach {
            assertEquals(OzLivenessResultCode.LICENSE_NOT_INITIALIZED, it.apiErrorCode)
        }
    }
}
