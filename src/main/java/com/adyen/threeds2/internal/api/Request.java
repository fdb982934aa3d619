/*
 * Holds one outgoing HTTP request as a fixed value: a URL, a method, a header map and an optional
 * body. Callers fill a Builder through url, headers and a method setter (method, get or post),
 * then call build, which rejects a missing URL and passes the builder to the Request constructor.
 * The two-argument method setter checks the method and body against HttpMethod rules and stores a
 * copy of the body, and getBody returns another copy. Exception messages are kept as int arrays
 * and turned into text by decodeString only when a check fails.
 */
package com.adyen.threeds2.internal.api;

import io.unico.sdk.capture.HiddenClasses;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewConfiguration;

import atd.cipher.CipherState;

import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName;
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities;
import com.adyen.threeds2.internal.util.DestroyableString;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Built only through Builder.build, so every instance has a URL that passed the checks in url and
 * build.
 */
public final class Request {

    // Stands in for the obfuscator's decoder, which these sources don't hold.
    public static int keyOffset(int key) {
        throw HiddenClasses.missingDecoder("keyOffset");
    }
    private final String url;
    private final HttpMethod method;
    /**
     * Stored as passed to Builder.headers, not copied, so the caller, the builder and each built
     * Request can share this map.
     */
    private final Map<String, List<String>> headers;
    /**
     * Either null or the copy made in Builder.method(HttpMethod, byte[]), so the caller's array
     * does not alias it.
     */
    private final byte[] body;
    // Counters that only steer control flow; they carry no request state.
    private static int stateIndex;
    private static int stateFlag;

    static {
        // Runs before the counters are set, so the native method v is linked as soon as the class
        // initialises; if loading fails, class initialisation fails.
        System.loadLibrary("aa867d");
        stateIndex = 0;
        stateFlag = 1;
    }

    public static final class Builder {
        String url;
        byte[] body;
        /**
         * A builder on which no method setter is called builds a GET with no body.
         */
        HttpMethod method = HttpMethod.GET;
        /**
         * Starts as an empty map, but headers(null) replaces it with null and build does not check
         * it.
         */
        Map<String, List<String>> headers = new HashMap<>();
        // Counters that only steer control flow.
        private static int stateIndex = 1;
        private static int stateFlag;
        private static int tempState;
        private static int tempStateNext = 1;
        // Key of the string cipher (placeholder).
        private static int[] cipherKey = new int[18];

        /**
         * Stores a non-null, non-empty URL and returns this builder for chaining; null and empty
         * input each throw NullPointerException with its own decoded message.
         */
        public final Builder url(String url) {
            int i = 2 % 2;
            int i1 = stateFlag + 49;
            stateIndex = i1 % 128;
            if (i1 % 2 == 0) {
                ((Object) null).hashCode();
                throw null;
            }
            // Null is checked before isEmpty, so a null URL reaches its own message instead of
            // failing inside isEmpty.
            if (url != null) {
                if (!url.isEmpty()) {
                    this.url = url;
                    int i2 = stateIndex + 49;
                    stateFlag = i2 % 128;
                    if (i2 % 2 != 0) {
                        throw null;
                    }
                    return this;
                }
                int[] encoded = {907839020, 1384826605, 1467858964, -1396320185, -2090262277, -1509722070, 1104901725,
                        -527807554};
                // For any pid below 2^22 the shift gives 0, so 13 of the 16 chars that these eight
                // ints decode to are kept.
                int length = (android.os.Process.myPid() >> 22) + 13;
                Object[] out = new Object[1];
                decodeString(encoded, length, out);
                String message = ((String) out[0]).intern();
                throw new NullPointerException(message);
            }
            int[] encoded = {907839020, 1384826605, 2114499133, 554684630, -1480965799, 1549457056};
            // TextUtils.indexOf with an end index of 0 searches nothing and returns -1, so the
            // length is 12, which fills all 12 chars of the six ints.
            int length = 11 - TextUtils.indexOf("", '0', 0, 0);
            Object[] out = new Object[1];
            decodeString(encoded, length, out);
            String message = ((String) out[0]).intern();
            throw new NullPointerException(message);
        }

