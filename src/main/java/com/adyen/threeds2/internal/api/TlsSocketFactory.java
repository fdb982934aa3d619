/*
 * Wraps an SSLSocketFactory taken from an SSLContext and restricts each SSLSocket it produces to a
 * one-entry protocol list. The constructor decodes two strings with decodeString: the protocol
 * name passed to SSLContext.getInstance and the single entry of the protocols array. Each
 * createSocket overload asks the wrapped factory for a socket and passes it through applyProtocols
 * before returning it. The no-argument overload goes through createSocketDispatch and
 * createSocketImpl, with this carried in args[0]. The cipher suite queries forward unchanged to
 * the wrapped factory.
 */
package com.adyen.threeds2.internal.api;

import android.graphics.PointF;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewConfiguration;

import atd.decode.CharDecodeState;

import com.adyen.threeds2.internal.SdkIdentifier;
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult;
import com.adyen.threeds2.internal.security.checker.MaliciousApps;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory that delegates to a fresh SSLContext and limits every created socket
 * to a fixed set of enabled protocols.
 */
final class TlsSocketFactory extends SSLSocketFactory {
    /**
     * Built once in the constructor; every socket and cipher suite query goes through it.
     */
    private final SSLSocketFactory delegate;
    /**
     * Single-element array handed to setEnabledProtocols for every SSLSocket this factory creates.
     */
    private final String[] protocols;
    /**
     * The static tables and keys are read only by decodeString; encodedShorts supplies values when
     * encodedBytes is null.
     */
    private static byte[] encodedBytes = {};
    private static int lengthKey = 1876789486;
    private static short[] encodedShorts;
    private static int flowSeed = 1;
    private static int flowState;
    private static int offsetKey = -1895591842;
    private static int builderKey = 149741916;
    private static int decodeSeed = 1;
    private static int decodeState;

    /**
     * Ignores first, second and hash; createSocketImpl casts args[0] to TlsSocketFactory, so any
     * other element type raises ClassCastException.
     */
    public static Object createSocketDispatch(Object[] args, int first, int second, int hash) throws IOException {
        return createSocketImpl(args);
    }

    /**
     * Throws NoSuchAlgorithmException when the decoded name is not an SSLContext protocol the
     * platform supports, and KeyManagementException when init fails.
     */
    TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        long uptimeMillis = SystemClock.uptimeMillis();
        // The sign of the uptime, minus 68; with a positive uptime this is 1 - 68 = -67.
        int lengthSeed = (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) - 68;
        byte xorKey = (byte) (-121 - (ViewConfiguration.getScrollDefaultDelay() >> 16));
        int maximumFlingVelocity = (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 522315534;
        int myTid = (android.os.Process.myTid() >> 22) - 1731291548;
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        short shift = (short) (1 - (globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1));
        Object[] objArr = new Object[1];
        decodeString(lengthSeed, xorKey, maximumFlingVelocity, myTid, shift, objArr);
        SSLContext instance = SSLContext.getInstance(((String) objArr[0]).intern());
        // Passing null for key managers, trust managers and the random source makes the context
        // use the platform defaults for each.
        instance.init(null, null, null);
        this.delegate = instance.getSocketFactory();
        String[] strArr = new String[1];
        // The second decode gets its arguments from platform calls with fixed inputs, and its
        // result becomes the only element of the protocols array.
        int absoluteGravity = -67 - Gravity.getAbsoluteGravity(0, 0);
        float length = PointF.length(0.0F, 0.0F);
        byte protocolXorKey = (byte) ((length > 0.0F ? 1 : length == 0.0F ? 0 : -1) - 111);
        int indexOf = 522315536 - TextUtils.indexOf("", '0', 0);
        int mirror = -1731291596 + AndroidCharacter.getMirror('0');
        short lastIndexOf = (short) (-1 - TextUtils.lastIndexOf("", '0', 0, 0));
        Object[] objArr2 = new Object[1];
        decodeString(absoluteGravity, protocolXorKey, indexOf, mirror, lastIndexOf, objArr2);
        strArr[0] = ((String) objArr2[0]).intern();
        this.protocols = strArr;
    }

    /**
     * Returns the wrapped factory's list unchanged; the protocol restriction does not filter
     * cipher suites.
     */
    @Override
    public final String[] getDefaultCipherSuites() {
        int zero = 2 % 2;
        int next = flowSeed + 101;
        flowState = next % 128;
        if (next % 2 != 0) {
            this.delegate.getDefaultCipherSuites();
            throw null;
        }
        String[] defaultCipherSuites = this.delegate.getDefaultCipherSuites();
        int after = flowSeed + 13;
        flowState = after % 128;
        int parity = after % 2;
        return defaultCipherSuites;
    }

