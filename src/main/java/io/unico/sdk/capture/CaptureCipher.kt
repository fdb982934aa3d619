/*
 * Encrypts non-blank strings with a public key read from SettingsProvider under
 * SettingKey.ENCRYPTION_KEY and returns Base64 ciphertext. The key-factory algorithm and the
 * cipher transformation are not literals: encryptWith gets them at call time from the private
 * decode routine. decode runs a 16-round, two-character block scheme whose round function and
 * cursor step are fetched by reflection from classes returned by DynamicLoader, then cached in
 * DynamicLoader.methodCache. The companion initializer must run initNameBytes and initKeys before
 * any decode call, because decode reads keyA to keyD and decodeName reads nameBytes and nameSeed.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.Process
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.nimbusds.jose.util.Base64
import java.lang.reflect.Method
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

/**
 * Encrypts strings with a public key taken from [SettingsProvider] at runtime.
 */
class CaptureCipher(private val settings: SettingsProvider) : StringEncryptor {

    /**
     * Encrypts [text] with the configured public key.
     * Returns Base64-encoded ciphertext, or null if [text] is blank.
     */
    override fun encrypt(text: String): String? {
        // isBlank is true for empty and whitespace-only text, which returns null without touching
        // settings; otherwise the key setting is resolved again on every call, so nothing is
        // cached between calls.
        return if (text.isBlank()) null else encryptWith(settings.resolve(SettingKey.ENCRYPTION_KEY).value, text)
    }