        /**
         * Sets only the method, with no body rules applied, and leaves any stored body in place;
         * use method(HttpMethod, byte[]) to set both together.
         */
        public final Builder method(HttpMethod method) {
            int i = 2 % 2;
            int i1 = stateIndex + 19;
            int i2 = i1 % 128;
            stateFlag = i2;
            check: {
                if (i1 % 2 != 0) {
                    int i3 = 6 / 0;
                    if (method == null) {
                        break check;
                    }
                } else if (method == null) {
                    break check;
                }
                this.method = method;
                i2 += 57;
                stateIndex = i2 % 128;
                int i3 = i2 % 2;
                return this;
            }
            int[] encoded = {-2141295421, -2105487595, -229267982, -1971697218, 919221179, 1651714308, 1830610408,
                    -707662112};
            // An empty needle makes indexOf return the start index 0, so 15 of the 16 decoded
            // chars are kept.
            int length = TextUtils.indexOf("", "", 0) + 15;
            Object[] out = new Object[1];
            decodeString(encoded, length, out);
            String message = ((String) out[0]).intern();
            throw new NullPointerException(message);
        }

        // Decodes an encrypted string: each pair of ints is one 64-bit block run through 16 Feistel rounds.
        private static void decodeString(int[] encoded, int length, Object[] out) {
            // Each call decodes one message from scratch and writes it to out[0], which the
            // callers then intern.
            int i1 = 2 % 2;
            CipherState state = new CipherState();
            char[] block = new char[4];
            char[] chars = new char[encoded.length * 2];
            int[] key = Builder.cipherKey;
            // The key is unmasked entry by entry through AlwaysFinishActivities; this first copy
            // only supplies the length for roundKeys.
            if (key != null) {
                int i2 = tempState;
                int i3 = i2 + 3;
                tempStateNext = i3 % 128;
                int keyLength;
                int[] unmasked;
                if (i3 % 2 == 0) {
                    keyLength = key.length;
                    unmasked = new int[keyLength];
                } else {
                    keyLength = key.length;
                    unmasked = new int[keyLength];
                }
                i2 += 109;
                tempStateNext = i2 % 128;
                int i4 = i2 % 2;
                for (int i5 = 0; i5 < keyLength; i5++) {
                    unmasked[i5] = AlwaysFinishActivities.Companion.unmask(key[i5]);
                }
                key = unmasked;
            }
            // If cipherKey were null, key.length would throw NullPointerException here, so the key
            // must be set before any message is decoded.
            int keyLength = key.length;
            int[] roundKeys = new int[keyLength];
            int[] sourceKey = Builder.cipherKey;
            if (sourceKey != null) {
                int sourceLength = sourceKey.length;
                int[] unmasked = new int[sourceLength];
                for (int i2 = 0; i2 < sourceLength; i2++) {
                    unmasked[i2] = AlwaysFinishActivities.Companion.unmask(sourceKey[i2]);
                }
                sourceKey = unmasked;
            }
            // roundKeys is a fresh, unmasked copy, so the reversals below never change cipherKey.
            System.arraycopy(sourceKey, 0, roundKeys, 0, keyLength);
            state.index = 0;
            int i2 = tempState + 85;
            tempStateNext = i2 % 128;
            int i3 = i2 % 2;
            // Every pass reads encoded[index] and encoded[index + 1], so encoded needs an even
            // length or the second read goes past its end.
            while (state.index < encoded.length) {
                // Each int is split into its high and low 16-bit halves as chars; the char cast
                // drops the sign, so shifting the high half back up and adding the low half gives
                // the same 32 bits again.
                block[0] = (char) (encoded[state.index] >> 16);
                block[1] = (char) encoded[state.index];
                block[2] = (char) (encoded[state.index + 1] >> 16);
                block[3] = (char) encoded[state.index + 1];
                state.left = (block[0] << 16) + block[1];
                state.right = (block[2] << 16) + block[3];
                // The same reverse call comes again after the block, so every block starts from
                // the same arrangement of roundKeys as long as that call undoes itself.
                CipherState.reverse(roundKeys);
                for (int i4 = 0; i4 < 16; i4++) {
                    // Sixteen rounds use roundKeys[0] to roundKeys[15]; each one folds a key into
                    // left, gets the new half from feistelRound, and moves right into left.
                    state.left ^= roundKeys[i4];
                    int mixed = OsName.Companion.feistelRound(state, CipherState.mix(state.left), state, state);
                    state.left = state.right;
                    state.right = mixed;
                }
                // Swapping back undoes the swap from the last round, and then entries 16 and 17
                // are XORed in; this is why the key array holds 18 ints.
                int left = state.left;
                state.left = state.right;
                state.right = left;
                state.right ^= roundKeys[16];
                state.left ^= roundKeys[17];
                int leftOut = state.left;
                int rightOut = state.right;
                block[0] = (char) (state.left >>> 16);
                block[1] = (char) state.left;
                block[2] = (char) (state.right >>> 16);
                block[3] = (char) state.right;
                CipherState.reverse(roundKeys);
                // Each block writes chars 2·index to 2·index+3, so an index that grows by two per
                // block fills chars with no gaps or overlaps.
                chars[state.index * 2] = block[0];
                chars[state.index * 2 + 1] = block[1];
                chars[state.index * 2 + 2] = block[2];
                chars[state.index * 2 + 3] = block[3];
                DestroyableString.nextBlock(state, state);
            }
            // The length cuts off trailing padding and must not exceed encoded.length * 2: eight
            // ints give 16 chars, of which url keeps 13 for an empty URL.
            out[0] = new String(chars, 0, length);
        }

