/*
 * Bundles one public JSON Web Key with a list of X.509 root certificates as one result value.
 */
package com.adyen.threeds2.internal.result

import com.adyen.threeds2.internal.jose.jwk.JsonWebKey
import java.security.cert.X509Certificate

/**
 * As a data class, equality compares the key and the certificate list element by element.
 */
internal data class DirectoryServerKeysResult(
    val publicKey: JsonWebKey,
    val rootCertificates: List<X509Certificate>
)
