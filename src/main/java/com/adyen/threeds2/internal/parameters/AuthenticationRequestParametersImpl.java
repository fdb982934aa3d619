package com.adyen.threeds2.internal.parameters;

import io.unico.sdk.capture.HiddenClasses;

import com.adyen.threeds2.AuthenticationRequestParameters;
import com.adyen.threeds2.exception.InvalidInputException;
import com.adyen.threeds2.internal.error.InputError;
import com.adyen.threeds2.internal.util.Preconditions;

/**
 * {@code AuthenticationRequestParameters} implementation holding the values in private member variables.
 */
public final class AuthenticationRequestParametersImpl implements AuthenticationRequestParameters {

    // Implemented by the native library loaded below.
    public static native char C(int charRegistry, int charPosition);

    // Stands in for the obfuscator's decoder, which these sources don't hold.
    public static char blendChars(char value, char previous) {
        throw HiddenClasses.missingDecoder("blendChars");
    }

    public static char chainChar(char value, char previous) {
        throw HiddenClasses.missingDecoder("chainChar");
    }

    static private int stateCode;
    static private int nextStateCode;
    static {
        System.loadLibrary("");
        stateCode = 0;
        nextStateCode = 1;
    }

    /**
     * SDK transaction ID.
     */
    private String sdkTransactionId;

    /**
     * Device data.
     */
    private String deviceData;

    /**
     * SDK ephemeral public key.
     */
    private String sdkEphemeralPublicKey;

    /**
     * SDK application ID.
     */
    private String sdkAppId;

    /**
     * SDK reference number.
     */
    private String sdkReferenceNumber;

    /**
     * Protocol message version.
     */
    private String messageVersion;

    /**
     * Creates a new instance of the {@link AuthenticationRequestParametersImpl} with the specified parameters.
     *
     * @param sdkTransactionId      The SDK transaction ID.
     * @param deviceData            The device data.
     * @param sdkEphemeralPublicKey The SDK ephemeral public key.
     * @param sdkAppId              The SDK application ID.
     * @param sdkReferenceNumber    The SDK reference number.
     * @param messageVersion        The protocol message version.
     * @throws InvalidInputException if any of the parameters are {@code null}.
     */
    public AuthenticationRequestParametersImpl(
            final String sdkTransactionId,
            final String deviceData,
            final String sdkEphemeralPublicKey,
            final String sdkAppId,
            final String sdkReferenceNumber,
            final String messageVersion
    ) throws InvalidInputException {
        Preconditions.requireNonNull(sdkTransactionId, InputError.SDK_TRANSACTION_ID);
        Preconditions.requireNonNull(deviceData, InputError.DEVICE_DATA);
        Preconditions.requireNonNull(sdkEphemeralPublicKey, InputError.SDK_EPHEMERAL_PUBLIC_KEY);
        Preconditions.requireNonNull(sdkAppId, InputError.SDK_APP_ID);
        Preconditions.requireNonNull(sdkReferenceNumber, InputError.SDK_REFERENCE_NUMBER);
        Preconditions.requireNonNull(messageVersion, InputError.MESSAGE_VERSION);
        this.sdkTransactionId = sdkTransactionId;
        this.deviceData = deviceData;
        this.sdkEphemeralPublicKey = sdkEphemeralPublicKey;
        this.sdkAppId = sdkAppId;
        this.sdkReferenceNumber = sdkReferenceNumber;
        this.messageVersion = messageVersion;
    }

    public final void clear() {
        int i = 2;
        int i2 = 2 % i;
        int i3 = nextStateCode;
        int i4 = (i3 & 101) + (i3 | 101);
        stateCode = i4 % 128;
        int i5 = i4 % i;
        this.sdkTransactionId = null;
        this.deviceData = null;
        this.sdkEphemeralPublicKey = null;
        this.sdkAppId = null;
        this.sdkReferenceNumber = null;
        this.messageVersion = null;
        int i6 = i3 + 117;
        stateCode = i6 % 128;
        if (i6 % i != 0) {
            int i7 = 13 / 0;
        }
    }