        /**
         * Accepts any map, null included, and keeps the reference, so later changes the caller
         * makes to the map show up in the built request.
         */
        public final Builder headers(Map<String, List<String>> headers) {
            int i = 2 % 2;
            int index = Builder.stateIndex;
            int i1 = index + 31;
            stateFlag = i1 % 128;
            int i2 = i1 % 2;
            this.headers = headers;
            int i3 = index + 25;
            stateFlag = i3 % 128;
            int i4 = i3 % 2;
            return this;
        }

        /**
         * Goes through method(GET, null), which also clears any body stored earlier.
         */
        public final Builder get() {
            int i = 2 % 2;
            int i1 = stateFlag + 77;
            stateIndex = i1 % 128;
            int i2 = i1 % 2;
            Builder builder = method(HttpMethod.GET, null);
            int i3 = stateIndex + 21;
            stateFlag = i3 % 128;
            if (i3 % 2 != 0) {
                throw null;
            }
            return builder;
        }

        /**
         * Goes through method(POST, body), so the body rules and the copy made there apply; a null
         * body gets the check for methods that need a body.
         */
        public final Builder post(byte[] body) {
            int i = 2 % 2;
            int i1 = stateIndex + 49;
            stateFlag = i1 % 128;
            int i2 = i1 % 2;
            Builder builder = method(HttpMethod.POST, body);
            int i3 = stateFlag + 119;
            stateIndex = i3 % 128;
            int i4 = i3 % 2;
            return builder;
        }

