/*
 * Runs one challenge exchange through a process-wide singleton. startChallenge creates a client
 * that reports back through the Callback methods, arms a timeout timer and sends the first
 * request. Every outgoing message then takes one submit path, which stamps an increasing counter,
 * keeps the message as lastRequest and hands it to the client. Responses and failures are checked
 * against lastRequest and challengeRequest, then turned into calls on the ChallengeStatusListener.
 * Internal steps are reached through the static dispatch, which picks a handler from the sum of
 * its first two int arguments, and reset clears all state and drops the singleton.
 */
package com.adyen.threeds2.internal;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.util.Consumer;

import textdecoding.support.DecodeState;

import com.adyen.threeds2.CompletionEvent;
import com.adyen.threeds2.ProtocolErrorEvent;
import com.adyen.threeds2.RuntimeErrorEvent;
import com.adyen.threeds2.internal.api.Callback;
import com.adyen.threeds2.internal.api.challenge.ThreeDS2ChallengeClient;
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput;
import com.adyen.threeds2.internal.api.challenge.input.ChallengeInput;
import com.adyen.threeds2.internal.api.challenge.model.Challenge;
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest;
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageResponse;
import com.adyen.threeds2.internal.api.challenge.model.ErrorMessageResponse;
import com.adyen.threeds2.internal.api.challenge.model.MessageRequest;
import com.adyen.threeds2.internal.api.challenge.model.MessageResponse;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType;
import com.adyen.threeds2.internal.api.challenge.model.type.ErrorTypeKt;
import com.adyen.threeds2.internal.api.challenge.model.type.MessageType;
import com.adyen.threeds2.internal.api.challenge.model.type.TransactionStatusType;
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult;
import com.adyen.threeds2.internal.error.RuntimeError;
import com.adyen.threeds2.internal.event.CompletionEventImpl;
import com.adyen.threeds2.internal.event.ErrorMessageImpl;
import com.adyen.threeds2.internal.event.ProtocolErrorEventImpl;
import com.adyen.threeds2.internal.exception.ThreeDS2ChallengeException;
import com.adyen.threeds2.internal.jose.jwe.CryptoContext;
import com.adyen.threeds2.internal.result.AdditionalDetailsUtilsKt;
import com.adyen.threeds2.internal.result.MessageField;
import com.adyen.threeds2.internal.result.ResultCode;
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers;
import com.adyen.threeds2.internal.security.checker.MaliciousApps;
import com.adyen.threeds2.internal.util.DestroyableString;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the state of at most one running challenge, because the instance is shared through
 * getInstance and the timeout task looks it up the same way. All instance fields are valid only
 * between createClient and reset.
 */
public final class ThreeDS2ChallengeHandler implements Callback {

    // Counters that drive the parity checks spread through this class
    private static int tickCounter;
    private static int guardSeedA;
    private static int tickSeed;
    private static int guardSeedB;

    // Tables used by decodeString
    private static byte[] encodedData;
    private static short[] encodedShorts;
    private static int decodeSeed;
    private static int decodeBase;
    private static int decodeKey;

    static {
        tickCounter = 0;
        guardSeedA = 1;
        tickSeed = 1;
        guardSeedB = 0;
        // Must run here, before any method can call decodeString, because decodeString reads
        // encodedData, decodeKey, decodeBase and decodeSeed and would fail on the null table.
        ThreeDS2ChallengeHandler.initDecodeTables();
        int tmp = guardSeedB + 113;
        guardSeedA = tmp % 128;
        if (tmp % 2 == 0) {
            throw null;
        }
    }

    /**
     * Built in createClient with this object as its Callback, so every submit ends in onResponse
     * or onFailure. It is cleared and nulled in reset.
     */
    private ThreeDS2ChallengeClient client;
    /**
     * Source of the per-request counter. It starts at 0 for each challenge and is replaced in
     * createClient and nulled in reset.
     */
    private AtomicInteger sdkCounter;
    /**
     * Most recent outgoing message. Response checks, error messages and timeout handling all build
     * on it, and it is cleared when a newer one replaces it, unless it is challengeRequest itself.
     */
    private MessageRequest lastRequest;
    /**
     * Most recent response. submitChallengeInput only sends once this is non-null, so user input
     * cannot go out before the first response has arrived.
     */
    private MessageResponse lastResponse;
    /**
     * Fires ChallengeTimeoutTask once after the timeout given to startChallenge, and is cancelled
     * in reset.
     */
    private Timer timer;
    /**
     * Receives all outcome callbacks, but only through fetchListener, which hides it while
     * challengeStarted is false.
     */
    private ChallengeStatusListener listener;
    /**
     * The first request of the challenge. Later requests copy its transaction identifiers, app URL
     * and message version, and error events read its version, so submitChallengeRequest never
     * clears it when it is replaced as lastRequest.
     */
    private ChallengeMessageRequest challengeRequest;
    /**
     * Gate checked by isNotStarted at the entry of almost every method. It is set true only at the
     * end of createClient and false in reset, so calls before start or after reset do nothing.
     */
    private boolean challengeStarted;

    /**
     * Lazily created by getInstance and set to null by reset, so the next getInstance after a
     * reset yields a fresh, unstarted handler.
     */
    private static ThreeDS2ChallengeHandler instance;

    /**
     * Routes internal calls by a selector derived from the first two ints. Callers pass
     * System.identityHashCode or the current time as the third int, and it has no effect on the
     * choice.
     */
    public static Object dispatch(Object[] args, int i, int i1, int i2) {
        int i3 = ~i;
        int i4 = ~i1;
        // This expression reduces to i + i1, with the i2 terms cancelling. Worked example from
        // sendRequest: -449906152 + 449906154 = 2, which selects submitChallengeRequest. The pairs
        // used in this class give 0 for the invalid-type error, 1 for the counter, 2 for submit, 3
        // for protocol errors, 4 for the listener and 5 for sending an error message.
        int i5 = i * 491 + i1 * -489 + (i3 | i4 | ~i2) * -490 + (~(i | i4) | ~(i4 | i2)) * 490 + i3 * 490;
        Object result;
        if (i5 != 1) {
            if (i5 != 2) {
                if (i5 != 3) {
                    if (i5 != 4) {
                        if (i5 != 5) {
                            // Selector 0, and any value not matched above, reports an invalid
                            // message type.
                            result = sendInvalidMessageTypeError(args);
                        } else {
                            // Selector 5 expects args of {handler, ErrorType, text,
                            // MessageRequest}. It turns the error into an outgoing error message
                            // based on that request.
                            Object[] objArr = new Object[2];
                            ThreeDS2ChallengeHandler threeDS2ChallengeHandler = (ThreeDS2ChallengeHandler) args[0];
                            objArr[0] = threeDS2ChallengeHandler;
                            ErrorType errorType = (ErrorType) args[1];
                            String str = (String) args[2];
                            MessageRequest messageRequest = (MessageRequest) args[3];
                            int i6 = 2 % 2;
                            int i7 = guardSeedB + 81;
                            guardSeedA = i7 % 128;
                            int i8 = i7 % 2;
                            // The error message is built from the previous request so that it
                            // carries the same transaction identifiers.
                            objArr[1] = ErrorTypeKt.toErrorMessageRequest(errorType, messageRequest, str);
                            // Re-enters dispatch with selector 2, so the error message gets a
                            // counter, becomes lastRequest and is submitted through the client
                            // like any other request.
                            dispatch(objArr, -449906152, 449906154, System.identityHashCode(threeDS2ChallengeHandler));
                            int i9 = guardSeedA + 121;
                            guardSeedB = i9 % 128;
                            int i10 = i9 % 2;
                            result = null;
                        }
                    } else {
                        // Selector 4 returns the listener, or null if the challenge is not
                        // started.
                        result = fetchListener(args);
                    }
                } else {
                    // Selector 3 turns a ThreeDS2ChallengeException into a protocol error event
                    // for the listener.
                    result = dispatchProtocolError(args);
                }
            } else {
                // Selector 2 is the single send path used by sendRequest.
                result = submitChallengeRequest(args);
            }
        } else {
            // Selector 1 stamps a request with the next counter value.
            result = assignSdkCounter(args);
        }
        return result;
    }

