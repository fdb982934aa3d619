package com.adyen.threeds2.internal.jose.jwe;

import java.security.GeneralSecurityException;

/**
 * Makes a fresh {@link CryptoContext} for each message.
 */
public interface CryptoContextGenerator {

    CryptoContext generateCryptoContext() throws GeneralSecurityException;
}