    companion object {
        // 0xfcc25b32ffb13905 as a signed long
        private const val KEY_MASK = -0x033da4cd004ec6fbL

        /**
         * Byte source that decodeName subtracts from; it stays null until initNameBytes assigns
         * it.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0

        /**
         * Round keys for decode: keyA and keyC are XORed with KEY_MASK and truncated to a Char
         * before mixing, while keyB and keyD go to the reflected round function unchanged.
         */
        private var keyA = '\u0000'
        private var keyB = '\u0000'
        private var keyC = '\u0000'
        private var keyD = '\u0000'

        @JvmField
        val longText: String

        @JvmField
        val shortText: String

        init {
            nameSeed = 0
            initNameBytes()
            initKeys()
            val maxVolume = AudioTrack.getMaxVolume()
            val longTextOut = arrayOfNulls<Any>(1)
            // The sign of the maximum volume adds 1, 0 or -1 to 36, so a positive maximum requests
            // 37 decoded characters.
            decode("", (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 36, longTextOut)
            longText = (longTextOut[0] as String).intern()
            val shortTextOut = arrayOfNulls<Any>(1)
            // The requested length is 3 whenever getDeadChar(0, 0) returns 0.
            decode("", KeyEvent.getDeadChar(0, 0) + 3, shortTextOut)
            shortText = (shortTextOut[0] as String).intern()
        }

        private fun encryptWith(encodedKey: String, plainText: String): String {
            // The setting is expected to hold Base64 of an X.509-encoded public key; a malformed
            // value fails here or in generatePublic with the exception propagating to the caller.
            val keySpec = X509EncodedKeySpec(Base64(encodedKey).decode())
            val algorithmOut = arrayOfNulls<Any>(1)
            // For any pid below 2^22 the shift yields 0, giving length 3.
            decode("", 3 - (Process.myPid() shr 22), algorithmOut)
            val publicKey: PublicKey =
                KeyFactory.getInstance((algorithmOut[0] as String).intern()).generatePublic(keySpec)
            val transformationOut = arrayOfNulls<Any>(1)
            // Fading-edge lengths below 65536 shift to 0, giving length 37.
            decode("", (ViewConfiguration.getFadingEdgeLength() shr 16) + 37, transformationOut)
            val cipher = Cipher.getInstance((transformationOut[0] as String).intern())
            cipher.init(Cipher.ENCRYPT_MODE, publicKey)
            val charset: Charset = StandardCharsets.UTF_8
            // doFinal encrypts the whole UTF-8 input in one call, so any input-size limit of the
            // chosen transformation applies; Base64.encode wraps the bytes and toString yields the
            // encoded text.
            return Base64.encode(cipher.doFinal(plainText.toByteArray(charset))).toString()
        }

        // Decodes an encoded string in two-character blocks over 16 rounds; round functions are looked up reflectively.
        private fun decode(encoded: String, length: Int, out: Array<Any?>) {
            val chars = encoded.toCharArray()
            val cursor = CharCursor()
            val decoded = CharArray(chars.size)
            cursor.index = 0
            val block = CharArray(2)
            // Each step reads two characters, so the encoded input must have an even length for
            // chars[cursor.index + 1] to exist.
            while (cursor.index < chars.size) {
                block[0] = chars[cursor.index]
                block[1] = chars[cursor.index + 1]
                // sum is an Int that starts at 58224 and drops by 40503 per round, e.g. 17721
                // after the first round.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // leftMix is (left + sum) XOR ((left shl 4) + masked keyA); together with left
                    // ushr 5 and keyB it feeds the round function that replaces the right half.
                    val leftMix = (left.code + sum) xor
                            ((left.code shl 4) + (keyA.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val leftShift = left.code ushr 5
                    val firstKey = keyB
                    val newRight: Char
                    try {
                        // Both halves use cache id 622510083, so after the first lookup loads and
                        // stores the method, every later half-round reuses it without reflection.
                        var method = DynamicLoader.methodCache[622510083]
                        if (method == null) {
                            val loaded = DynamicLoader.loadClass(
                                ((Process.getThreadPriority(0) + 20) shr 6) + 44,
                                517 - View.getDefaultSize(0, 0),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed, seed.toShort(), seed.toShort(), nameOut)
                            method = loaded.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            DynamicLoader.methodCache[622510083] = method
                        }
                        // The method is static (null receiver) and must return a Char; its four
                        // Int arguments are the old right half, the mix, the shift and keyB.
                        newRight = (method as Method).invoke(null, right.code, leftMix, leftShift, firstKey.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps failures in InvocationTargetException; rethrowing the
                        // cause surfaces the exception the round function actually threw.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val currentLeft = block[0]
                    // This mirrors the first half-round with the updated right half, keyC and
                    // keyD, producing the new left half.
                    val rightMix = (newRight.code + sum) xor
                            ((newRight.code shl 4) + (keyC.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val rightShift = newRight.code ushr 5
                    val secondKey = keyD
                    val newLeft: Char
                    try {
                        var method = DynamicLoader.methodCache[622510083]
                        if (method == null) {
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val loaded = DynamicLoader.loadClass(
                                44 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 517,
                                (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed, seed.toShort(), seed.toShort(), nameOut)
                            method = loaded.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            DynamicLoader.methodCache[622510083] = method
                        }
                        newLeft = (method as Method).invoke(null, currentLeft.code, rightMix, rightShift, secondKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    round++
                }
                // The decoded block is written back at the same positions it was read from.
                decoded[cursor.index] = block[0]
                decoded[cursor.index + 1] = block[1]
                try {
                    // The cursor step is cached separately under id 1070087820 and receives the
                    // same CharCursor as both arguments.
                    var method = DynamicLoader.methodCache[1070087820]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val loaded = DynamicLoader.loadClass(
                            27 - KeyEvent.getModifierMetaStateMask().toByte(),
                            2852 - View.resolveSize(0, 0),
                            ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 25904).toChar()
                        ) as Class<*>
                        // With nameSeed 187 (binary 10111011), masking with 5 gives seed 1 and
                        // lengthSeed 0.
                        val seed = (nameSeed and 5).toByte()
                        val lengthSeed = (seed - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(seed, lengthSeed.toShort(), lengthSeed.toShort(), nameOut)
                        method = loaded.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache[1070087820] = method
                    }
                    // Advances the cursor to the next block.
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length characters are kept, so length must not exceed the decoded
            // array size.
            out[0] = String(decoded, 0, length)
        }

        /**
         * Sets the four round keys; decode depends on these values, so this must run before the
         * first decode call.
         */
        private fun initKeys() {
            keyD = '\u75de'
            keyC = '\ud337'
            keyA = '\u32bd'
            keyB = '\u380b'
        }

        // Builds a short name from the seed bytes; each char is a byte with a zero high byte.
        private fun decodeName(seed: Byte, lengthSeed: Short, offsetSeed: Short, out: Array<Any?>) {
            // The first output byte is seed + 99; later bytes subtract successive nameBytes
            // entries from the running value.
            var value = seed + 99
            var position = 3 - offsetSeed * 3
            // size is 1 - 4 * lengthSeed, so every call in this file (lengthSeed 0) builds a
            // single byte and returns before source is read.
            val size = 1 - lengthSeed * 4
            val source = nameBytes
            val bytes = ByteArray(size)
            var index = 0
            // When nameBytes was never set, the starting value becomes size minus value.
            if (source == null) {
                value = -value + size
            }
            while (true) {
                position++
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // position is pre-incremented, so the first entry read is at index 4 - 3 *
                // offsetSeed.
                value = -source!![position] + value
                index = next
            }
        }

        private fun initNameBytes() {
            nameBytes = byteArrayOf()
            nameSeed = 187
        }
    }
}