    /**
     * Bridge for the untyped Callback. A response object that is not a MessageResponse makes the
     * cast throw a ClassCastException before any state changes.
     */
    @Override
    public final void onResponse(Object o) {
        int i = 2 % 2;
        int tmp = guardSeedB + 91;
        guardSeedA = tmp % 128;
        int i2 = tmp % 2;
        onResponse((MessageResponse) o);
        if (i2 == 0) {
            throw null;
        }
        tmp = guardSeedA + 81;
        guardSeedB = tmp % 128;
        int i4 = tmp % 2;
    }

    /**
     * Synchronized so that concurrent first calls, for example from the timeout task and the
     * caller's thread, cannot create two instances.
     */
    public static synchronized ThreeDS2ChallengeHandler getInstance() {
        int i = 2 % 2;
        int tmp = guardSeedB + 25;
        guardSeedA = tmp % 128;
        if (tmp % 2 != 0) {
            if (instance == null) {
                instance = new ThreeDS2ChallengeHandler();
            }
            ThreeDS2ChallengeHandler localInstance = instance;
            tmp = guardSeedA + 115;
            guardSeedB = tmp % 128;
            int i3 = tmp % 2;
            return localInstance;
        } else {
            try {
                ((Object) null).hashCode();
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Private so that getInstance is the only way in, which keeps the one shared instance that
     * ChallengeTimeoutTask expects.
     */
    private ThreeDS2ChallengeHandler() {
        // private constructor
    }

    /**
     * Typed entry point for the client's successful results. The work is done in handleResponse.
     */
    public final void onResponse(MessageResponse messageResponse) {
        int i = 2 % 2;
        int tmp = guardSeedB + 95;
        guardSeedA = tmp % 128;
        if (tmp % 2 == 0) {
            handleResponse(messageResponse);
            ((Object) null).hashCode();
            throw null;
        }
        handleResponse(messageResponse);
    }

    /**
     * Handles failed exchanges. A ThreeDS2ChallengeException carries a protocol error type and is
     * mapped to protocol or runtime events. Any other throwable becomes an unknown runtime error.
     */
    @Override
    public final void onFailure(Throwable throwable, String message) {
        int i = 2 % 2;
        int tmp = guardSeedA + 105;
        guardSeedB = tmp % 128;
        int i2 = tmp % 2;
        // Ignored after reset or before start, so a late failure from a cleared client reaches no
        // listener.
        if (isNotStarted()) {
            return;
        }
        if (throwable instanceof ThreeDS2ChallengeException) {
            int i3 = guardSeedB + 45;
            guardSeedA = i3 % 128;
            if (i3 % 2 != 0) {
                ThreeDS2ChallengeException reference = (ThreeDS2ChallengeException) throwable;
                ErrorType protocolErrorType = reference.getProtocolErrorType();
                String extraData = reference.getMessage();
                // An error message is sent back over the channel except for connection failures,
                // where nothing can be delivered, and for invalid-format errors whose message
                // holds the marker text checked in isDataElementInvalidFormat.
                if (!isSystemConnectionFailure(protocolErrorType) && !isDataElementInvalidFormat(reference)) {
                    ifPresent(lastRequest, request -> dispatch(new Object[]{this, protocolErrorType, extraData, request},
                            1518687691, -1518687686, System.identityHashCode(this)));
                }
                // Timeouts and connection failures skip the protocol error path and fall through
                // to the runtime error below. Every other type is reported as a protocol error and
                // returns.
                if (!isTransactionTimedOut(protocolErrorType)) {
                    int i4 = guardSeedA + 23;
                    guardSeedB = i4 % 128;
                    int i5 = i4 % 2;
                    // Selector 3 goes to dispatchProtocolError with the exception, so the event
                    // keeps the exception's result code and message field.
                    if (!isSystemConnectionFailure(protocolErrorType)) {
                        ifPresent(lastRequest, request -> dispatch(
                                new Object[]{this, protocolErrorType, extraData, reference, request},
                                1004463591, -1004463588, System.identityHashCode(this)));
                        return;
                    }
                }
                // Uses lastRequest's transaction identifiers and challengeRequest's message
                // version, so both must still be set when a timeout or connection failure arrives.
                notifyRuntimeError(ErrorTypeKt.toRuntimeErrorEvent(protocolErrorType, lastRequest.getTransactionIdentifiers(),
                        extraData, reference.getResultCode(), challengeRequest.getMessageVersion().getValue()));
                return;
            }
            ThreeDS2ChallengeException reference = (ThreeDS2ChallengeException) throwable;
            ErrorType protocolErrorType = reference.getProtocolErrorType();
            reference.getMessage();
            isSystemConnectionFailure(protocolErrorType);
            ((Object) null).hashCode();
            throw null;
        }
        // StringBuilder.append of a null message adds the text "null", so a missing message still
        // yields a description.
        StringBuilder builder = new StringBuilder().append(message);
        int i3 = (KeyEvent.getMaxKeyCode() >> 16) - 1;
        byte b = (byte) (11 - TextUtils.getOffsetAfter("", 0));
        int i4 = -1170084911 - (ViewConfiguration.getPressedStateDuration() >> 16);
        float maxVolume = AudioTrack.getMaxVolume();
        int i5 = 1858702065 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
        short s1 = (short) (ViewConfiguration.getWindowTouchSlop() >> 8);
        Object[] decoded = new Object[1];
        // Decodes a fixed separator text placed between the caller's message and the throwable's
        // own message. The arguments come from platform calls combined with constants.
        decodeString(i3, b, i4, i5, s1, decoded);
        String details = builder.append(((String) decoded[0]).intern()).append(throwable.getLocalizedMessage()).toString();
        // Non-protocol failures carry no error type, so they are reported as the generic UNKNOWN
        // runtime error with the joined text as detail.
        notifyRuntimeError(RuntimeError.UNKNOWN.toUnknownRuntimeErrorEvent(details));
    }

    /**
     * Reached only through dispatch selector 3, with args of {handler, ErrorType, extra text,
     * exception, request}.
     */
    private static Object dispatchProtocolError(Object[] args) {
        ThreeDS2ChallengeHandler handler = (ThreeDS2ChallengeHandler) args[0];
        ErrorType errorType = (ErrorType) args[1];
        String str = (String) args[2];
        ThreeDS2ChallengeException exception = (ThreeDS2ChallengeException) args[3];
        MessageRequest request = (MessageRequest) args[4];
        int i = 2 % 2;
        int i1 = guardSeedA + 61;
        guardSeedB = i1 % 128;
        if (i1 % 2 != 0) {
            handler.notifyProtocolError(ErrorTypeKt.toProtocolErrorEvent(errorType,
                    request.getTransactionIdentifiers(), str, exception.getResultCode(), exception.getMessageField(),
                    handler.challengeRequest.getMessageVersion().getValue()));
            throw null;
        }
        // Takes transaction identifiers from the failed request, the result code and message field
        // from the exception, and the message version from the original challengeRequest.
        handler.notifyProtocolError(ErrorTypeKt.toProtocolErrorEvent(errorType,
                request.getTransactionIdentifiers(), str, exception.getResultCode(), exception.getMessageField(),
                handler.challengeRequest.getMessageVersion().getValue()));
        int i2 = guardSeedB + 43;
        guardSeedA = i2 % 128;
        int i3 = i2 % 2;
        return null;
    }

    /**
     * True only when the error type is DATA_ELEMENT_INVALID_FORMAT and the exception message
     * contains a decoded marker text. onFailure uses this to skip sending an error message for
     * that case.
     */
    private static boolean isDataElementInvalidFormat(ThreeDS2ChallengeException exception) {
        int i = 2 % 2;
        int i1 = guardSeedA + 121;
        guardSeedB = i1 % 128;
        int i2 = i1 % 2;
        // Compares by equals on the enum constant, so other error types return false without
        // decoding anything.
        if (exception.getProtocolErrorType().equals(ErrorType.DATA_ELEMENT_INVALID_FORMAT)) {
            String message = exception.getMessage();
            int i3 = View.MeasureSpec.getMode(0) + 25;
            float maxVolume = AudioTrack.getMaxVolume();
            byte b = (byte) ((maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 29);
            int i4 = -1170084911 - (ViewConfiguration.getEdgeSlop() >> 16);
            int i5 = 1858702126 - TextUtils.lastIndexOf("", '0', 0, 0);
            short s = (short) (TextUtils.lastIndexOf("", '0') + 1);
            Object[] decoded = new Object[1];
            decodeString(i3, b, i4, i5, s, decoded);
            // The match is a substring check, so the marker may appear anywhere in the message.
            if (message.contains(((String) decoded[0]).intern())) {
                int i6 = guardSeedB + 57;
                guardSeedA = i6 % 128;
                int i7 = i6 % 2;
                return true;
            }
        }
        int i3 = guardSeedA + 97;
        guardSeedB = i3 % 128;
        int i4 = i3 % 2;
        return false;
    }

    /**
     * Sends the user's answer as a new ChallengeMessageRequest. Nothing is sent before start,
     * after reset, or before the first response has been stored in lastResponse.
     */
    public final void submitChallengeInput(final ChallengeInput challengeInputDto, String additionalData) {
        int i = 2 % 2;
        int tmp = guardSeedA + 49;
        guardSeedB = tmp % 128;
        int i2 = tmp % 2;
        if (isNotStarted()) {
            return;
        }

        // The lambda parameter shadows the field but is unused. The presence check alone is what
        // holds input back until a response exists.
        ifPresent(lastResponse, lastResponse -> {
            // Identifiers are copied from challengeRequest rather than shared, so clearing this
            // request later leaves the original intact. A null app URL stays null, and a null
            // additionalData is passed as null instead of wrapped.
            ChallengeMessageRequest challengeMessageRequest = new ChallengeMessageRequest(
                    challengeRequest.getTransactionIdentifiers().copy(),
                    challengeRequest.getThreeDSRequestorAppURL() != null ? challengeRequest.getThreeDSRequestorAppURL().getValue() : null,
                    challengeRequest.getMessageVersion().getValue(),
                    challengeInputDto,
                    additionalData != null ? new DestroyableString(additionalData) : null
            );
            // Goes through the common submit path, which signals processing, assigns the next
            // counter and replaces lastRequest.
            sendRequest(challengeMessageRequest);
        });
        int i3 = guardSeedA + 73;
        guardSeedB = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Decodes one entry of the embedded string tables and stores the result in {@code os[0]}.
     */
    private static void decodeString(int i, byte b, int i1, int i2, short s, Object[] os) {
        int i3 = 2 % 2;
        DecodeState state = new DecodeState();
        StringBuilder builder = new StringBuilder();
        // The character count normally comes from mixing i with decodeKey. The value -1 means the
        // count is stored in the table instead, and i4 records that case and shifts the start
        // index by one.
        int length = MaliciousApps.mixKey(i, decodeKey);
        int i4;
        if (length == -1) {
            i4 = 1;
        } else {
            i4 = 0;
        }
        // With i4 set, the count is read from encodedData at an index mixed from i1 and
        // decodeBase. encodedShorts is used only when encodedData is null.
        if (i4 != 0) {
            byte[] bs = encodedData;
            if (bs != null) {
                int size = bs.length;
                byte[] bs1 = new byte[size];
                for (int i5 = 0; i5 < size; i5++) {
                    int i6 = tickSeed + 85;
                    tickCounter = i6 % 128;
                    int i7 = i6 % 2;
                    bs1[i5] = DeviceParameterResult.Success.DoubleValue.decodeByte(bs[i5]);
                }
                bs = bs1;
            }
            if (bs != null) {
                // XORing with the long mask and casting to byte keeps only the mask's low byte, so
                // every table byte is transformed the same way.
                length = (byte) ((byte) (int) (encodedData[MaliciousApps.mixKey(i1, decodeBase)] ^ 0x6530cdf86fdd88acL)
                        + (int) (decodeKey ^ 0x6530cdf86fdd88acL));
                int i5 = tickSeed + 99;
                tickCounter = i5 % 128;
                int i6 = i5 % 2;
            } else {
                length = (short) ((short) (int) (encodedShorts[(int) (decodeBase ^ 0x6530cdf86fdd88acL) + i1]
                        ^ 0x6530cdf86fdd88acL) + (int) (decodeKey ^ 0x6530cdf86fdd88acL));
            }
        }
        // A count of zero or less skips decoding, and os[0] then receives an empty string.
        if (length > 0) {
            // Characters are read backwards from this index, which is why state.index is
            // decremented in the loop.
            state.index = i1 + length - 2 + (int) (decodeBase ^ 0x6530cdf86fdd88acL) + i4;
            ((StringBuilder) SdkIdentifier.Companion.seedDecodeState(state, i2, decodeSeed, builder))
                    .append(state.current);
            // Each next character is derived from the one before it, so the first character seeded
            // here fixes the whole result.
            state.previous = state.current;
            byte[] bs = encodedData;
            if (bs != null) {
                int size = bs.length;
                byte[] bs1 = new byte[size];
                for (int i5 = 0; i5 < size; i5++) {
                    bs1[i5] = (byte) (int) (bs[i5] ^ 0x6530cdf86fdd88acL);
                }
                bs = bs1;
            }
            int isArray;
            if (bs != null) {
                int i6 = tickSeed + 97;
                tickCounter = i6 % 128;
                int i7 = i6 % 2;
                isArray = 1;
            } else {
                isArray = 0;
            }
            // Starts at 1 because the seeded first character is already appended. A count of n
            // yields exactly n characters.
            state.position = 1;
            while (state.position < length) {
                int i6 = tickSeed + 65;
                tickCounter = i6 % 128;
                int i7 = i6 % 2;
                if (isArray != 0) {
                    // Each character is the previous one plus the masked table byte, shifted by s
                    // and XORed with b. Different call sites therefore decode different text from
                    // the same table.
                    byte b1 = (byte) (int) (encodedData[state.index--] ^ 0x6530cdf86fdd88acL);
                    state.current = (char) (state.previous + ((byte) (b1 + s) ^ b));
                } else {
                    short s1 = (short) (int) (encodedShorts[state.index--] ^ 0x6530cdf86fdd88acL);
                    state.current = (char) (state.previous + ((short) (s1 + s) ^ b));
                    int i8 = tickCounter + 25;
                    tickSeed = i8 % 128;
                    int i9 = i8 % 2;
                }
                builder.append(state.current);
                state.previous = state.current;
                state.position++;
            }
        }
        // The result is passed back through the array, and callers intern it before use.
        os[0] = builder.toString();
    }

    /**
     * The order is required. createClient must set challengeStarted before sendRequest, or the
     * submit path would drop the request, and challengeRequest must be stored before any response
     * or failure reads its version.
     */
    final void startChallenge(
            final String directoryServerId,
            final CryptoContext keys,
            final ChallengeMessageRequest challengeRequest,
            final int timeout,
            final ChallengeStatusListener listener
    ) {
        int i = 2 % 2;
        int tmp = guardSeedA + 49;
        guardSeedB = tmp % 128;
        if (tmp % 2 == 0) {
            createClient(directoryServerId, keys, timeout, listener);
            this.challengeRequest = challengeRequest;
            sendRequest(challengeRequest);
            return;
        }
        // A timeout given in minutes is scheduled here. For example, 5 gives 300000 ms before the
        // timeout task runs.
        createClient(directoryServerId, keys, timeout, listener);
        this.challengeRequest = challengeRequest;
        sendRequest(challengeRequest);
        ((Object) null).hashCode();
        throw null;
    }

    /**
     * Runs on the main thread from ChallengeTimeoutTask. It sends a TRANSACTION_TIMED_OUT error
     * message for the last request, then tells the listener.
     */
    final void handleTimeout() {
        int i = 2 % 2;
        int tmp = guardSeedA + 69;
        guardSeedB = tmp % 128;
        if (tmp % 2 != 0) {
            isNotStarted();
            throw null;
        }
        // After reset, getInstance returns a new, unstarted handler, so a late timeout stops here.
        if (isNotStarted()) {
            int i2 = guardSeedA + 37;
            guardSeedB = i2 % 128;
            if (i2 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return;
        }

        // Skipped when no request was ever sent. The listener is still told about the timeout.
        ifPresent(lastRequest, request -> {
            int i3 = 2 % 2;
            int i4 = guardSeedB + 73;
            guardSeedA = i4 % 128;
            int i5 = i4 % 2;
            Object[] args = new Object[2];
            args[0] = this;
            ErrorType errorType = ErrorType.TRANSACTION_TIMED_OUT;
            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
            int i6 = 58 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
            byte b = (byte) (Color.blue(0) + 63);
            float minVolume = AudioTrack.getMinVolume();
            int i7 = -1170084769 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1);
            int i8 = 1858702139 - TextUtils.indexOf("", "", 0);
            short s = (short) Color.argb(0, 0, 0, 0);
            Object[] decoded = new Object[1];
            decodeString(i6, b, i7, i8, s, decoded);
            // The error message reuses the last request's identifiers and adds a decoded
            // description text.
            args[1] = ErrorTypeKt.toErrorMessageRequest(errorType, request, ((String) decoded[0]).intern());
            // Selector 2 submits the error message, making it lastRequest. A null response that
            // arrives afterwards is then treated as acknowledgement of an error message.
            dispatch(args, -449906152, 449906154, System.identityHashCode(this));
            int i9 = guardSeedB + 121;
            guardSeedA = i9 % 128;
            if (i9 % 2 == 0) {
                int i10 = 70 / 0;
            }
        });

        // Called after the error message is queued, whether or not a request existed.
        notifyTimedOut();
    }

    /**
     * Synchronized like getInstance and createClient, so teardown cannot interleave with creation.
     * The client, counter, timer, stored messages and listener are all released.
     */
    final synchronized void reset() {
        int i = 2 % 2;
        // A second reset, or a reset before start, ends here.
        if (isNotStarted()) {
            int tmp = guardSeedB + 109;
            guardSeedA = tmp % 128;
            if (tmp % 2 != 0) {
                return;
            }
            try {
                throw null;
            } catch (Throwable th) {
                throw th;
            }
        }
        // Cleared before being dropped so that whatever the client holds is released before the
        // reference goes.
        if (client != null) {
            int tmp = guardSeedB + 63;
            guardSeedA = tmp % 128;
            int i2 = tmp % 2;
            client.clear();
            client = null;
        }
        // Dropping the counter makes submitChallengeRequest skip numbering if anything still
        // reaches it.
        sdkCounter = null;
        // Cancelling stops a pending ChallengeTimeoutTask from firing after teardown.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // The messages are cleared, not just nulled, so their contents are wiped.
        if (lastRequest != null) {
            lastRequest.clear();
            lastRequest = null;
            int i2 = 2 % 2;
        }
        if (lastResponse != null) {
            int tmp = guardSeedB + 17;
            guardSeedA = tmp % 128;
            int i2 = tmp % 2;
            lastResponse.clear();
            lastResponse = null;
        }
        if (listener != null) {
            listener = null;
            int i2 = 2 % 2;
        }
        // challengeRequest is cleared last, after lastRequest, which may refer to the same object.
        if (challengeRequest != null) {
            int tmp = guardSeedA + 75;
            guardSeedB = tmp % 128;
            int i2 = tmp % 2;
            challengeRequest.clear();
            challengeRequest = null;
        }
        // From here fetchListener returns null, so any callback still running reaches no listener.
        challengeStarted = false;
        // The next getInstance builds a new handler, and a new challenge starts from clean state.
        instance = null;
    }

    /**
     * Runs the action only for a non-null value. Null fields such as lastRequest after reset are
     * skipped silently.
     */
    private static <T> void ifPresent(final T value, final Consumer<T> action) {
        int i = 2 % 2;
        int counterA = guardSeedA;
        int i1 = counterA + 43;
        guardSeedB = i1 % 128;
        int i2 = i1 % 2;
        if (value != null) {
            counterA += 81;
            guardSeedB = counterA % 128;
            if (counterA % 2 != 0) {
                action.accept(value);
                ((Object) null).hashCode();
                throw null;
            }
            action.accept(value);
            int i3 = guardSeedA + 81;
            guardSeedB = i3 % 128;
            int i4 = i3 % 2;
        }
    }

    /**
     * Synchronized with reset. The client gets this object as its Callback, so all results come
     * back to this singleton.
     */
    private synchronized void createClient(
            final String directoryServerId,
            final CryptoContext cryptoKeys,
            int timeoutMinutes,
            final ChallengeStatusListener listener
    ) {
        int i = 2 % 2;
        // Each start builds a new client. The client from an earlier challenge is expected to have
        // been cleared by reset.
        client = new ThreeDS2ChallengeClient(directoryServerId, cryptoKeys, this);
        this.listener = listener;
        // Counter numbering starts at 0 for each challenge.
        sdkCounter = new AtomicInteger();
        timer = new Timer();
        // TimeUnit converts the minutes to milliseconds. A negative timeout makes Timer.schedule
        // throw IllegalArgumentException before challengeStarted is set.
        timer.schedule(new ChallengeTimeoutTask(), TimeUnit.MINUTES.toMillis(timeoutMinutes));
        // Set last so that nothing is treated as started until the client, listener, counter and
        // timer all exist.
        challengeStarted = true;
        int tmp = guardSeedB + 117;
        guardSeedA = tmp % 128;
        if (tmp % 2 == 0) {
            try {
                int i3 = 7 / 0;
                return;
            } catch (Throwable th) {
                throw th;
            }
        }
    }

    /**
     * Reports a user cancellation. The ACS has answered a cancelled input with a completed
     * response, and that response is reported as cancelled instead of completed.
     */
    private void notifyCancelled() {
        int i = 2 % 2;
        if (isNotStarted()) {
            return;
        }
        // Selector 4 returns the listener only while started, which also guards the null check
        // below.
        ChallengeStatusListener listener = (ChallengeStatusListener) dispatch(new Object[]{this}, 321331859, -321331855,
                System.identityHashCode(this));
        if (listener != null) {
            listener.cancelled();
            int i1 = guardSeedA + 35;
            guardSeedB = i1 % 128;
            int i2 = i1 % 2;
        }
        int i1 = guardSeedB + 37;
        guardSeedA = i1 % 128;
        if (i1 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Single send path, with args of {handler, request}. Order matters: signal processing, stamp
     * the counter, release the old request, record the new one, then submit.
     */
    private static Object submitChallengeRequest(Object[] args) {
        ThreeDS2ChallengeHandler handler = (ThreeDS2ChallengeHandler) args[0];
        MessageRequest request = (MessageRequest) args[1];
        int i = 2 % 2;
        // Requests after reset are dropped without reaching the client.
        if (handler.isNotStarted()) {
            return null;
        }
        // Only challenge messages signal processing. Error messages sent by this class go out
        // without it.
        if (request instanceof ChallengeMessageRequest) {
            handler.notifyProcessing();
            int i1 = guardSeedA + 59;
            guardSeedB = i1 % 128;
            int i2 = i1 % 2;
        }
        // The counter is stamped before submit, so the value sent is the one
        // handleChallengeResponse later compares.
        ifPresent(handler.sdkCounter,
                counter -> dispatch(new Object[]{request, counter}, -1505146430, 1505146431,
                        (int) System.currentTimeMillis()));
        // The original challengeRequest is never cleared here, because submitChallengeInput and
        // the error paths keep reading its identifiers and version.
        MessageRequest previous = handler.lastRequest;
        if (previous != null && handler.challengeRequest != previous) {
            int i1 = guardSeedB + 101;
            guardSeedA = i1 % 128;
            if (i1 % 2 == 0) {
                previous.clear();
                int i2 = 19 / 0;
            } else {
                previous.clear();
            }
        }
        // Recorded before submit, so a synchronous callback from the client already sees this
        // request as lastRequest.
        handler.lastRequest = request;
        // A null client, for example after reset, means nothing is sent.
        ifPresent(handler.client, client -> {
            int i3 = 2 % 2;
            int i4 = guardSeedB + 53;
            guardSeedA = i4 % 128;
            int i5 = i4 % 2;
            client.submit(request);
            if (i5 == 0) {
                throw null;
            }
        });
        return null;
    }

    /**
     * Selector 1, with args of {request, counter}. getAndIncrement gives the first request 0, the
     * next 1 and so on, with no gaps within one challenge.
     */
    private static Object assignSdkCounter(Object[] args) {
        MessageRequest messageRequest = (MessageRequest) args[0];
        AtomicInteger atomicInteger = (AtomicInteger) args[1];
        int i = 2 % 2;
        int i1 = guardSeedB + 111;
        guardSeedA = i1 % 128;
        int i2 = i1 % 2;
        messageRequest.setSdkCounterStoA(atomicInteger.getAndIncrement());
        if (i2 == 0) {
            throw null;
        }
        int i3 = guardSeedA + 101;
        guardSeedB = i3 % 128;
        if (i3 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return null;
    }

    /**
     * Stores the response, then branches on its type. A null response is handled by checking what
     * was last sent.
     */
    private void handleResponse(MessageResponse response) {
        int i = 2 % 2;
        int i1 = guardSeedB + 109;
        guardSeedA = i1 % 128;
        if (i1 % 2 == 0) {
            isNotStarted();
            throw null;
        }
        // Ignored after reset or before start.
        if (isNotStarted()) {
            int i2 = guardSeedA + 79;
            guardSeedB = i2 % 128;
            if (i2 % 2 != 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return;
        }
        // A response with content replaces and clears the previous one, so only the newest stays
        // readable.
        if (response != null) {
            MessageResponse previous = lastResponse;
            if (previous != null) {
                int i2 = guardSeedB + 111;
                guardSeedA = i2 % 128;
                if (i2 % 2 == 0) {
                    previous.clear();
                    int i3 = 11 / 0;
                } else {
                    previous.clear();
                }
            }
            lastResponse = response;
            // Unlisted message types go to selector 0, which reports an invalid message type
            // against the last request.
            switch (response.getMessageType()) {
                case CHALLENGE_RESPONSE:
                    handleChallengeResponse((ChallengeMessageResponse) response);
                    return;
                case ERROR:
                    handleErrorResponse((ErrorMessageResponse) response);
                    return;
                default:
                    ifPresent(lastRequest,
                            request -> dispatch(new Object[]{this, request}, 657800303, -657800303,
                                    System.identityHashCode(this)));
                    return;
            }
        }
        // A response with no content is treated as the end of the exchange when the last message
        // sent was an error message. Otherwise it is a protocol error.
        ifPresent(lastRequest, request -> {
            int i4 = 2 % 2;
            int i5 = guardSeedB + 61;
            guardSeedA = i5 % 128;
            int i6 = i5 % 2;
            // After an error message, an empty reply completes the challenge with status Y for the
            // last request's transaction.
            if (MessageType.ERROR.equals(request.getMessageType())) {
                notifyCompleted(new CompletionEventImpl(request.getTransactionIdentifiers().getSdkTransactionId(),
                        TransactionStatusType.Y.getValue()));
                int i7 = guardSeedB + 41;
                guardSeedA = i7 % 128;
                int i8 = i7 % 2;
                return;
            }
            // An empty reply to a normal request is reported as MESSAGE_RECEIVED_INVALID with
            // result code EMPTY_MESSAGE and no message field.
            ErrorType errorType = ErrorType.MESSAGE_RECEIVED_INVALID;
            TransactionIdentifiers transactionIdentifiers = request.getTransactionIdentifiers();
            int i7 = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 39;
            byte b = (byte) (54 - (ViewConfiguration.getEdgeSlop() >> 16));
            int i8 = -1170084859 - TextUtils.getTrimmedLength("");
            int i9 = 1858702127 + (ViewConfiguration.getMaximumFlingVelocity() >> 16);
            short s = (short) (ImageFormat.getBitsPerPixel(0) + 1);
            Object[] decoded = new Object[1];
            decodeString(i7, b, i8, i9, s, decoded);
            // The decoded description text is interned and passed as the event detail, with
            // challengeRequest's version.
            notifyProtocolError(ErrorTypeKt.toProtocolErrorEvent(errorType, transactionIdentifiers,
                    ((String) decoded[0]).intern(), ResultCode.EMPTY_MESSAGE, MessageField.NONE,
                    challengeRequest.getMessageVersion().getValue()));
        });
    }

    /**
     * Selector 0, with args of {handler, request}. Reports a response of an unexpected type as a
     * protocol error with result code INVALID_MESSAGE_TYPE.
     */
    private static Object sendInvalidMessageTypeError(Object[] args) {
        ThreeDS2ChallengeHandler handler = (ThreeDS2ChallengeHandler) args[0];
        MessageRequest request = (MessageRequest) args[1];
        int i = 2 % 2;
        int tmp = guardSeedB + 101;
        guardSeedA = tmp % 128;
        int i2 = tmp % 2;
        ErrorType errorType = ErrorType.MESSAGE_RECEIVED_INVALID;
        TransactionIdentifiers transactionIds = request.getTransactionIdentifiers();
        int i3 = 49 - TextUtils.getOffsetAfter("", 0);
        byte b = (byte) (127 - (android.os.Process.myPid() >> 22));
        int i4 = TextUtils.getTrimmedLength("") - 1170084819;
        int i5 = 1858702127 - View.MeasureSpec.makeMeasureSpec(0, 0);
        short s = (short) Gravity.getAbsoluteGravity(0, 0);
        Object[] decoded = new Object[1];
        decodeString(i3, b, i4, i5, s, decoded);
        // Uses the last request's identifiers and challengeRequest's message version, so
        // challengeRequest must still be set.
        handler.notifyProtocolError(ErrorTypeKt.toProtocolErrorEvent(errorType, transactionIds,
                ((String) decoded[0]).intern(), ResultCode.INVALID_MESSAGE_TYPE, MessageField.NONE,
                handler.challengeRequest.getMessageVersion().getValue()));
        int i8 = guardSeedB + 111;
        guardSeedA = i8 % 128;
        if (i8 % 2 == 0) {
            int i9 = 2 / 0;
        }
        return null;
    }

    /**
     * Checks a challenge response against the request it answers, then reports exactly one
     * outcome: a version mismatch, a counter mismatch, cancelled, completed, or a new challenge to
     * show.
     */
    private void handleChallengeResponse(ChallengeMessageResponse response) {
        int i = 2 % 2;
        int i1 = guardSeedA + 27;
        guardSeedB = i1 % 128;
        if (i1 % 2 != 0) {
            ifPresent(lastRequest, request -> {
                int i4 = 2 % 2;
                int i5 = guardSeedB + 65;
                guardSeedA = i5 % 128;
                int i6 = i5 % 2;
                if (!request.getMessageVersion().getValue().equals(response.getMessageVersion())) {
                    int i7 = guardSeedA + 31;
                    guardSeedB = i7 % 128;
                    int i8 = i7 % 2;
                    notifyRuntimeError(RuntimeError.MESSAGE_VERSIONS_MISMATCH.toRuntimeErrorEvent());
                    return;
                }
                if (request.getSdkCounterStoA() != response.getAcsCounterAtoS()) {
                    notifyRuntimeError(RuntimeError.MESSAGE_INDICES_MISMATCH.toRuntimeErrorEvent());
                    int i7 = guardSeedB + 27;
                    guardSeedA = i7 % 128;
                    if (i7 % 2 == 0) {
                        int i8 = 2 / 0;
                    }
                    return;
                }
                if (response.isChallengeCompleted()) {
                    if (isChallengeCancelled()) {
                        notifyCancelled();
                        int i7 = guardSeedA + 23;
                        guardSeedB = i7 % 128;
                        int i8 = i7 % 2;
                        return;
                    }
                    notifyCompleted(new CompletionEventImpl(response.getTransactionIdentifiers()
                            .getSdkTransactionId(), response.getTransStatus()));
                    return;
                }
                notifyReceived(response.getChallenge());
            });
            throw null;
        }
        // Without a last request there is nothing to compare against, and the response is ignored.
        ifPresent(lastRequest, request -> {
            int i4 = 2 % 2;
            int i5 = guardSeedB + 65;
            guardSeedA = i5 % 128;
            int i6 = i5 % 2;
            // The versions are compared as strings. For example, a request at version value
            // "2.1.0" and a response with "2.2.0" produce MESSAGE_VERSIONS_MISMATCH.
            if (!request.getMessageVersion().getValue().equals(response.getMessageVersion())) {
                int i7 = guardSeedA + 31;
                guardSeedB = i7 % 128;
                int i8 = i7 % 2;
                notifyRuntimeError(RuntimeError.MESSAGE_VERSIONS_MISMATCH.toRuntimeErrorEvent());
                return;
            }
            // The ACS counter must echo the counter stamped on the request. For example, request 1
            // answered with ACS counter 0 gives MESSAGE_INDICES_MISMATCH and stops processing.
            if (request.getSdkCounterStoA() != response.getAcsCounterAtoS()) {
                notifyRuntimeError(RuntimeError.MESSAGE_INDICES_MISMATCH.toRuntimeErrorEvent());
                int i7 = guardSeedB + 27;
                guardSeedA = i7 % 128;
                if (i7 % 2 == 0) {
                    int i8 = 2 / 0;
                }
                return;
            }
            // A completed challenge ends the flow. A response that is not completed carries the
            // next challenge screen instead.
            if (response.isChallengeCompleted()) {
                // If the request being answered carried a CancelledChallengeInput, completion is
                // reported as a cancellation rather than with the transaction status.
                if (isChallengeCancelled()) {
                    notifyCancelled();
                    int i7 = guardSeedA + 23;
                    guardSeedB = i7 % 128;
                    int i8 = i7 % 2;
                    return;
                }
                // Completion reports the response's SDK transaction id and transaction status.
                notifyCompleted(new CompletionEventImpl(response.getTransactionIdentifiers().getSdkTransactionId(),
                        response.getTransStatus()));
                return;
            }
            // Hands the next challenge to the listener, which is expected to answer later through
            // submitChallengeInput.
            notifyReceived(response.getChallenge());
        });
        int i2 = guardSeedA + 33;
        guardSeedB = i2 % 128;
        int i3 = i2 % 2;
    }

    /**
     * Turns an error message received from the remote side into a protocol error event for the
     * listener.
     */
    private void handleErrorResponse(ErrorMessageResponse response) {
        int i = 2 % 2;
        int i1 = guardSeedB + 45;
        guardSeedA = i1 % 128;
        if (i1 % 2 == 0) {
            ifPresent(lastRequest, request -> {
                int i2 = 2 % 2;
                notifyProtocolError(new ProtocolErrorEventImpl(request.getTransactionIdentifiers()
                        .getSdkTransactionId(),
                        new ErrorMessageImpl(request.getTransactionIdentifiers().getSdkTransactionId(),
                                response.getErrorCode(), response.getErrorDescription(), response.getErrorDetail()),
                        AdditionalDetailsUtilsKt.getBase64EncodedAdditionalDetails(
                                AdditionalDetailsUtilsKt.toResultCode(response.getErrorCode()),
                                null, response.getTransactionIdentifiers(), response.getMessageVersion())));
                int i3 = guardSeedA + 87;
                guardSeedB = i3 % 128;
                int i4 = i3 % 2;
            });
            throw null;
        }
        // Skipped if no request was ever sent.
        ifPresent(lastRequest, request -> {
            int i2 = 2 % 2;
            // The event uses the request's SDK transaction id. The error code, description and
            // detail come from the response, plus Base64 additional details built from the code,
            // the response's identifiers and its version.
            notifyProtocolError(new ProtocolErrorEventImpl(request.getTransactionIdentifiers()
                    .getSdkTransactionId(),
                    new ErrorMessageImpl(request.getTransactionIdentifiers().getSdkTransactionId(),
                            response.getErrorCode(), response.getErrorDescription(), response.getErrorDetail()),
                    AdditionalDetailsUtilsKt.getBase64EncodedAdditionalDetails(
                            AdditionalDetailsUtilsKt.toResultCode(response.getErrorCode()),
                            null, response.getTransactionIdentifiers(), response.getMessageVersion())));
            int i3 = guardSeedA + 87;
            guardSeedB = i3 % 128;
            int i4 = i3 % 2;
        });
    }

    /**
     * Tells the listener that a challenge message is being sent. It is called from
     * submitChallengeRequest before the client submits.
     */
    private void notifyProcessing() {
        int i = 2 % 2;
        int i1 = guardSeedA + 117;
        guardSeedB = i1 % 128;
        int i2 = i1 % 2;
        // Every notify method fetches the listener through selector 4, so the callbacks are no-ops
        // while the challenge is not started.
        ChallengeStatusListener listener = (ChallengeStatusListener) dispatch(new Object[]{this}, 321331859, -321331855,
                System.identityHashCode(this));
        if (listener != null) {
            int i3 = guardSeedA + 45;
            guardSeedB = i3 % 128;
            if (i3 % 2 != 0) {
                listener.processing();
                throw null;
            }
            listener.processing();
        }
    }

    /**
     * Passes the challenge from a response that is not completed to the listener.
     */
    private void notifyReceived(Challenge challenge) {
        int i = 2 % 2;
        int i1 = guardSeedB + 29;
        guardSeedA = i1 % 128;
        int i2 = i1 % 2;
        ChallengeStatusListener listener = (ChallengeStatusListener) dispatch(new Object[]{this}, 321331859, -321331855,
                System.identityHashCode(this));
        if (listener != null) {
            listener.received(challenge);
        }
        int i3 = guardSeedB + 17;
        guardSeedA = i3 % 128;
        int i4 = i3 % 2;
    }

    /**
     * Reports a finished challenge with its completion event.
     */
    private void notifyCompleted(CompletionEvent event) {
        int i = 2 % 2;
        int i1 = guardSeedA + 13;
        guardSeedB = i1 % 128;
        if (i1 % 2 != 0) {
            ChallengeStatusListener listener = (ChallengeStatusListener) dispatch(new Object[]{this}, 321331859,
                    -321331855, System.identityHashCode(this));
            ((Object) null).hashCode();
            throw null;
        }
        ChallengeStatusListener listener = (ChallengeStatusListener) dispatch(new Object[]{this}, 321331859, -321331855,
                System.identityHashCode(this));
        if (listener != null) {
            int i2 = guardSeedB + 125;
            guardSeedA = i2 % 128;
            if (i2 % 2 == 0) {
                listener.completed(event);
                throw null;
            }
            listener.completed(event);
        }
    }

    /**
     * Reports the timeout after handleTimeout has queued the error message.
     */
    private void notifyTimedOut() {
        int i = 2 % 2;
        ChallengeStatusListener listener = (ChallengeStatusListener) dispatch(new Object[]{this}, 321331859, -321331855,
                System.identityHashCode(this));
        if (listener != null) {
            int i1 = guardSeedA + 27;
            guardSeedB = i1 % 128;
            if (i1 % 2 != 0) {
                listener.timedout();
                ((Object) null).hashCode();
                throw null;
            }
            listener.timedout();
        }
        int i1 = guardSeedA + 53;
        guardSeedB = i1 % 128;
        int i2 = i1 % 2;
    }

    /**
     * Shared sink for protocol error events from both failure and response handling.
     */
    private void notifyProtocolError(ProtocolErrorEvent event) {
        int i = 2 % 2;
        int i1 = guardSeedB + 91;
        guardSeedA = i1 % 128;
        int i2 = i1 % 2;
        ChallengeStatusListener listener = (ChallengeStatusListener) dispatch(new Object[]{this}, 321331859, -321331855,
                System.identityHashCode(this));
        if (listener != null) {
            int i3 = guardSeedA + 25;
            guardSeedB = i3 % 128;
            int i4 = i3 % 2;
            listener.protocolError(event);
        }
    }

    /**
     * Shared sink for runtime errors, such as version or counter mismatches, timeouts, connection
     * failures and unknown failures.
     */
    private void notifyRuntimeError(RuntimeErrorEvent event) {
        int i = 2 % 2;
        ChallengeStatusListener listener = (ChallengeStatusListener) dispatch(new Object[]{this}, 321331859, -321331855,
                System.identityHashCode(this));
        if (listener != null) {
            int i1 = guardSeedA + 7;
            guardSeedB = i1 % 128;
            int i2 = i1 % 2;
            listener.runtimeError(event);
        }
        int i1 = guardSeedB + 21;
        guardSeedA = i1 % 128;
        int i2 = i1 % 2;
    }

    /**
     * True only when the last request was a ChallengeMessageRequest carrying a
     * CancelledChallengeInput. Any other request type returns false.
     */
    private boolean isChallengeCancelled() {
        int i = 2 % 2;
        int i1 = guardSeedA + 115;
        int i2 = i1 % 128;
        guardSeedB = i2;
        int i3 = i1 % 2;
        MessageRequest request = this.lastRequest;
        // An error message as the last request never counts as cancelled, even if an earlier
        // challenge input was a cancellation.
        if (request instanceof ChallengeMessageRequest) {
            return ((ChallengeMessageRequest) request).getChallengeInput() instanceof CancelledChallengeInput;
        }
        i2 += 17;
        guardSeedA = i2 % 128;
        int i4 = i2 % 2;
        return false;
    }

    /**
     * Selector 4, with args of {handler}. Returns the listener only while challengeStarted is set,
     * otherwise null.
     */
    private static Object fetchListener(Object[] args) {
        ThreeDS2ChallengeHandler handler = (ThreeDS2ChallengeHandler) args[0];
        int i = 2 % 2;
        // The flag rather than the field is checked, so a listener assigned in createClient stays
        // hidden until start completes.
        if (handler.challengeStarted) {
            ChallengeStatusListener listener = handler.listener;
            int i1 = guardSeedA + 33;
            guardSeedB = i1 % 128;
            if (i1 % 2 != 0) {
                throw null;
            }
            return listener;
        }
        int i1 = guardSeedA + 93;
        guardSeedB = i1 % 128;
        int i2 = i1 % 2;
        return null;
    }

    /**
     * Returns the inverse of challengeStarted. Breaking out of the labelled block means the
     * challenge is started and leads to a false result. Falling through is the not-started path,
     * and the platform calls there have their results discarded.
     */
    private boolean isNotStarted() {
        int i = 2 % 2;
        int counterB = guardSeedB;
        int i1 = counterB + 57;
        int i2 = i1 % 128;
        guardSeedA = i2;
        started:
        {
            if (i1 % 2 == 0) {
                boolean challengeStarted = this.challengeStarted;
                int i3 = 69 / 0;
                if (challengeStarted) {
                    break started;
                }
            } else if (this.challengeStarted) {
                break started;
            }
            counterB += 79;
            guardSeedA = counterB % 128;
            if (counterB % 2 == 0) {
                Gravity.getAbsoluteGravity(0, 0);
                View.MeasureSpec.makeMeasureSpec(1, 0);
                KeyEvent.keyCodeFromString("");
                PointF.length(1.0F, 1.0F);
                SystemClock.uptimeMillis();
                return false;
            }
            Gravity.getAbsoluteGravity(0, 0);
            View.MeasureSpec.makeMeasureSpec(0, 0);
            KeyEvent.keyCodeFromString("");
            PointF.length(0.0F, 0.0F);
            SystemClock.uptimeMillis();
            return true;
        }
        i2 += 65;
        guardSeedB = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        return false;
    }

    /**
     * Equality test against SYSTEM_CONNECTION_FAILURE, done with equals on the constant so a null
     * error type returns false.
     */
    private static boolean isSystemConnectionFailure(ErrorType errorType) {
        int i = 2 % 2;
        int i1 = guardSeedA + 31;
        guardSeedB = i1 % 128;
        int i2 = i1 % 2;
        ErrorType connectionFailure = ErrorType.SYSTEM_CONNECTION_FAILURE;
        if (i2 != 0) {
            connectionFailure.equals(errorType);
            throw null;
        }
        return connectionFailure.equals(errorType);
    }

    /**
     * Equality test against TRANSACTION_TIMED_OUT, also safe for a null argument because equals is
     * called on the constant.
     */
    private static boolean isTransactionTimedOut(ErrorType errorType) {
        int i = 2 % 2;
        int i1 = guardSeedB + 1;
        guardSeedA = i1 % 128;
        if (i1 % 2 == 0) {
            ErrorType.TRANSACTION_TIMED_OUT.equals(errorType);
            throw null;
        }
        boolean equals = ErrorType.TRANSACTION_TIMED_OUT.equals(errorType);
        int i2 = guardSeedA + 21;
        guardSeedB = i2 % 128;
        if (i2 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return equals;
    }

    /**
     * Called once from the static initializer. It fills the table and keys that decodeString
     * reads, and nothing else changes them afterwards.
     */
    static void initDecodeTables() {
        decodeBase = 711171203;
        decodeSeed = -18088522;
        encodedData = new byte[]{84, 103, 66, -69, -71, 89, -28, 31, 76, -77, -95, 95, -109, 82, -73, -65, 93, 76, -26, 14, 73, 79, -71, 89, -70, -105, -48, -27, -15, 11, -25, 17, -30, -17, 17, -31, 31, 83, -74, 31, 27, 84, -73, 16, 83, -76, 23, -29, 18, -20, 23, -29, 47, -113, 111, -105, -40, 61, -97, -98, -103, -110, -33, 34, 110, -111, 104, -51, 38, 101, 117, -105, -98, -104, 100, 105, -56, 33, 100, -100, 116, -102, -108, 98, -41, 38, 97, 103, -111, 113, -110, -65, 26, 38, 36, -42, -121, 104, 45, -43, 61, -45, -35, 43, -98, 111, 40, 46, -40, 56, -37, -42, -102, 107, 39, -40, 33, -124, 111, 44, 60, -34, -41, -47, 45, 32, -127, 104, 45, -43, 61, -45, -35, 43, -98, 111, 40, 46, -40, 56, -37, -10, 41, 108, -107, -36, 40, 107, -105, 102, -57, 33, -102, 124, -98, -111, -44, 40, 110, 103, -57, 33, -106, -110, 103, -104, 97, -60, 40, 109, 106, -102, 106, -109, -104, 106, -106, -48, 40, 110, 103, -57, 63, -104, 111, -104, 126, -111, -64, 63, -34, 42, -103, 104, -106, -41, 61, -98, 97, -115, -84, -84, -84, -84, -84, -84};
        decodeKey = 1876789422;
    }

    /**
     * Same lookup as the inline selector-4 calls in the notify methods, returning null when not
     * started.
     */
    private ChallengeStatusListener currentListener() {
        Object[] objArr = new Object[1];
        objArr[0] = this;
        return (ChallengeStatusListener) dispatch(objArr, 321331859, -321331855, System.identityHashCode(this));
    }

    /**
     * Sends any message through selector 2, submitChallengeRequest, so every outgoing message gets
     * numbering, tracking and processing signals in one place.
     */
    private void sendRequest(final MessageRequest messageRequest) {
        Object[] objArr = new Object[2];
        objArr[0] = this;
        objArr[1] = messageRequest;
        dispatch(objArr, -449906152, 449906154, System.identityHashCode(this));
    }

    /**
     * One-shot task scheduled by createClient. It runs on the Timer's own thread and moves the
     * timeout work to the main thread.
     */
    static final class ChallengeTimeoutTask extends TimerTask {

        /**
         * taskSeed and taskCounter are only read and written by the arithmetic in this task.
         */
        private static int taskSeed;
        private static int taskCounter = 1;

        /**
         * Same selector scheme as the outer dispatch: the expression reduces to i + i1. The value
         * 1 runs the timeout, and anything else posts it.
         */
        public static Object dispatch(Object[] args, int i, int i1, int i2) {
            int i3 = ~i;
            int i4 = ~(~i2 | i3);
            // Worked example: run passes -1151585649 and 1151585649, which sum to 0, so
            // postTimeout is chosen. The posted lambda passes 1222812274 and -1222812273, which
            // sum to 1, so runTimeout is chosen.
            return i * -337 + i1 * 339 + (~(~i1 | i) | i4 | ~(i | i2)) * -338 + ~(i3 | i1) * 338
                    + (~(i | i1 | i2) | i4) * 338 != 1 ? postTimeout(args) : runTimeout(args);
        }

        // Hands the timeout over to the main thread
        private static Object postTimeout(Object[] args) {
            ChallengeTimeoutTask timeoutTask = (ChallengeTimeoutTask) args[0];
            int i = 2 % 2;
            // Posting to the main Looper makes handleTimeout and the listener's timedout callback
            // run on the main thread rather than the Timer thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            // Unqualified dispatch here resolves to this nested class's own method, not the outer
            // handler's.
            mainHandler.post(() -> dispatch(new Object[0], 1222812274, -1222812273, (int) System.currentTimeMillis()));
            int seed = taskSeed;
            int i1 = seed & 0x2b;
            // This expression equals taskSeed + 43, through the identities (a|b) + (a&b) = a + b
            // and 2(a|b) - (a^b) = a + b.
            int i2 = ((seed ^ 0x2b | i1) << 1) - ((seed | 0x2b) & ~i1);
            taskCounter = i2 % 128;
            if (i2 % 2 == 0) {
                int i3 = 8 / 0;
            }
            return null;
        }

        private static Object runTimeout(Object[] args) {
            int i = 2 % 2;
            int seed = taskSeed;
            // This expression equals taskSeed + 87, after the double negation and the complement
            // cancel.
            int i1 = (seed & 0x57) - ~-(-(seed | 0x57)) - 1;
            taskCounter = i1 % 128;
            int i2 = i1 % 2;
            // Looks the handler up again instead of keeping a reference. After a reset this yields
            // a new, unstarted instance, whose handleTimeout returns early.
            ThreeDS2ChallengeHandler.getInstance().handleTimeout();
            int i3 = taskSeed + 27;
            taskCounter = i3 % 128;
            if (i3 % 2 == 0) {
                ((Object) null).hashCode();
                throw null;
            }
            return null;
        }

        /**
         * Entry point called by Timer. It passes this task as args[0] for postTimeout.
         */
        @Override
        public final void run() {
            dispatch(new Object[]{this}, -1151585649, 1151585649, System.identityHashCode(this));
        }
    }
}
