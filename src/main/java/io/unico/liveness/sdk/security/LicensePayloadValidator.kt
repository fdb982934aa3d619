/*
 * Checks a parsed license payload and reports every failure by throwing LicenseException. An
 * online license only needs a license key and product id and skips all other checks. An offline
 * license needs features and an expiry time. It is then checked either by an RSA signature over
 * the app's package name or by an allow-list of app ids, and finally its expiry is compared with
 * the current time.
 */
package io.unico.liveness.sdk.security

import android.content.Context
import io.unico.liveness.sdk.exceptions.LicenseException
import io.unico.liveness.sdk.logging.OzLogger
import io.unico.liveness.sdk.security.model.LicensePayload
import io.unico.liveness.sdk.utils.preparedPublicKey
import io.unico.liveness.sdk.utils.toBase64Bytes
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.time.Instant
import java.util.Date

internal class LicensePayloadValidator {

    fun validate(
        payload: LicensePayload,
        context: Context,
        licensePath: String?,
        signature: String?
    ) {
        // An online license returns right after its two field checks, skipping signature, app id
        // and expiry checks.
        if (payload.configs?.onlineLicense != null) {
            if (payload.configs?.onlineLicense?.licenseKey == null)
                throw LicenseException("License error. Cannot parse license${licensePath?.let { " at $it" } ?: ""}, invalid format (license_key)")
            if (payload.configs?.onlineLicense?.productId == null)
                throw LicenseException("License error. Cannot parse license${licensePath?.let { " at $it" } ?: ""}, invalid format (product_id)")
            return
        }

        if (payload.features == null)
            throw LicenseException("License error. Cannot parse license${licensePath?.let { " at $it" } ?: ""}, invalid format")
        if (payload.expires == null)
            throw LicenseException("License error. Cannot parse license${licensePath?.let { " at $it" } ?: ""}, invalid format")
        val publicKey = payload.configs?.masterLicenceKey
        // Both a non-empty signature and a non-empty key lead to cryptographic verification. If
        // only one is present, or the key is an empty string, the matching error is thrown. Only
        // when the signature is empty and the key is null does the app id list decide.
        if (!signature.isNullOrEmpty() && !publicKey.isNullOrEmpty()) {
            if (!verifyMasterLicence(context, publicKey, signature)) {
                throw LicenseException("The license might be compromised. Please contact us.")
            }
        } else if (!signature.isNullOrEmpty() || publicKey != null) {
            if (signature.isNullOrEmpty()) throw LicenseException("The license check failed: no signature found.")
            if (publicKey.isNullOrEmpty()) throw LicenseException("The license is invalid: no public key found. Please contact us.")
        } else if (payload.appIds?.contains(context.packageName) != true) {
            throw LicenseException("License error. Bundle ${context.packageName} is not in the list allowed by license (${payload.appIds?.joinToString()})")
        }
        val now = Instant.now().toEpochMilli()
        // The expiry is in epoch seconds, so it is scaled to milliseconds. For example, expires
        // 1000 and now 1_000_500 ms give 500 > 0 and throw; an exact match gives 0 and passes.
        val expired = now - payload.expires!!.times(1000L)
        if (expired > 0)
            throw LicenseException("License error. Current date ${Date()} is later than license expiration date ${Date(payload.expires!!.toLong() * 1000)}")
    }

    /**
     * The signature is verified over the package name bytes. This returns false only when verify
     * says no; any thrown error is logged and rethrown as LicenseException.
     */
    private fun verifyMasterLicence(context: Context, masterKey: String?, signature: String?): Boolean =
        try {
            val signatureInstance = Signature.getInstance("SHA512withRSA")
            val publicKeyPEM = masterKey.preparedPublicKey()
            val spec = X509EncodedKeySpec(publicKeyPEM.toBase64Bytes())
            signatureInstance.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec))
            signatureInstance.update(context.packageName.toByteArray())
            signatureInstance.verify(signature.toBase64Bytes())
        } catch (error: Throwable) {
            OzLogger.logError(error.message)
            throw LicenseException(
                when (error) {
                    is IllegalArgumentException, is InvalidKeySpecException -> "The license is invalid: no valid public key found. Please contact us."
                    else -> "The license might be compromised. Please contact us."
                }
            )
        }
}