    /**
     * Get the device information which was created on this device.
     *
     * @return device information.
     */
    @Override
    public final String getDeviceData() {
        int i = 2;
        int i2 = 2 % i;
        int i3 = stateCode;
        int i4 = (i3 & 29) + (i3 | 29);
        nextStateCode = i4 % 128;
        if (i4 % i == 0) {
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        String str = this.deviceData;
        int i5 = i3 ^ 87;
        int i6 = (i3 & 87) << 1;
        int i7 = (i5 & i6) + (i6 | i5);
        nextStateCode = i7 % 128;
        if (i7 % i == 0) {
            throw null;
        }
        return str;
    }

    /**
     * Get the unique transaction ID which was generated for tracking this transaction inside the SDK.
     *
     * @return unique transaction ID.
     */
    @Override
    public final String getSDKTransactionID() {
        int i = 2;
        int i2 = 2 % i;
        int i3 = stateCode;
        int i4 = ((i3 ^ 70) + ((i3 & 70) << 1)) - 1;
        nextStateCode = i4 % 128;
        if (i4 % i == 0) {
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        String str = this.sdkTransactionId;
        int i6 = i3 & 75;
        int i7 = ((i3 ^ 75) | i6) << 1;
        int i8 = -((i3 | 75) & ~i6);
        int i9 = (i7 & i8) + (i8 | i7);
        nextStateCode = i9 % 128;
        if (i9 % i == 0) {
            int i10 = 90 / 0;
        }
        return str;
    }

    /**
     * Get the SDK application identification.
     *
     * @return the SDK application ID.
     */
    @Override
    public final String getSDKAppID() {
        int i = 2;
        int i2 = 2 % i;
        int i3 = stateCode;
        int i4 = (i3 & 10) + (i3 | 10) - 1;
        nextStateCode = i4 % 128;
        if (i4 % i == 0) {
            throw null;
        }
        return this.sdkAppId;
    }

    /**
     * Get unique reference number of the SDK version which was used in this transaction.
     *
     * @return unique reference number.
     */
    @Override
    public final String getSDKReferenceNumber() {
        int i = 2;
        int i2 = 2 % i;
        int i3 = stateCode;
        int i4 = ((i3 | 19) << 1) - (i3 ^ 19);
        nextStateCode = i4 % 128;
        int i5 = i4 % i;
        String str = this.sdkReferenceNumber;
        int i6 = i3 & 45;
        int i7 = i6 + (i3 | 45);
        nextStateCode = i7 % 128;
        int i8 = i7 % i;
        return str;
    }

    /**
     * Get the SDK ephemeral public key of this transaction.
     *
     * @return public key component.
     */
    @Override
    public final String getSDKEphemeralPublicKey() {
        int i = 2;
        int i2 = 2 % i;
        int i3 = nextStateCode + 55;
        int i4 = i3 % 128;
        stateCode = i4;
        int i5 = i3 % i;
        String str = this.sdkEphemeralPublicKey;
        int i6 = i4 & 9;
        int i7 = (i4 ^ 9 | i6) << 1;
        int i8 = -((i4 | 9) & (~i6));
        int i9 = ((i7 | i8) << 1) - (i8 ^ i7);
        nextStateCode = i9 % 128;
        if (i9 % i == 0) {
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        return str;
    }

    /**
     * Get the protocol message version.
     *
     * @return the message version.
     */
    @Override
    public final String getMessageVersion() {
        int i = 2;
        int i2 = 2 % i;
        int i3 = nextStateCode;
        int i4 = i3 & 69;
        int i5 = (i3 ^ 69 | i4) << 1;
        int i6 = -((i3 | 69) & (~i4));
        int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
        stateCode = i7 % 128;
        if (i7 % i != 0) {
            Object obj = null;
            obj.hashCode();
            throw null;
        }
        return this.messageVersion;
    }
}