        /**
         * Checks the pair before changing any field, so a rejected call leaves the builder as it
         * was.
         */
        public final Builder method(HttpMethod method, byte[] body) {
            int i = 2 % 2;
            int i1 = stateIndex + 83;
            stateFlag = i1 % 128;
            check: {
                if (i1 % 2 != 0) {
                    int i2 = 9 / 0;
                    if (method == null) {
                        break check;
                    }
                } else if (method == null) {
                    break check;
                }
                // A body with a method that permits none throws IllegalArgumentException; the
                // message is a decoded prefix, then the method, then a decoded suffix.
                if (body != null && !HttpMethod.permitsRequestBody(method)) {
                    StringBuilder builder = new StringBuilder();
                    int[] encoded = {-2141295421, -2105487595, 302502874, 805114028};
                    long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                    // The sign of the timeout is added to 6, so a positive timeout gives 7 chars,
                    // the same length the next check uses for the same prefix.
                    int length = (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 6;
                    Object[] out = new Object[1];
                    decodeString(encoded, length, out);
                    StringBuilder partial = builder.append(((String) out[0]).intern())
                            .append(method);
                    int[] encodedSuffix = {-1783337077, 1720954924, -787144648, -1553640935, 92373434, -1874488061,
                            -1923955844, -1975084410, -1889972576, -1024314347, -1868453166, -1353134038, 1559263418,
                            1693729439, 296670586, -1823451234};
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    // A positive timeout gives 30, which fits inside the 32 chars that these
                    // sixteen ints decode to.
                    int suffixLength = 31 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1);
                    Object[] suffixOut = new Object[1];
                    decodeString(encodedSuffix, suffixLength, suffixOut);
                    String message = partial.append(((String) suffixOut[0]).intern()).toString();
                    throw new IllegalArgumentException(message);
                }
                // A missing body with a method that requires one is rejected in the same way, with
                // a shorter suffix.
                if (body == null && HttpMethod.requiresRequestBody(method)) {
                    StringBuilder builder = new StringBuilder();
                    int[] encoded = {-2141295421, -2105487595, 302502874, 805114028};
                    // With no modes requested, getCapsMode returns 0, so the length is 7.
                    int length = TextUtils.getCapsMode("", 0, 0) + 7;
                    Object[] out = new Object[1];
                    decodeString(encoded, length, out);
                    StringBuilder partial = builder.append(((String) out[0]).intern())
                            .append(method);
                    int[] encodedSuffix = {-1783337077, 1720954924, 92373434, -1874488061, -1923955844, -1975084410,
                            -1889972576, -1024314347, -1868453166, -1353134038, 1559263418, 1693729439, 296670586,
                            -1823451234};
                    // Color.alpha(0) is 0, so 26 of the 28 decoded chars are kept.
                    int suffixLength = Color.alpha(0) + 26;
                    Object[] suffixOut = new Object[1];
                    decodeString(encodedSuffix, suffixLength, suffixOut);
                    String message = partial.append(((String) suffixOut[0]).intern()).toString();
                    throw new IllegalArgumentException(message);
                }
                this.method = method;
                byte[] bodyCopy;
                if (body != null) {
                    // The copy means later writes to the caller's array do not change this builder
                    // or any Request built from it.
                    bodyCopy = Arrays.copyOf(body, body.length);
                    int i2 = stateFlag + 43;
                    stateIndex = i2 % 128;
                    if (i2 % 2 == 0) {
                        int i3 = 2 / 2;
                    }
                } else {
                    // A null body replaces any earlier body, so switching to a method that takes
                    // no body drops it.
                    bodyCopy = null;
                }
                this.body = bodyCopy;
                return this;
            }
            int[] encoded = {-2141295421, -2105487595, -229267982, -1971697218, 919221179, 1651714308, 1830610408,
                    -707662112};
            float maxVolume = AudioTrack.getMaxVolume();
            // A positive maximum volume gives 15, the same length method(HttpMethod) uses for the
            // same encoded message.
            int length = (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 14;
            Object[] out = new Object[1];
            decodeString(encoded, length, out);
            String message = ((String) out[0]).intern();
            throw new NullPointerException(message);
        }

        /**
         * A URL can only be set through url, which rejects empty strings, so this check only has
         * to catch a URL that was never set.
         */
        public final Request build() {
            int i = 2 % 2;
            int i1 = stateFlag + 113;
            stateIndex = i1 % 128;
            check: {
                if (i1 % 2 == 0) {
                    String url = this.url;
                    int i2 = 13 / 0;
                    if (url == null) {
                        break check;
                    }
                } else if (this.url == null) {
                    break check;
                }
                // The constructor copies references; later builder calls replace fields rather
                // than changing them, so a built Request keeps its values, except that the headers
                // map is shared.
                Request request = new Request(this);
                int i2 = stateFlag + 49;
                stateIndex = i2 % 128;
                if (i2 % 2 == 0) {
                    int i3 = 25 / 0;
                }
                return request;
            }
            int[] encoded = {907839020, 1384826605, 2114499133, 554684630, -1480965799, 1549457056};
            float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
            // complexToFraction of zero data is 0, so 12 chars are kept, the same text url uses
            // for a null URL, but thrown here as IllegalStateException.
            int length = (complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 12;
            Object[] out = new Object[1];
            decodeString(encoded, length, out);
            String message = ((String) out[0]).intern();
            throw new IllegalStateException(message);
        }
    }

    /**
     * Package-private and without checks of its own; build runs the URL check before calling it.
     */
    Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public final String getUrl() {
        int i = 2 % 2;
        int index = stateIndex;
        int i2 = index ^ 7;
        int i3 = (index & 7) << 1;
        int i4 = ((i2 | i3) << 1) - (i3 ^ i2);
        int i5 = i4 % 128;
        stateFlag = i5;
        int i6 = i4 % 2;
        String url = this.url;
        int i7 = i5 & 0x4f;
        int i8 = -(-(i5 ^ 0x4f | i7));
        int i9 = (i7 ^ i8) + ((i8 & i7) << 1);
        stateIndex = i9 % 128;
        if (i9 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        return url;
    }

    public final HttpMethod getMethod() {
        int i = 2 % 2;
        int flag = stateFlag;
        int i1 = flag & 0x17;
        int i2 = i1 - ~-(-(flag ^ 0x17 | i1)) - 1;
        stateIndex = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        HttpMethod httpMethod = this.method;
        System.identityHashCode(this);
        System.identityHashCode(this);
        return httpMethod;
    }

    public final Map<String, List<String>> getHeaders() {
        int i = 2 % 2;
        int flag = stateFlag;
        int i1 = (flag ^ 0x2a) + ((flag & 0x2a) << 1) - 1;
        stateIndex = i1 % 128;
        if (i1 % 2 != 0) {
            ((Object) null).hashCode();
            throw null;
        }
        // Returns the stored map itself, not a copy, so a caller that changes it changes this
        // request.
        return this.headers;
    }

    public final byte[] getBody() {
        int i = 2 % 2;
        int index = stateIndex;
        int i2 = ((index | 0x6b) << 1) - ~-(index ^ 0x6b) - 1;
        int i3 = i2 % 128;
        stateFlag = i3;
        int i4 = i2 % 2;
        byte[] bArr = this.body;
        if (bArr != null) {
            i3 += 45;
            stateIndex = i3 % 128;
            if (i3 % 2 != 0) {
                Arrays.copyOf(bArr, bArr.length);
                throw null;
            }
            // Each call returns a new copy, so changing the returned array does not change this
            // request.
            byte[] copy = Arrays.copyOf(bArr, bArr.length);
            int flag = stateFlag;
            int i5 = (flag & 5) + (flag | 5);
            stateIndex = i5 % 128;
            if (i5 % 2 != 0) {
                int i6 = 43 / 0;
            }
            return copy;
        }
        int i5 = index ^ 0x5f;
        int i6 = ((index & 0x5f | i5) << 1) - ~-i5 - 1;
        stateFlag = i6 % 128;
        if (i6 % 2 == 0) {
            throw null;
        }
        // Null here means no body was set, as after get() or a method(...) call without a body.
        return null;
    }

    public static native int v(int p0);
}
