/*
 * Holds one HTTP response's status code, message, headers and body, filled in through the nested
 * Builder and read back through getters. Builder setters each store one value and return the same
 * builder, so calls chain and end with build(), which passes the builder to the Response
 * constructor. Body arrays are copied when set and copied again when read, so neither the caller's
 * array nor the response's own array is ever handed out to be changed. The headers map is not
 * copied at either step, so it stays shared with whoever supplied it.
 */
package com.adyen.threeds2.internal.api;

import io.unico.sdk.capture.HiddenClasses;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class Response {
    private static int stateIndex;
    private static int stateCounter = 1;
    private final int code;
    private final String message;
    /**
     * Stored as the very map given to Builder.headers, so changes made to that map later show up
     * here.
     */
    private final Map<String, List<String>> headers;
    /**
     * Holds the array copied inside Builder.body, never the caller's original; it is null when no
     * body or a null body was set.
     */
    private final byte[] body;

    /**
     * Reads the builder's fields once, so setter calls made on the builder after build() do not
     * alter this response.
     */
    Response(final Builder builder) {
        this.code = builder.code;
        this.message = builder.message;
        this.headers = builder.headers;
        this.body = builder.body;
    }

    public final int getCode() {
        int i = 2 % 2;
        int i1 = stateIndex + 57;
        int i2 = i1 % 128;
        stateCounter = i2;
        int i3 = i1 % 2;
        int code = this.code;
        int i4 = -2 - ~(((i2 | 0x6e) << 1) - (i2 ^ 0x6e));
        stateIndex = i4 % 128;
        if (i4 % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
        return code;
    }

    /**
     * Treats only codes from 200 to 299 inclusive as success.
     */
    public final boolean isSuccessful() {
        int i = 2 % 2;
        int counter = stateCounter;
        int i1 = (counter & ~0x3b | ~counter & 0x3b) + ((counter & 0x3b) << 1);
        int i2 = i1 % 128;
        stateIndex = i2;
        int i3 = i1 % 2;
        int code = this.code;
        // Example: 204 passes this check and the check below and yields true; 300 fails the second
        // check and 199 fails this one, and both reach the false return.
        if (200 <= code) {
            int i4 = i2 & 0x7d;
            int i5 = ~i4 & (i2 | 0x7d);
            int i6 = i4 << 1;
            int i7 = (i5 ^ i6) + ((i6 & i5) << 1);
            stateCounter = i7 % 128;
            int i8 = i7 % 2;
            if (code < 300) {
                int i9 = i2 ^ 0x6b;
                int i10 = ((i2 & 0x6b | i9) << 1) - ~-i9 - 1;
                stateCounter = i10 % 128;
                int i11 = i10 % 2;
                return true;
            }
        }
        int i4 = i2 & 0x2d;
        int i5 = (i2 | 0x2d) & ~i4;
        int i6 = i4 << 1;
        int i7 = (i5 & i6) + (i5 | i6);
        stateCounter = i7 % 128;
        if (i7 % 2 == 0) {
            int i8 = 18 / 0;
        }
        return false;
    }

    public final String getMessage() {
        int i = 2 % 2;
        int i1 = stateCounter + 91;
        int i2 = i1 % 128;
        stateIndex = i2;
        String str;
        if (i1 % 2 != 0) {
            str = this.message;
            int i3 = 6 / 0;
        } else {
            str = this.message;
        }
        i2 += 125;
        stateCounter = i2 % 128;
        int i3 = i2 % 2;
        return str;
    }

    public final Map<String, List<String>> getHeaders() {
        int i = 2 % 2;
        int index = stateIndex;
        int i1 = (index ^ 0xe) + ((index & 0xe) << 1) - 1;
        stateCounter = i1 % 128;
        int i2 = i1 % 2;
        // Returns the stored map itself, so a caller that edits it changes what later calls to
        // getHeaders see.
        Map<String, List<String>> map = this.headers;
        int i3 = index + 11;
        stateCounter = i3 % 128;
        if (i3 % 2 == 0) {
            int i4 = 11 / 0;
        }
        return map;
    }

    public final byte[] getBody() {
        int i = 2 % 2;
        int index = stateIndex;
        int i1 = index & 5;
        int i2 = ~i1 & (index | 5);
        int i3 = -(-(i1 << 1));
        int i4 = (i2 ^ i3) + ((i3 & i2) << 1);
        stateCounter = i4 % 128;
        if (i4 % 2 == 0) {
            Object obj = null;
            obj.hashCode();
        }
        byte[] bArr = this.body;
        // A response built without a body returns null here rather than an empty array.
        if (bArr != null) {
            int i5 = index & 0x3b;
            int i6 = index | 0x3b;
            int i7 = (i5 ^ i6) + ((i6 & i5) << 1);
            stateCounter = i7 % 128;
            int i8 = i7 % 2;
            // Returns a fresh copy on each call, so writing into the result leaves the stored body
            // unchanged.
            byte[] copy = Arrays.copyOf(bArr, bArr.length);
            int currentIndex = stateIndex;
            int i9 = (currentIndex & 0x47) + (currentIndex | 0x47);
            stateCounter = i9 % 128;
            if (i9 % 2 == 0) {
                throw null;
            }
            return copy;
        }
        int i5 = index & 0x73;
        int i6 = i5 + (index ^ 0x73 | i5);
        stateCounter = i6 % 128;
        if (i6 % 2 == 0) {
            throw null;
        }
        return null;
    }

    /**
     * Collects response values in any order before build(); a field that is never set keeps its
     * default: 0 for code and null for the rest.
     */
    public static final class Builder {

        // Stands in for the obfuscator's decoder, which these sources don't hold.
        public static char mapChar(char value) {
            throw HiddenClasses.missingDecoder("mapChar");
        }

        public static char unmaskChar(char value) {
            throw HiddenClasses.missingDecoder("unmaskChar");
        }
        private static int stateIndex;
        private static int stateCounter;
        /**
         * These fields are package-private because the Response constructor reads them directly
         * instead of going through getters.
         */
        int code;
        String message;
        Map<String, List<String>> headers;
        byte[] body;

        static {
            System.loadLibrary("");
            stateIndex = 0;
            stateCounter = 1;
        }

        /**
         * Accepts any int without a range check; isSuccessful alone gives the value meaning.
         */
        public final Builder code(int code) {
            int i = 2 % 2;
            int i1 = stateIndex;
            int i2 = i1 & 3;
            int i3 = (i1 ^ 3 | i2) << 1;
            int i4 = -((i1 | 3) & ~i2);
            int i5 = ((i3 | i4) << 1) - (i4 ^ i3);
            stateCounter = i5 % 128;
            if (i5 % 2 == 0) {
                this.code = code;
                int i6 = 85 / 0;
            } else {
                this.code = code;
            }
            return this;
        }

        /**
         * Stores the reference as given; null is kept and is returned as null by getMessage.
         */
        public final Builder message(String message) {
            int i = 2 % 2;
            int i1 = stateCounter + 11;
            stateIndex = i1 % 128;
            if (i1 % 2 != 0) {
                this.message = message;
                throw null;
            }
            this.message = message;
            return this;
        }

        /**
         * Keeps the caller's map reference instead of a copy, which is why Response.getHeaders can
         * expose changes to it.
         */
        public final Builder headers(Map<String, List<String>> headers) {
            int i = 2 % 2;
            int i1 = stateIndex;
            int i2 = (i1 ^ 0x61) + ((i1 & 0x61) << 1);
            int i3 = i2 % 128;
            stateCounter = i3;
            if (i2 % 2 == 0) {
                this.headers = headers;
                throw null;
            }
            this.headers = headers;
            int i4 = ((i3 | 0x4f) << 1) - ~-(~i3 & 0x4f | i3 & ~0x4f) - 1;
            stateIndex = i4 % 128;
            int i5 = i4 % 2;
            return this;
        }

        public final Builder body(byte[] body) {
            int i = 2 % 2;
            int counter = stateCounter;
            int i1 = counter & 0x47;
            int i2 = (~i1 & (counter | 0x47)) - ~(i1 << 1) - 1;
            stateIndex = i2 % 128;
            int i3 = i2 % 2;
            // Stays null when the argument is null, so clearing the body with body(null) also
            // works after a body was set.
            byte[] copy = null;
            if (i3 != 0) {
                throw null;
            }
            if (body != null) {
                int i4 = (counter ^ 0x15 | counter & 0x15) << 1;
                int i5 = -(~counter & 0x15 | counter & ~0x15);
                int i6 = (i4 & i5) + (i5 | i4);
                stateIndex = i6 % 128;
                int i7 = i6 % 2;
                // Copying here means that changes the caller makes to its array after this call
                // never reach a response built later.
                copy = Arrays.copyOf(body, body.length);
                int i8 = stateCounter + 109;
                stateIndex = i8 % 128;
                if (i8 % 2 != 0) {
                    int i9 = 5 / 3;
                }
            } else {
                int i4 = counter & 0x25;
                int i5 = (counter | 0x25) & ~i4;
                int i6 = -(-(i4 << 1));
                int i7 = ((i5 | i6) << 1) - (i6 ^ i5);
                stateIndex = i7 % 128;
                int i8 = i7 % 2;
            }
            this.body = copy;
            int i4 = stateIndex;
            int i5 = (i4 & 0x57) + (i4 | 0x57);
            stateCounter = i5 % 128;
            int i6 = i5 % 2;
            return this;
        }

        /**
         * Each call creates a new Response from the current field values, so one builder can
         * produce several responses.
         */
        public final Response build() {
            int i = 2 % 2;
            Response response = new Response(this);
            int counter = stateCounter;
            int i1 = counter & 0x59;
            int i2 = i1 - ~(counter ^ 0x59 | i1) - 1;
            stateIndex = i2 % 128;
            if (i2 % 2 != 0) {
                throw null;
            }
            return response;
        }

        public static native char x(int value);
    }
}
