/*
 * Encrypts device profiling event data for an environment with a hybrid scheme, and decrypts data
 * that comes back with a known key and IV. encryptEvent looks up the environment's Base64 public
 * key, and encryptWithPublicKey then draws a random text key and IV and encrypts the event
 * symmetrically. It also encrypts the hex form of key and IV with the public key and puts the
 * results under decoded field names in a JSONObject; decryptEvent splits a key-IV string and
 * reverses the symmetric step. Algorithm names, separators, field names and character sets are
 * rebuilt at run time by decodeConstant and decodeStringWithKey, whose per-character steps go
 * through reflectively found methods cached in ReflectionCache. State lives in static fields
 * shared by every call, and initConstants must run in the static initializer before any decode.
 */
package br.com.brilerel.haven.deviceprofiling;

import LanleRex.ReflectionCache;
import LanleRex.CharCursor;
import LanleRex.DecodeState;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.telephony.cdma.CdmaCellLocation;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import br.com.brilerel.haven.deviceprofiling.enums.DeviceProfilingErrorCodes;
import br.com.brilerel.haven.deviceprofiling.enums.EnumHandler;
import br.com.brilerel.haven.deviceprofiling.enums.EnvTypes;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance fields; every entry point is static, and the counters below are shared by all
 * calls in the process.
 */
public class DeviceProfilingCrypto {

    /**
     * decodeCounterA and decodeCounterB change only inside the two decode methods, and each update
     * is a non-negative sum taken modulo 128, so both stay in 0 to 127.
     */
    private static int decodeCounterA;
    private static int decodeCounterB = 1;
    /**
     * keyChar, keyInt and keyLong are masks that decodeStringWithKey folds into every output
     * character, each XORed with xorKey first; charKey is the second argument of decodeConstant's
     * per-character transform. All four get their values only from initConstants and stay zero
     * until it runs.
     */
    private static char keyChar;
    private static int keyInt;
    private static int charKey;
    /**
     * flowCounterA and flowCounterB are set across the public and helper methods as (other counter
     * + constant) % 128; generateKey reads flowCounterA's parity to choose the key length, so that
     * length depends on which methods ran before it.
     */
    private static int flowCounterA;
    private static long keyLong;
    /**
     * Each of these two is set once by the static initializer from one of the two decoders and
     * interned.
     */
    private static final String decodedValueA;
    private static final String decodedValueB;
    private static int flowCounterB = 1;
    /**
     * Never used raw: each mask field is XORed with it before use, so the effective masks are
     * those XOR results rather than the stored field values.
     */
    private static final long xorKey = 0x5d635de1ded534aaL;

    static {
        // Must come first: the decodes below read charKey, keyLong, keyInt and keyChar, which stay
        // zero until this call. The counters with initializers are declared above this block, so
        // they are already set when it runs.
        initConstants();

        // Color.red(0) is 0, so the decoded value is 9 characters long.
        int length = 9 - Color.red(0);
        int rotation = 7 - (ViewConfiguration.getScrollBarSize() >> 8);
        int offset = (ViewConfiguration.getEdgeSlop() >> 16) + 143;
        Object[] out = new Object[1];
        // reverse is true, so after any rotation the nine decoded characters are also reversed.
        decodeConstant(length, "", rotation, true, offset, out);
        decodedValueA = ((String) out[0]).intern();

        char seed = (char) (38155 - TextUtils.indexOf("", ""));
        int keyAdjust = 1163056468 - KeyEvent.getDeadChar(0, 0);
        Object[] out1 = new Object[1];
        decodeStringWithKey(seed, "", keyAdjust, "", "", out1);
        decodedValueB = ((String) out1[0]).intern();

        int flow = flowCounterA + 93;
        flowCounterB = flow % 128;
        if (flow % 2 == 0) {
            throw null;
        }
    }

    /**
     * Encrypts the device profiling event data with the public key of the given environment.
     *
     * @param eventData   The device profiling event data.
     * @param environment The environment whose public key is used.
     * @return A JSONObject containing the encrypted event data and key material, or an error object.
     */
    public static JSONObject encryptEvent(String eventData, EnvTypes environment) {
        int unused = 2 % 2;
        int flow = flowCounterA + 103;
        flowCounterB = flow % 128;
        int parity = flow % 2;
        // Plain delegation: the key text comes from EnumHandler, and every failure during
        // encryption is turned into an error object or null by encryptWithPublicKey, so no checked
        // exception reaches the caller.
        String publicKey = getPublicKey(environment);
        JSONObject enc = encryptWithPublicKey(publicKey, eventData);
        int flow2 = flowCounterA + 99;
        flowCounterB = flow2 % 128;
        if (flow2 % 2 == 0) {
            ((DeviceProfilingCrypto) null).superHashCode();
            throw null;
        }
        return enc;
    }

