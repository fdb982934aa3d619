package com.adyen.threeds2;

/**
 * The values that the app sends in its authentication request.
 */
public interface AuthenticationRequestParameters {

    String getDeviceData();

    String getSDKTransactionID();

    String getSDKAppID();

    String getSDKReferenceNumber();

    String getSDKEphemeralPublicKey();

    String getMessageVersion();
}
