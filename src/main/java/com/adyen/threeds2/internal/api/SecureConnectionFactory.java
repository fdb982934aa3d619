/*
 * Opens URL connections for the SDK's HTTP calls, wrapping each one with
 * FirebasePerfUrlConnection.instrument before it is configured. HTTPS connections receive one
 * class-wide SSLSocketFactory, a TlsSocketFactory created during class initialization. Every other
 * HttpURLConnection goes to the subclass's configure method. A static key feeds the private string
 * decoder, and initKey must set that key before the decoder is first used.
 */
package com.adyen.threeds2.internal.api;

import android.text.TextUtils;

import atd.decoder.DecoderState;

import com.adyen.threeds2.ChallengeResult;
import com.adyen.threeds2.InitializeResultKt;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public abstract class SecureConnectionFactory {
    private static int decodeCounter;
    private static int decodeIndex = 1;
    private static int stateCounter;

    /**
     * Mixed into both DecoderState.prepare and decodeChar, so decode gives nothing usable until
     * initKey has run.
     */
    private static long key;

    // Decodes an obfuscated string literal and stores the result in objArr[0].
    private static void decode(String str, int i, Object[] objArr) {
        int i1 = 2 % 2;
        char[] charArray = null;
        if (str != null) {
            int i2 = decodeIndex + 55;
            decodeCounter = i2 % 128;
            int i3 = i2 % 2;
            charArray = str.toCharArray();
        }
        DecoderState state = new DecoderState();
        // From index 4 on, each char is XORed with one of the first four chars (position % 4) and
        // then passed through decodeChar. The resulting string leaves out those four leading
        // chars.
        char[] chars = DecoderState.prepare(key ^ 0x1e22cd2f140bc253L, charArray, i);
        state.position = 4;
        while (state.position < chars.length) {
            state.offset = state.position - 4;
            chars[state.position] = ChallengeResult.Cancelled.decodeChar(chars[state.position] ^ chars[state.position % 4], state.offset, key);
            InitializeResultKt.advance(state, state);
        }
        String str2 = new String(chars, 4, chars.length - 4);
        int i2 = decodeIndex + 35;
        decodeCounter = i2 % 128;
        if (i2 % 2 != 0) {
            throw null;
        }
        objArr[0] = str2;
    }

    private static int stateIndex = 1;

    private static final SSLSocketFactory socketFactory;

    static {
        // Runs before the socket factory is built because the catch block below calls decode, and
        // decode depends on key.
        initKey();
        try {
            // Created once when the class loads, then reused by every HTTPS connection that open
            // returns.
            socketFactory = new TlsSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            int offset = -TextUtils.indexOf("", '0', 0);
            Object[] objArr = new Object[1];
            decode("", offset, objArr);
            String message = ((String) objArr[0]).intern();
            // Rethrowing from the static initializer makes class loading fail, so no instance of
            // this factory can be used afterwards.
            throw new RuntimeException(message, e);
        }
        int i = stateIndex + 87;
        stateCounter = i % 128;
        if (i % 2 != 0) {
            Object obj = null;
            obj.hashCode();
        }
    }

    public final HttpURLConnection open(String str) throws IOException {
        int i = 2 % 2;
        // The cast assumes an http or https URL; a malformed URL makes new URL throw
        // MalformedURLException, which is an IOException.
        HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(str).openConnection());
        if (httpURLConnection instanceof HttpsURLConnection) {
            HttpsURLConnection httpsURLConnection = (HttpsURLConnection) httpURLConnection;
            // Overrides only the socket factory; the caller still sets the method, the timeouts
            // and the headers.
            httpsURLConnection.setSSLSocketFactory(socketFactory);
            int i1 = stateIndex + 111;
            stateCounter = i1 % 128;
            int i2 = i1 % 2;
            return httpsURLConnection;
        }
        // Only plain HTTP connections reach the subclass hook.
        HttpURLConnection configure = configure(httpURLConnection);
        int i1 = stateCounter + 81;
        stateIndex = i1 % 128;
        int i2 = i1 % 2;
        return configure;
    }

    /**
     * Called only by open, and only for connections that are not HttpsURLConnection; it returns
     * the connection that open hands back.
     */
    abstract HttpURLConnection configure(HttpURLConnection httpURLConnection);

    static void initKey() {
        key = 3081807488857172020L;
    }
}