    /**
     * Retrieves the public key based on the specified environment.
     *
     * @param environment The environment for which the public key is being retrieved.
     * @return The public key as a string, based on the environment.
     */
    private static String getPublicKey(EnvTypes environment) {
        int unused = 2 % 2;
        int flow = flowCounterA + 101;
        flowCounterB = flow % 128;
        int parity = flow % 2;
        // encryptWithPublicKey expects this text to be Base64-encoded X.509 key data.
        String result = EnumHandler.handlePublicKey(environment);
        if (parity == 0) {
            int crash = 24 / 0;
        }
        int flow2 = flowCounterA + 45;
        flowCounterB = flow2 % 128;
        int parity2 = flow2 % 2;
        return result;
    }

    /**
     * Decrypts the device profiling event data.
     *
     * @param eventData The Base64-encoded encrypted event data.
     * @param keyAndIv  The key and IV joined by a separator.
     * @return The decrypted data in a String format
     */
    public static String decryptEvent(String eventData, String keyAndIv) {
        int unused = 2 % 2;
        int flow = flowCounterB + 27;
        flowCounterA = flow % 128;
        int parity = flow % 2;
        // keyAndIv is text that decryptWithKeyIv splits and turns into UTF-8 bytes; crypto
        // failures arrive as a RuntimeException from decrypt rather than as an error object.
        String result = decryptWithKeyIv(eventData, keyAndIv);
        int flow2 = flowCounterA + 101;
        flowCounterB = flow2 % 128;
        if (flow2 % 2 == 0) {
            int crash = 88 / 0;
        }
        return result;
    }