    /**
     * As with the defaults, the supported suites are reported unfiltered.
     */
    @Override
    public final String[] getSupportedCipherSuites() {
        int zero = 2 % 2;
        int next = flowState + 35;
        flowSeed = next % 128;
        String[] supportedCipherSuites;
        if (next % 2 == 0) {
            supportedCipherSuites = this.delegate.getSupportedCipherSuites();
            int trap = 94 / 0;
        } else {
            supportedCipherSuites = this.delegate.getSupportedCipherSuites();
        }
        int after = flowSeed + 49;
        flowState = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return supportedCipherSuites;
    }

    /**
     * The wrapped factory returns an unconnected socket, so protocols are set before any connect
     * or handshake takes place.
     */
    private static Object createSocketImpl(Object[] args) throws IOException {
        TlsSocketFactory factory = (TlsSocketFactory) args[0];
        int zero = 2 % 2;
        int next = flowState + 101;
        flowSeed = next % 128;
        if (next % 2 == 0) {
            factory.applyProtocols(factory.delegate.createSocket());
            throw null;
        }
        Socket socket = factory.applyProtocols(factory.delegate.createSocket());
        int after = flowState + 103;
        flowSeed = after % 128;
        int parity = after % 2;
        return socket;
    }

    /**
     * Layers TLS over an existing connected socket; with autoClose true, closing the returned
     * socket also closes the one passed in.
     */
    @Override
    public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        int zero = 2 % 2;
        int next = flowSeed + 109;
        flowState = next % 128;
        int parity = next % 2;
        Socket created = this.delegate.createSocket(socket, host, port, autoClose);
        if (parity != 0) {
            applyProtocols(created);
            ((Object) null).hashCode();
            throw null;
        }
        return applyProtocols(created);
    }

    /**
     * The socket is already TCP-connected here, but the TLS handshake only starts on first I/O or
     * startHandshake, so the protocols set afterwards still govern it.
     */
    @Override
    public final Socket createSocket(String host, int port) throws IOException {
        int zero = 2 % 2;
        int next = flowSeed + 9;
        flowState = next % 128;
        int parity = next % 2;
        Socket applyProtocols = applyProtocols(this.delegate.createSocket(host, port));
        int after = flowSeed + 25;
        flowState = after % 128;
        if (after % 2 != 0) {
            int trap = 61 / 0;
        }
        return applyProtocols;
    }

    /**
     * Same as the two-argument form, but bound to the given local address and port.
     */
    @Override
    public final Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        int zero = 2 % 2;
        int next = flowSeed + 23;
        flowState = next % 128;
        int parity = next % 2;
        Socket applyProtocols = applyProtocols(this.delegate.createSocket(host, port, localAddress, localPort));
        int after = flowSeed + 23;
        flowState = after % 128;
        int afterParity = after % 2;
        return applyProtocols;
    }

    /**
     * Address-based variant; the delegate connects first and the protocols are applied before the
     * result is returned.
     */
    @Override
    public final Socket createSocket(InetAddress inetAddress, int port) throws IOException {
        int zero = 2 % 2;
        int next = flowSeed + 47;
        flowState = next % 128;
        int parity = next % 2;
        Socket createSocket = this.delegate.createSocket(inetAddress, port);
        if (parity != 0) {
            applyProtocols(createSocket);
            throw null;
        }
        return applyProtocols(createSocket);
    }

    /**
     * Address-based variant with an explicit local binding; it follows the same
     * delegate-then-restrict order.
     */
    @Override
    public final Socket createSocket(InetAddress inetAddress, int port, InetAddress localAddress, int localPort) throws IOException {
        int zero = 2 % 2;
        int next = flowState + 29;
        flowSeed = next % 128;
        Socket applyProtocols;
        if (next % 2 == 0) {
            applyProtocols = applyProtocols(this.delegate.createSocket(inetAddress, port, localAddress, localPort));
            int trap = 39 / 0;
        } else {
            applyProtocols = applyProtocols(this.delegate.createSocket(inetAddress, port, localAddress, localPort));
        }
        int after = flowSeed + 63;
        flowState = after % 128;
        int parity = after % 2;
        return applyProtocols;
    }

    /**
     * Sockets that are not SSLSockets are returned untouched; setEnabledProtocols throws
     * IllegalArgumentException if the protocol entry is not supported by the socket.
     */
    private Socket applyProtocols(Socket socket) {
        int zero = 2 % 2;
        if (socket instanceof SSLSocket) {
            int next = flowSeed + 29;
            flowState = next % 128;
            if (next % 2 != 0) {
                ((SSLSocket) socket).setEnabledProtocols(this.protocols);
                ((Object) null).hashCode();
                throw null;
            }
            ((SSLSocket) socket).setEnabledProtocols(this.protocols);
        }
        int after = flowState + 71;
        flowSeed = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return socket;
    }

    // Decodes an obfuscated string from the static tables and stores it in out[0].
    private static void decodeString(int lengthSeed, byte xorKey, int offset, int seed, short shift, Object[] out) {
        int zero = 2 % 2;
        CharDecodeState state = new CharDecodeState();
        StringBuilder builder = new StringBuilder();
        // A combined value of -1 means the length is read from the encoded tables instead of being
        // used directly.
        int length = MaliciousApps.combine(lengthSeed, lengthKey);
        int fromTable;
        if (length == -1) {
            fromTable = 1;
        } else {
            fromTable = 0;
        }
        if (fromTable != 0) {
            int next = decodeSeed + 1;
            decodeState = next % 128;
            int parity = next % 2;
            byte[] bytes = encodedBytes;
            if (bytes != null) {
                int count = bytes.length;
                byte[] copy = new byte[count];
                for (int k = 0; k < count; k++) {
                    copy[k] = DeviceParameterResult.Success.DoubleValue.transformByte(bytes[k]);
                }
                bytes = copy;
            }
            // Whether the byte table exists decides which of the two tables supplies the length
            // entry.
            if (bytes != null) {
                length = (byte) ((byte) (int) (encodedBytes[MaliciousApps.combine(offset, offsetKey)] ^ 0x6530cdf86fdd88acL)
                        + (int) (lengthKey ^ 0x6530cdf86fdd88acL));
            } else {
                length = (short) ((short) (int) (encodedShorts[(int) (offsetKey ^ 0x6530cdf86fdd88acL) + offset]
                        ^ 0x6530cdf86fdd88acL) + (int) (lengthKey ^ 0x6530cdf86fdd88acL));
            }
        }
        // A length of zero or less skips decoding and leaves out[0] as the empty string.
        if (length > 0) {
            int next = decodeSeed + 95;
            decodeState = next % 128;
            int start;
            int extra;
            // The counter's parity picks one of two starting-position formulas, and extra adds one
            // when the length came from a table.
            if (next % 2 != 0) {
                start = (offset >>> length) % 5 >> (int) (offsetKey / 7291554263625205932L);
                if (fromTable == 0) {
                    extra = 0;
                } else {
                    extra = 1;
                }
            } else {
                start = offset + length - 2 + (int) (offsetKey ^ 0x6530cdf86fdd88acL);
                if (fromTable == 0) {
                    extra = 0;
                } else {
                    extra = 1;
                }
            }
            // seedFirstChar's return value is cast to StringBuilder, and state.current is appended
            // as the first character.
            state.position = start + extra;
            ((StringBuilder) SdkIdentifier.Companion.seedFirstChar(state, seed, builderKey, builder))
                    .append(state.current);
            state.previous = state.current;
            byte[] bytes = encodedBytes;
            if (bytes != null) {
                int count = bytes.length;
                byte[] copy = new byte[count];
                for (int k = 0; k < count; k++) {
                    copy[k] = (byte) (int) (bytes[k] ^ 0x6530cdf86fdd88acL);
                }
                bytes = copy;
            }
            int useBytes;
            if (bytes != null) {
                int inner = decodeState + 121;
                decodeSeed = inner % 128;
                int innerParity = inner % 2;
                useBytes = 1;
            } else {
                useBytes = 0;
            }
            // Each further character is the previous one plus ((value + shift) ^ xorKey),
            // truncated to a char, so every character depends on its predecessor; for example,
            // previous 65 with a term of 1 gives 66. The table is read backwards through
            // position--.
            state.count = 1;
            while (state.count < length) {
                int inner = decodeState + 125;
                decodeSeed = inner % 128;
                int innerParity = inner % 2;
                if (useBytes != 0) {
                    byte value = (byte) (int) (encodedBytes[state.position--] ^ 0x6530cdf86fdd88acL);
                    state.current = (char) (state.previous + ((byte) (value + shift) ^ xorKey));
                } else {
                    short value = (short) (int) (encodedShorts[state.position--] ^ 0x6530cdf86fdd88acL);
                    state.current = (char) (state.previous + ((short) (value + shift) ^ xorKey));
                }
                builder.append(state.current);
                state.previous = state.current;
                state.count++;
            }
        }
        // A builder holding only the first character still yields a one-character string when
        // length is 1.
        out[0] = builder.toString();
    }

    @Override
    public final Socket createSocket() throws IOException {
        // Wraps this in an array for createSocketDispatch; the two constants and the identity hash
        // are passed along but the dispatch ignores them.
        return (Socket) createSocketDispatch(new Object[]{this}, 2108111591, -2108111591, System.identityHashCode(this));
    }
}