    /**
     * Encrypts the event data with a freshly generated symmetric key and IV, and encrypts the
     * key and IV with the given public key.
     *
     * @param publicKeyBase64 The Base64-encoded public key.
     * @param eventData       The event data to be encrypted.
     * @return A JSONObject with the encrypted data and key material, an error object on failure,
     * or {@code null} if the error object cannot be built.
     */
    private static JSONObject encryptWithPublicKey(String publicKeyBase64, String eventData) {
        int unused = 2 % 2;
        JSONObject jsonObject;
        // Any Exception in this block, from key parsing through the last JSON put, switches to the
        // error object built in the catch, so a partly filled jsonObject is never returned.
        try {
            // Decode the Base64-encoded public key
            byte[] publicKeyBytes = Base64.decode(publicKeyBase64, Base64.DEFAULT);

            // Reconstruct the public key from the decoded bytes
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
            // Length, rotation and offset feed decodeConstant, which rebuilds the key algorithm
            // name; the same pattern repeats below for every name and separator.
            int algorithmLength = (ViewConfiguration.getTouchSlop() >> 8) + 3;
            int algorithmRotation = TextUtils.indexOf("", "", 0, 0) + 1;
            int algorithmOffset = 120 - ExpandableListView.getPackedPositionChild(0L);
            Object[] algorithmOut = new Object[1];
            decodeConstant(algorithmLength, "", algorithmRotation, true, algorithmOffset, algorithmOut);
            // generatePublic throws InvalidKeySpecException when the bytes are not a valid X.509
            // key for that algorithm, which lands in the catch.
            PublicKey publicKey = KeyFactory.getInstance(((String) algorithmOut[0]).intern()).generatePublic(keySpec);

            // Initialize the cipher for encrypting the key and IV
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            // For any non-negative thread time the sign term is 1, so the decoded transformation
            // name is 35 characters long.
            int transformationLength = 36 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1);
            int transformationRotation = Drawable.resolveOpacity(0, 0) + 4;
            int transformationOffset = 124 - TextUtils.getOffsetBefore("", 0);
            Object[] transformationOut = new Object[1];
            decodeConstant(transformationLength, "", transformationRotation, false, transformationOffset, transformationOut);
            Cipher keyIvCipher = Cipher.getInstance(((String) transformationOut[0]).intern());
            // This cipher only ever receives s, the hex form of key and IV, never the event data
            // itself.
            keyIvCipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // Randomly generate the IV and the symmetric key
            String ivString = generateIv();
            byte[] ivBytes = ivString.getBytes(StandardCharsets.UTF_8);
            // 24 or 32 bytes, chosen by the parity of flowCounterA; see generateKey.
            byte[] aesKey = generateKey();

            // The key bytes came from UTF-8 text, so when the truncation cut no multi-byte
            // character this gives back the printable key string used in the third field.
            String aesKeyString = new String(aesKey, StandardCharsets.UTF_8);
            // The event text is encoded as UTF-8 before the symmetric step; encryptToBase64
            // returns Base64 text with two decoded substrings removed.
            String dataEnc = encryptToBase64(eventData.getBytes(StandardCharsets.UTF_8), ivBytes, aesKey);
            String aesKeyHex = toHexString(aesKey);

            double decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
            // 0 quarter-seconds convert to 0.0 degrees, so the length is 1; with a minimum volume
            // of 0.0 the rotation is 1, which leaves a one-character string unchanged.
            int hexSeparatorLength = (decDegrees > 0.0 ? 1 : decDegrees == 0.0 ? 0 : -1) + 1;
            float minVolume = AudioTrack.getMinVolume();
            int hexSeparatorRotation = (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 1;
            int hexSeparatorOffset = ImageFormat.getBitsPerPixel(0) + 92;
            Object[] hexSeparatorOut = new Object[1];
            decodeConstant(hexSeparatorLength, "", hexSeparatorRotation, false, hexSeparatorOffset, hexSeparatorOut);
            // s joins the hex of the key bytes and the hex of the IV bytes with the decoded
            // separator, and it is the only value encrypted with the public key.
            String s = aesKeyHex + ((String) hexSeparatorOut[0]).intern() + toHexString(ivBytes);

            // Combine the key and IV into a string
            long uptimeMillis = SystemClock.uptimeMillis();
            // A positive uptime gives a length of 1, so this separator is a single character.
            int separatorLength = uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1;
            int separatorRotation = (ViewConfiguration.getWindowTouchSlop() >> 8) + 1;
            int separatorOffset = 91 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
            Object[] separatorOut = new Object[1];
            decodeConstant(separatorLength, "", separatorRotation, false, separatorOffset, separatorOut);
            // Joins key and IV as raw text, not hex, with a second decoded separator; the result
            // goes as-is into the third field.
            String aesKeyString_iv = aesKeyString + ((String) separatorOut[0]).intern() + ivString;

            // Create a JSONObject for the encrypted response
            jsonObject = new JSONObject();
            // Base64.DEFAULT output wraps lines and ends with a newline, and those line breaks
            // stay in this field.
            String iv_key_encoded = Base64.encodeToString(keyIvCipher.doFinal(s.getBytes(StandardCharsets.UTF_8)), Base64.DEFAULT);

            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            char dataNameSeed = (char) (Color.red(0) + 14079);
            int dataNameKey = 713101708 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1);
            Object[] dataNameOut = new Object[1];
            decodeStringWithKey(dataNameSeed, "", dataNameKey, "", "", dataNameOut);
            // The field name is decoded from a seed and key pair; this first field holds the
            // symmetrically encrypted event.
            jsonObject.put(((String) dataNameOut[0]).intern(), dataEnc);

            char keyNameSeed = (char) (52593 - View.MeasureSpec.getMode(0));
            int keyNameKey = View.resolveSize(0, 0) - 1253377168;
            Object[] keyNameOut = new Object[1];
            decodeStringWithKey(keyNameSeed, "", keyNameKey, "", "", keyNameOut);
            // The second field holds the public-key-encrypted hex key and IV.
            jsonObject.put(((String) keyNameOut[0]).intern(), iv_key_encoded);

            char keyIvNameSeed = (char) (14284 - Drawable.resolveOpacity(0, 0));
            int keyIvNameKey = Color.alpha(0) + 1035461037;
            Object[] keyIvNameOut = new Object[1];
            decodeStringWithKey(keyIvNameSeed, "", keyIvNameKey, "", "", keyIvNameOut);
            // The third field holds the key and IV joined as plain text.
            jsonObject.put(((String) keyIvNameOut[0]).intern(), aesKeyString_iv);
        } catch (Exception e) {
            // In case of any error, create and return a JSON object with the error message
            JSONObject errorJsonObject = new JSONObject();
            try {
                // Seed 14079 and key 713101708 are the base numbers of the data field name, so
                // when the added and subtracted terms are zero the status shares that name.
                char statusNameSeed = (char) ((ViewConfiguration.getMaximumFlingVelocity() >> 16) + 14079);
                int statusNameKey = 713101708 - Color.alpha(0);
                Object[] statusNameOut = new Object[1];
                decodeStringWithKey(statusNameSeed, "", statusNameKey, "", "", statusNameOut);
                String statusName = ((String) statusNameOut[0]).intern();
                int statusLength = MotionEvent.axisFromString("") + 6;
                int statusRotation = TextUtils.lastIndexOf("", '0', 0, 0) + 6;
                int statusOffset = 154 - TextUtils.lastIndexOf("", '0', 0);
                Object[] statusOut = new Object[1];
                decodeConstant(statusLength, "", statusRotation, false, statusOffset, statusOut);
                errorJsonObject.put(statusName, ((String) statusOut[0]).intern());

                // Built from 52593 and -1253377168 like the encrypted key field name, so with the
                // added terms at zero the message lands under that same name.
                char messageNameSeed = (char) (TextUtils.getTrimmedLength("") + 52593);
                int messageNameKey = (android.os.Process.myPid() >> 22) - 1253377168;
                Object[] messageNameOut = new Object[1];
                decodeStringWithKey(messageNameSeed, "", messageNameKey, "", "", messageNameOut);
                // e.getMessage() can be null, and JSONObject.put with a null value removes the
                // name instead of storing it.
                errorJsonObject.put(((String) messageNameOut[0]).intern(), e.getMessage());
                return errorJsonObject;
            } catch (JSONException jsonException) {
                // If even the error object cannot be filled, the caller gets null rather than an
                // exception.
                return null;
            }
        }
        int flow = flowCounterA + 71;
        flowCounterB = flow % 128;
        if (flow % 2 == 0) {
            ((DeviceProfilingCrypto) null).superHashCode();
            throw null;
        }
        return jsonObject;
    }

    /**
     * Splits the key and IV string and decrypts the Base64-encoded data with them.
     *
     * @param decryptData Base64-encoded encrypted data.
     * @param keyAndIv    The key and IV joined by a separator.
     * @return The decrypted event data as a string.
     */
    private static String decryptWithKeyIv(String decryptData, String keyAndIv) {
        int unused = 2 % 2;
        // This separator is decoded with decodeStringWithKey, not with decodeConstant as the
        // separators in encryptWithPublicKey are.
        char separatorSeed = (char) (46418 - ImageFormat.getBitsPerPixel(0));
        int separatorKey = ViewConfiguration.getDoubleTapTimeout() >> 16;
        Object[] separatorOut = new Object[1];
        decodeStringWithKey(separatorSeed, "", separatorKey, "", "", separatorOut);

        // Split the key-IV string into key and iv
        String[] parseKeyAndIv = keyAndIv.split(((String) separatorOut[0]).intern());
        byte[] aesKey = parseKeyAndIv[0].getBytes(StandardCharsets.UTF_8);
        byte[] aesIv = parseKeyAndIv[1].getBytes(StandardCharsets.UTF_8);
        // The data string is Base64 text, turned into bytes so decrypt_only_bytes can decode it.
        byte[] decrypted = decrypt_only_bytes(decryptData.getBytes(StandardCharsets.UTF_8), aesIv, aesKey);
        String result = new String(decrypted, StandardCharsets.UTF_8);
        int flow = flowCounterA + 83;
        flowCounterB = flow % 128;
        int parity = flow % 2;
        return result;
    }

    /**
     * Decodes Base64 data and decrypts it.
     *
     * @param data       The Base64-encoded encrypted data.
     * @param iv         The IV.
     * @param decodedKey The key.
     * @return The decrypted bytes.
     */
    public static byte[] decrypt_only_bytes(byte[] data, byte[] iv, byte[] decodedKey) {
        int unused = 2 % 2;
        int flow = flowCounterA + 77;
        flowCounterB = flow % 128;
        int parity = flow % 2;
        // Decoding happens before decrypt, so bad Base64 raises IllegalArgumentException here
        // rather than the RuntimeException wrapper decrypt uses.
        byte[] result = decrypt(Base64.decode(data, Base64.DEFAULT), iv, decodedKey);
        int flow2 = flowCounterA + 101;
        flowCounterB = flow2 % 128;
        if (flow2 % 2 == 0) {
            int crash = 90 / 0;
        }
        return result;
    }

    /**
     * Encrypts the provided data and returns it Base64-encoded, with two decoded substrings removed.
     *
     * @param data The data to be encrypted.
     * @param iv   The IV.
     * @param key  The key.
     * @return The Base64-encoded encrypted data as a string.
     */
    private static String encryptToBase64(byte[] data, byte[] iv, byte[] key) {
        int unused = 2 % 2;
        int flow = flowCounterA + 11;
        flowCounterB = flow % 128;
        int parity = flow % 2;
        // Base64.DEFAULT wraps lines and appends a newline; the two removals below work on that
        // text.
        String cipherBase64 = Base64.encodeToString(encrypt(data, iv, key), Base64.DEFAULT);

        // Color.green(0) is 0, so the first removed string is one character long.
        int firstLength = 1 - Color.green(0);
        int firstRotation = 1 - TextUtils.getCapsMode("", 0, 0);
        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
        int firstOffset = 56 - (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1);
        Object[] firstOut = new Object[1];
        decodeConstant(firstLength, "", firstRotation, false, firstOffset, firstOut);
        // String.replace removes every occurrence, not just the first.
        cipherBase64 = cipherBase64.replace(((String) firstOut[0]).intern(), "");

        char secondSeed = (char) (34883 - View.MeasureSpec.getMode(0));
        int secondKey = 1371530898 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        Object[] secondOut = new Object[1];
        decodeStringWithKey(secondSeed, "", secondKey, "", "", secondOut);
        // Runs after the first removal, on the already shortened text.
        cipherBase64 = cipherBase64.replace(((String) secondOut[0]).intern(), "");

        int flow2 = flowCounterA + 119;
        flowCounterB = flow2 % 128;
        if (flow2 % 2 == 0) {
            throw null;
        }
        return cipherBase64;
    }

    /**
     * Encrypts data with the given key and IV.
     *
     * @param data The data to be encrypted, represented as a byte array.
     * @param iv   The IV.
     * @param key  The encryption key, represented as a byte array.
     * @return The encrypted data as a byte array, or {@code null} if an error occurs.
     */
    private static byte[] encrypt(byte[] data, byte[] iv, byte[] key) {
        int unused = 2 % 2;
        byte[] encrypted;
        try {
            // Convert key bytes to SecretKey
            SecretKey secretKey = toSecretKey(key);

            // Create and configure the cipher for encryption
            char transformationSeed = (char) (38154 - ImageFormat.getBitsPerPixel(0));
            int transformationKey = Drawable.resolveOpacity(0, 0) + 1163056468;
            Object[] transformationOut = new Object[1];
            decodeStringWithKey(transformationSeed, "", transformationKey, "", "", transformationOut);
            Cipher cipher = Cipher.getInstance(((String) transformationOut[0]).intern());
            // The IV bytes go straight into IvParameterSpec, and a length the cipher rejects
            // raises InvalidAlgorithmParameterException, which is caught below.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv));

            encrypted = cipher.doFinal(data);
        } catch (Exception e) {
            ViewConfiguration.getScrollBarFadeDuration();
            SystemClock.uptimeMillis();
            android.os.Process.getElapsedCpuTime();
            e.getMessage();
            // Callers get null on failure, with no error detail kept.
            return null;
        }
        int flow = flowCounterA + 61;
        flowCounterB = flow % 128;
        int parity = flow % 2;
        return encrypted;
    }

    /**
     * Decrypts data with the given key and IV.
     *
     * @param data The data to be decrypted, represented as a byte array.
     * @param iv   The IV.
     * @param key  The decryption key, represented as a byte array.
     * @return The decrypted data as a byte array.
     * @throws RuntimeException If decryption fails due to an exception.
     */
    public static byte[] decrypt(byte[] data, byte[] iv, byte[] key) {
        int unused = 2 % 2;
        byte[] decodedData;
        try {
            // Convert key bytes to SecretKey
            SecretKey decodedKeyIV = toSecretKey(key);

            // getThreadPriority(0) reads the calling thread's priority; for priorities from -20 to
            // 19, adding 20 gives 0 to 39, which shifts to 0, so the seed is 38155.
            char transformationSeed = (char) ((android.os.Process.getThreadPriority(0) + 20 >> 6) + 38155);
            // Color.argb(0, 0, 0, 0) is 0, so the key is 1163056468.
            int transformationKey = 1163056468 - Color.argb(0, 0, 0, 0);
            Object[] transformationOut = new Object[1];
            decodeStringWithKey(transformationSeed, "", transformationKey, "", "", transformationOut);
            Cipher cipher = Cipher.getInstance(((String) transformationOut[0]).intern());
            cipher.init(Cipher.DECRYPT_MODE, decodedKeyIV, new IvParameterSpec(iv));

            // Decrypt the data
            decodedData = cipher.doFinal(data);
        } catch (InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException |
                 NoSuchAlgorithmException | BadPaddingException | InvalidKeyException e) {
            android.os.Process.myPid();
            SystemClock.elapsedRealtime();
            DeviceProfilingErrorCodes.DECRYPT.getErrorCode();
            // The six checked crypto exceptions are wrapped so the method needs no throws clause;
            // decryptEvent passes the RuntimeException on to its caller.
            throw new RuntimeException(e);
        }
        int flow = flowCounterB + 97;
        flowCounterA = flow % 128;
        if (flow % 2 != 0) {
            throw null;
        }
        return decodedData;
    }

    /**
     * Formats each byte of the array with a decoded format string and joins the results.
     */
    private static String toHexString(byte[] bytes) {
        int unused = 2 % 2;
        StringBuilder hexString = new StringBuilder();
        // An empty array skips the loop and yields an empty string.
        int length = bytes.length;
        int flow = flowCounterB + 17;
        flowCounterA = flow % 128;
        int parity = flow % 2;
        for (int i = 0; i < length; i++) {
            int loopFlow = flowCounterA + 101;
            flowCounterB = loopFlow % 128;
            int loopParity = loopFlow % 2;
            Object[] formatArgs = new Object[1];
            byte b = bytes[i];
            // The format string is decoded again for every byte, so the cost is the array length
            // times one decode.
            char formatSeed = (char) (2040 - (ViewConfiguration.getDoubleTapTimeout() >> 16));
            int formatKey = View.MeasureSpec.getMode(0);
            Object[] formatOut = new Object[1];
            decodeStringWithKey(formatSeed, "", formatKey, "", "", formatOut);
            String format = ((String) formatOut[0]).intern();
            // The byte is passed boxed as a Byte, keeping its signed value in -128 to 127.
            formatArgs[0] = b;
            hexString.append(String.format(format, formatArgs));
        }
        return hexString.toString();
    }

    /**
     * Generates a random string of the specified length from a decoded set of allowed characters.
     *
     * @param length The length of the random string to be generated.
     * @return The generated random string.
     */
    private static String generateRandomString(int length) {
        int unused = 2 % 2;
        int flow = flowCounterB + 33;
        flowCounterA = flow % 128;
        int parity = flow % 2;

        // Decode the valid characters for the string
        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        // A positive packed position would make the alphabet 71 characters long; a zero result
        // gives 70.
        int alphabetLength = (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 70;
        float scrollFriction = ViewConfiguration.getScrollFriction();
        // A positive scroll friction gives a rotation of 20.
        int alphabetRotation = (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 19;
        int alphabetOffset = 126 - (ViewConfiguration.getMaximumFlingVelocity() >> 16);
        Object[] alphabetOut = new Object[1];
        decodeConstant(alphabetLength, "", alphabetRotation, false, alphabetOffset, alphabetOut);
        String allowedChars = ((String) alphabetOut[0]).intern();

        // Generate a random string by picking random characters from the allowed set
        String randomString = "";
        for (int i = 0; i < length; i++) {
            // Each character draws from a new SecureRandom, and nextInt(n) is uniform over 0 to n
            // - 1, so every alphabet position is equally likely; a length of 0 returns an empty
            // string.
            randomString += allowedChars.charAt(new SecureRandom().nextInt(allowedChars.length()));
        }

        int flow2 = flowCounterA + 23;
        flowCounterB = flow2 % 128;
        if (flow2 % 2 == 0) {
            ((DeviceProfilingCrypto) null).superHashCode();
            throw null;
        }
        return randomString;
    }

    /**
     * Generates a random 12-character IV string.
     */
    private static String generateIv() {
        int unused = 2 % 2;
        int flow = flowCounterA + 79;
        flowCounterB = flow % 128;
        int parity = flow % 2;
        // encryptWithPublicKey uses the UTF-8 bytes of this 12-character text directly as the IV.
        String ivS = generateRandomString(12);
        int flow2 = flowCounterA + 99;
        flowCounterB = flow2 % 128;
        if (flow2 % 2 == 0) {
            throw null;
        }
        return ivS;
    }

    /**
     * Generates a random key, truncated to 24 or 32 bytes depending on the counter parity.
     */
    private static byte[] generateKey() {
        int unused = 2 % 2;
        int flow = flowCounterA + 95;
        flowCounterB = flow % 128;
        // Example: flowCounterA = 1 gives 96, which is even, so 62 random characters are cut to 24
        // bytes; flowCounterA = 0 gives 95, which is odd, so 64 characters become 32 bytes.
        int parity = flow % 2;
        try {
            // Arrays.copyOf pads with zero bytes when the UTF-8 form is shorter than the target
            // and cuts it when longer.
            return parity == 0 ? Arrays.copyOf(generateRandomString(62).getBytes(StandardCharsets.UTF_8), 24)
                    : Arrays.copyOf(generateRandomString(64).getBytes(StandardCharsets.UTF_8), 32);
        } catch (Exception e) {
            TextUtils.lastIndexOf("", '0');
            View.MeasureSpec.getMode(0);
            TypedValue.complexToFraction(0, 0.0F, 0.0F);
            Color.green(0);
            SystemClock.elapsedRealtimeNanos();
            return null;
        }
    }

    /**
     * Converts a byte array into a SecretKey of the decoded algorithm.
     */
    private static SecretKey toSecretKey(byte[] keyBytes) {
        int unused = 2 % 2;
        int offset = 0; // Starting index
        int length = keyBytes.length; // Use the full length of the byte array
        float maxVolume = AudioTrack.getMaxVolume();
        // A positive maximum volume gives a sign term of 1 and a seed of 38155.
        char algorithmSeed = (char) (38156 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1));
        int algorithmKey = 1163056468 - Color.alpha(0);
        Object[] algorithmOut = new Object[1];
        decodeStringWithKey(algorithmSeed, "", algorithmKey, "", "", algorithmOut);
        String algorithm = ((String) algorithmOut[0]).intern();
        // Offset 0 and length keyBytes.length wrap the whole array. A null array fails at
        // keyBytes.length before this line, and an empty one makes SecretKeySpec throw
        // IllegalArgumentException.
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, offset, length, algorithm);
        int flow = flowCounterA + 33;
        flowCounterB = flow % 128;
        int parity = flow % 2;
        return secretKeySpec;
    }

    /**
     * Decodes an obfuscated string constant and stores it in {@code out[0]}.
     * Each character is shifted and transformed, then the result is optionally rotated and reversed.
     */
    private static void decodeConstant(int length, String source, int rotation, boolean reverse, int offset, Object[] out) {
        try {
            int unused = 2 % 2;
            int flow = decodeCounterA + 119;
            decodeCounterB = flow % 128;
            if (flow % 2 == 0) {
                ((DeviceProfilingCrypto) null).superHashCode();
                throw null;
            }
            char[] sourceChars = source != null ? source.toCharArray() : null;
            CharCursor cursor = new CharCursor();
            // The output has exactly length characters, and the source must hold at least that
            // many or the read below throws.
            char[] result = new char[length];
            cursor.index = 0;
            while (cursor.index < length) {
                cursor.current = sourceChars[cursor.index];
                // Step one adds offset to the source character; char arithmetic wraps at 65536.
                result[cursor.index] = (char) (offset + cursor.current);
                int position = cursor.index;
                char shifted = result[position];
                // Step two passes the shifted value and charKey to a reflectively found static
                // method that returns the final character.
                int key = charKey;
                char transformed;
                try {
                    Object[] args = new Object[2];
                    args[1] = key;
                    args[0] = (int) shifted;
                    // Methods are cached in ReflectionCache.methodCache under fixed integer keys,
                    // so only the first call pays for loadClass and getMethod and later calls
                    // reuse the stored Method.
                    Object method = ReflectionCache.methodCache.get(-1667412161);
                    if (method == null) {
                        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                        method = ((Class<?>) ReflectionCache.loadClass((char) (23848
                                - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)),
                                Color.red(0), 55 - KeyEvent.getDeadChar(0, 0))).getMethod("", int.class, int.class);
                        ReflectionCache.methodCache.put(-1667412161, method);
                    }
                    transformed = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    // Method.invoke wraps target exceptions in InvocationTargetException;
                    // rethrowing the cause surfaces the original failure, and the outer catch
                    // passes it on through sneakyThrow.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                result[position] = transformed;
                // Advance the cursor
                try {
                    // The cursor is passed as both arguments, and this call alone advances
                    // cursor.index, since nothing else in the loop changes it.
                    Object[] args = new Object[2];
                    args[1] = cursor;
                    args[0] = cursor;
                    Object method = ReflectionCache.methodCache.get(-969811127);
                    if (method == null) {
                        method = ((Class<?>) ReflectionCache.loadClass((char) (Color.blue(0) + 27190),
                                215 - TextUtils.getOffsetAfter("", 0), KeyEvent.normalizeMetaState(0) + 22))
                                .getMethod("", Object.class, Object.class);
                        ReflectionCache.methodCache.put(-969811127, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            // Left rotation: copy from index shift onward moves to the front and copy[0..shift) to
            // the end, so "abcde" with rotation 2 becomes "cdeab"; a rotation larger than length
            // makes arraycopy throw.
            if (rotation > 0) {
                cursor.shift = rotation;
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift);
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift);
                int rotateFlow = decodeCounterA + 17;
                decodeCounterB = rotateFlow % 128;
                int rotateParity = rotateFlow % 2;
            }
            // Reversal runs after rotation, so "cdeab" becomes "baedc".
            if (reverse) {
                int reverseFlow = decodeCounterA + 115;
                decodeCounterB = reverseFlow % 128;
                int reverseParity = reverseFlow % 2;
                char[] reversed = new char[length];
                cursor.index = 0;
                // As in the main loop, only the reflective call below advances cursor.index.
                while (cursor.index < length) {
                    reversed[cursor.index] = result[length - cursor.index - 1];
                    // Advance the cursor
                    try {
                        Object[] args = new Object[2];
                        args[1] = cursor;
                        args[0] = cursor;
                        Object method = ReflectionCache.methodCache.get(-969811127);
                        if (method == null) {
                            method = ((Class<?>) ReflectionCache.loadClass((char) (27190 - View.resolveSizeAndState(0, 0, 0)),
                                    214 - android.os.Process.getGidForName(""),
                                    22 - (ViewConfiguration.getPressedStateDuration() >> 16)))
                                    .getMethod("", Object.class, Object.class);
                            ReflectionCache.methodCache.put(-969811127, method);
                        }
                        ((Method) method).invoke(null, args);
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                result = reversed;
            }
            String decoded = new String(result);
            int endFlow = decodeCounterB + 13;
            decodeCounterA = endFlow % 128;
            if (endFlow % 2 != 0) {
                throw null;
            }
            // The result is delivered through out[0] instead of a return value.
            out[0] = decoded;
        } catch (Throwable undeclared) {
            // sneakyThrow lets checked throwables from the reflective calls leave a method that
            // has no throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Decodes an obfuscated string with a seed and key stream and stores it in {@code out[0]}.
     */
    private static void decodeStringWithKey(char seed, String data, int keyAdjust, String keySource, String seedSource, Object[] out) {
        try {
            int unused = 2 % 2;
            int flow = decodeCounterB + 85;
            decodeCounterA = flow % 128;
            int parity = flow % 2;
            // seedSource and keySource supply the starting seed and key arrays, and data holds the
            // characters to decode.
            char[] seedChars = seedSource != null ? seedSource.toCharArray() : null;
            char[] keyChars;
            if (keySource != null) {
                int keyFlow = decodeCounterB + 1;
                decodeCounterA = keyFlow % 128;
                if (keyFlow % 2 != 0) {
                    keySource.toCharArray();
                    throw null;
                }
                keyChars = keySource.toCharArray();
            } else {
                keyChars = null;
            }
            char[] dataChars;
            if (data != null) {
                int dataFlow = decodeCounterA + 29;
                decodeCounterB = dataFlow % 128;
                int dataParity = dataFlow % 2;
                dataChars = data.toCharArray();
                int dataFlow2 = decodeCounterB + 23;
                decodeCounterA = dataFlow2 % 128;
                int dataParity2 = dataFlow2 % 2;
            } else {
                dataChars = null;
            }
            DecodeState state = new DecodeState();
            int seedLength = seedChars.length;
            char[] seedCopy = new char[seedLength];
            int keyLength = keyChars.length;
            char[] keyCopy = new char[keyLength];
            // Work happens on copies of the char arrays.
            System.arraycopy(seedChars, 0, seedCopy, 0, seedLength);
            System.arraycopy(keyChars, 0, keyCopy, 0, keyLength);
            // The seed char is XORed into the first seed slot, and keyAdjust, cut to its low 16
            // bits by the char cast, is added to the third key slot (a keyAdjust of 65537 adds 1).
            // seedCopy therefore needs at least one element and keyCopy at least three.
            seedCopy[0] ^= seed;
            keyCopy[2] += (char) keyAdjust;
            int dataLength = dataChars.length;
            char[] result = new char[dataLength];
            state.index = 0;
            while (state.index < dataLength) {
                int keyIndex;
                try {
                    Object[] args = {state};
                    // keyIndex selects from keyCopy; seedIndex, from the second lookup, is used
                    // for both seedCopy and keyCopy below, so it must be in range for both.
                    Object method = ReflectionCache.methodCache.get(-1110874934);
                    if (method == null) {
                        method = ((Class<?>) ReflectionCache.loadClass((char) ((ViewConfiguration.getKeyRepeatTimeout() >> 16) + 35984),
                                426 - View.MeasureSpec.makeMeasureSpec(0, 0), TextUtils.indexOf("", '0', 0, 0) + 24))
                                .getMethod("", Object.class);
                        ReflectionCache.methodCache.put(-1110874934, method);
                    }
                    keyIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int seedIndex;
                try {
                    Object[] args = {state};
                    Object method = ReflectionCache.methodCache.get(-926236366);
                    if (method == null) {
                        double decDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0);
                        method = ((Class<?>) ReflectionCache.loadClass((char) (decDegrees > 0.0 ? 1
                                : decDegrees == 0.0 ? 0 : -1), -16776767 - Color.rgb(0, 0, 0),
                                23 - Color.argb(0, 0, 0, 0))).getMethod("", Object.class);
                        ReflectionCache.methodCache.put(-926236366, method);
                    }
                    seedIndex = (Integer) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // index % 4 cycles through the first four seed slots, so data of four or more
                // characters needs at least four seed entries; each seed value is scaled by 32718
                // before use.
                int seedProduct = seedCopy[state.index % 4] * 32718;
                char firstKeyChar = keyCopy[keyIndex];
                try {
                    Object[] args = new Object[3];
                    args[2] = (int) firstKeyChar;
                    args[1] = seedProduct;
                    // Besides this call, only the two index lookups receive state before
                    // state.nextSeed is read below; this call gets state, the scaled seed and the
                    // current key character.
                    args[0] = state;
                    Object method = ReflectionCache.methodCache.get(-374487904);
                    if (method == null) {
                        method = ((Class<?>) ReflectionCache.loadClass((char) (53999
                                - (ViewConfiguration.getMaximumFlingVelocity() >> 16)),
                                564 - TextUtils.indexOf("", "", 0, 0),
                                23 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)))
                                .getMethod("", Object.class, int.class, int.class);
                        ReflectionCache.methodCache.put(-374487904, method);
                    }
                    ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                int indexedSeedProduct = seedCopy[seedIndex] * 32718;
                char secondKeyChar = keyCopy[keyIndex];
                char nextKeyChar;
                try {
                    Object[] args = new Object[2];
                    args[1] = (int) secondKeyChar;
                    args[0] = indexedSeedProduct;
                    Object method = ReflectionCache.methodCache.get(-1140841780);
                    if (method == null) {
                        char classSeed = (char) (ViewConfiguration.getPressedStateDuration() >> 16);
                        long elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos();
                        method = ((Class<?>) ReflectionCache.loadClass(classSeed,
                                291 - (elapsedRealtimeNanos < 0L ? -1 : elapsedRealtimeNanos == 0L ? 0 : 1),
                                21 - TextUtils.lastIndexOf("", '0'))).getMethod("", int.class, int.class);
                        ReflectionCache.methodCache.put(-1140841780, method);
                    }
                    // The second transform returns the next key character from the scaled indexed
                    // seed and the current key character.
                    nextKeyChar = (Character) ((Method) method).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                // Both the key slot and the seed slot at seedIndex are replaced, so each output
                // character depends on every earlier step and the data must be processed in order.
                keyCopy[seedIndex] = nextKeyChar;
                seedCopy[seedIndex] = state.nextSeed;
                int position = state.index;
                char dataChar = dataChars[state.index];
                // The output is the updated seed XOR the data character XOR the three masks
                // keyLong^xorKey, keyInt^xorKey and keyChar^xorKey; the final char cast keeps the
                // low 16 bits, so only those bits of each mask matter.
                long mixed = seedCopy[seedIndex] ^ dataChar ^ (keyLong ^ xorKey);
                result[position] = (char) (int) ((int) (keyInt ^ xorKey) ^ mixed
                        ^ (char) (int) (keyChar ^ xorKey));
                // Unlike decodeConstant, the index is advanced here directly rather than through a
                // reflective call.
                state.index++;
            }
            out[0] = new String(result);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Sets the masks and the transform key read by both decoders; the static initializer calls it
     * before any decode.
     */
    static void initConstants() {
        charKey = 1638201570;
        keyLong = 6729325492909192362L;
        keyInt = -556452694;
        keyChar = '\u8401';
    }

    /**
     * Rethrows any throwable without wrapping it.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to type variable T is unchecked and erased, so the throwable is thrown as-is;
        // the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
