/*
 * Encrypts strings and decrypts byte arrays with a javax.crypto Cipher whose transformation, key
 * algorithm and charset names are rebuilt at run time from encoded strings instead of being
 * written as literals. The companion object holds the decoding state shared by every instance: a
 * byte table and two keys set in its init block, which must be in place before either decoder
 * runs, plus counters that the calls update. decodeString and decodeChars turn an encoded string
 * into text by calling helper methods found by reflection, whose names decodeMethodName builds
 * from the byte table. encrypt and decryptAes each build a fresh Cipher from the decoded names and
 * from key bytes that come from KeyProvider through the keyMaterial getter or, in decrypt, from a
 * Master value.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import com.nimbusds.jose.util.Base64

import java.lang.reflect.Method
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import kotlin.text.Charsets

/**
 * Instances keep no key bytes of their own, so every operation asks provider again through
 * keyMaterial, and a change in what the provider returns takes effect on the next call.
 */
class DefaultEncryptor(private val provider: KeyProvider) : Encryptor {
    /**
     * Pairs the raw key and IV bytes from a single provider load so that one cipher call never
     * mixes a key and an IV from different loads; as an inner class, each instance also holds a
     * reference to its DefaultEncryptor.
     */
    inner class KeyMaterial(val key: ByteArray, val iv: ByteArray)

    /**
     * Zero-length IV that decrypt passes for Master.PRIMARY; decryptAes hands it straight to
     * IvParameterSpec.
     */
    private val defaultIvA: ByteArray = ByteArray(0)
    /**
     * Zero-length IV that decrypt passes for Master.SECONDARY, handled the same way as defaultIvA.
     */
    private val defaultIvB: ByteArray = ByteArray(0)

    companion object {
        /**
         * Read only by decodeMethodName, which adds its entries one at a time to build method
         * names; it stays null until initStringTable runs.
         */
        private var stringTable: ByteArray? = null
        private var stringTableSeed: Int = 0
        /**
         * Passed with every char to the reflective mixer in decodeChars.
         */
        private var charKey: Int = 0
        /**
         * XORed with a fixed 64-bit constant to form the mask that decodeString applies to every
         * value.
         */
        private var longKey: Long = 0
        /**
         * The init block sets these counters to 0 or 1, and after that they are only ever stored
         * reduced modulo 128; their values never enter any decoded char.
         */
        private var decodeCounter: Int = 0
        private var decodeCounterMirror: Int = 0
        private var callCounter: Int = 0
        private var callCounterMirror: Int = 0

        /**
         * Public static fields for Java callers that hold the decoded charset name and cipher
         * transformation, interned so equal strings share one instance.
         */
        @JvmField
        var charsetName: String

        @JvmField
        var transformation: String

        private val keyAlgorithm: String

        /**
         * Order matters here: decodeMethodName reads stringTable, and the decoders read charKey
         * and longKey, so both init functions run before the first decode; each decoder writes its
         * string into out[0], which is then cast to String and interned.
         */
        init {
            initStringTable()
            decodeCounter = 0
            decodeCounterMirror = 1
            callCounter = 0
            callCounterMirror = 1
            initKeys()
            val charsetOut = arrayOfNulls<Any>(1)
            decodeString("", (ViewConfiguration.getKeyRepeatDelay() shr 16) + 7103, charsetOut)
            charsetName = (charsetOut[0] as String).intern()
            val transformationOut = arrayOfNulls<Any>(1)
            decodeChars(
                5 - Color.argb(0, 0, 0, 0),
                true,
                "",
                157 - (Process.myTid() shr 22),
                20 - TextUtils.getOffsetAfter("", 0),
                transformationOut
            )
            transformation = (transformationOut[0] as String).intern()
            val algorithmOut = arrayOfNulls<Any>(1)
            decodeString("", 36898 - TextUtils.indexOf("", '0', 0), algorithmOut)
            keyAlgorithm = (algorithmOut[0] as String).intern()
            val tick = callCounter + 1
            callCounterMirror = tick % 128
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
        }

        @JvmStatic
        internal fun initKeys() {
            // Fixed key values; calling this again resets both keys to the same numbers.
            charKey = -1870008759
            longKey = -373913448505102450L
        }

        @JvmStatic
        internal fun initStringTable() {
            // Must run before any decodeMethodName call, because that method reads stringTable
            // with a non-null assertion when it needs table entries.
            stringTable = byteArrayOf()
            stringTableSeed = 251
        }

        // Decodes a string char by char through reflectively loaded helpers.
        @JvmStatic
        private fun decodeString(source: String?, key: Int, out: Array<Any?>) {
            val tick = decodeCounter + 119
            var mirror = tick % 128
            decodeCounterMirror = mirror
            val chars: CharArray?
            if (source != null) {
                mirror += 33
                decodeCounter = mirror % 128
                chars = source.toCharArray()
            } else {
                chars = null
            }
            // A single DecodeState carries key and index and is passed as both trailing arguments
            // to each reflective helper, so the helpers share one index and key for the whole
            // string.
            val state = DecodeState()
            state.key = key
            // A null source reaches this non-null assertion and throws NullPointerException, so
            // callers must pass a string.
            val length = chars!!.size
            val values = LongArray(length)
            state.index = 0
            val step = decodeCounter + 91
            decodeCounterMirror = step % 128
            // First pass, one mixed Long per char; nothing in the loop body changes state.index,
            // so the loop relies on the second reflective call to move it forward.
            while (state.index < chars.size) {
                val nextStep = decodeCounter + 75
                decodeCounterMirror = nextStep % 128
                val position = state.index
                val current = chars[state.index]
                val mixed: Long
                try {
                    val args = arrayOf<Any?>(current.code, state, state)
                    // The Method is looked up once and cached in ReflectCache.methods under a
                    // fixed int key, so later calls skip loadClass, decodeMethodName and
                    // getMethod.
                    var method = ReflectCache.methods[-1189392097]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectCache.loadClass(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 26,
                            2632 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val zero = (seed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(seed.toShort(), zero.toInt(), zero.toInt(), nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectCache.methods[-1189392097] = method
                    }
                    mixed = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Unwraps InvocationTargetException so the caller sees the helper's own
                    // exception; a Throwable without a cause is rethrown as it is.
                    throw e.cause ?: e
                }
                // The value is stored at the position captured before the call that advances the
                // index, after XOR with the mask built from longKey.
                values[position] = mixed xor (longKey xor 0xb1197bfa120771aaUL.toLong())
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectCache.methods[-731638236]
                    if (method == null) {
                        val classId = 46 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectCache.loadClass(
                            classId,
                            2717 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            (45117 - TextUtils.indexOf("", "", 0, 0)).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val zero = (seed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(seed.toShort(), zero.toInt(), (zero + 1).toByte().toInt(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectCache.methods[-731638236] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Second pass keeps only the low 16 bits of each value through toInt().toChar(); for
            // example, 0x10041L becomes 0x10041 and then char 0x0041.
            val result = CharArray(length)
            // The first pass left state.index at chars.size, so it is reset here; again only the
            // reflective call advances it.
            state.index = 0
            while (state.index < chars.size) {
                result[state.index] = values[state.index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    // This uses the same cache key as the first pass, so the helper is normally
                    // already cached by the time this loop runs.
                    var method = ReflectCache.methods[-731638236]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val cls = ReflectCache.loadClass(
                            47 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            2716 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (45117 - TextUtils.indexOf("", "", 0, 0)).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val zero = (seed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(seed.toShort(), zero.toInt(), (zero + 1).toByte().toInt(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectCache.methods[-731638236] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
        }

        // Decodes a string by offsetting, mixing, rotating and optionally reversing its chars.
        @JvmStatic
        private fun decodeChars(
            shift: Int,
            reversed: Boolean,
            source: String?,
            offset: Int,
            length: Int,
            out: Array<Any?>
        ) {
            val tick = decodeCounter + 83
            decodeCounterMirror = tick % 128
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
            // source may be null, but then chars!! in the loop throws on the first pass when
            // length is above zero; length must not exceed the source length, or the array read
            // throws ArrayIndexOutOfBoundsException.
            val chars: CharArray? = source?.toCharArray()
            val state = CharDecodeState()
            var result = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val step = decodeCounterMirror + 109
                decodeCounter = step % 128
                state.current = chars!![state.index]
                // Each char is shifted by offset before mixing, with wraparound in 16 bits; for
                // example, offset 3 turns 'a' (97) into 100.
                result[state.index] = (offset + state.current.code).toChar()
                val position = state.index
                val current = result[position]
                val key = charKey
                val mixed: Char
                try {
                    // The mixer receives the shifted char code and charKey and returns the Char
                    // that replaces it in result.
                    val args = arrayOf<Any?>(current.code, key)
                    var method = ReflectCache.methods[-636811389]
                    if (method == null) {
                        val classId = 27 - TextUtils.getOffsetAfter("", 0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val cls = ReflectCache.loadClass(
                            classId,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2578,
                            View.getDefaultSize(0, 0).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val zero = (seed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(seed.toShort(), zero.toInt(), (zero.toInt() or 0x28).toByte().toInt(), nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectCache.methods[-636811389] = method
                    }
                    mixed = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[position] = mixed
                try {
                    // The loop index advances only through this reflective call on state.
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectCache.methods[698798718]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = ReflectCache.loadClass(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 43,
                            KeyEvent.getModifierMetaStateMask().toByte() + 1272,
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                        ) as Class<*>
                        val seed: Byte = -1
                        val zero = (seed + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(seed.toShort(), zero.toInt(), (zero.toInt() or 0x29).toByte().toInt(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectCache.methods[698798718] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates left by shift: with length 5, shift 2 and "abcde", copy[0..2) moves to
            // result[3..5) and copy[2..5) to result[0..3), giving "cdeab".
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                // shift must not exceed length, or arraycopy throws IndexOutOfBoundsException;
                // when shift equals length, the order stays the same.
                System.arraycopy(copy, 0, result, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, result, 0, length - state.shift)
            }
            // Reversal runs after rotation, so the "cdeab" from the example becomes "baedc"; the
            // index again advances only through the reflective call.
            if (reversed) {
                val reversedChars = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversedChars[state.index] = result[length - state.index - 1]
                    try {
                        val args = arrayOf<Any?>(state, state)
                        var method = ReflectCache.methods[698798718]
                        if (method == null) {
                            val cls = ReflectCache.loadClass(
                                44 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                1270 - TextUtils.lastIndexOf("", '0', 0, 0),
                                (Process.myTid() shr 22).toChar()
                            ) as Class<*>
                            val seed: Byte = -1
                            val zero = (seed + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(seed.toShort(), zero.toInt(), (zero.toInt() or 0x29).toByte().toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectCache.methods[698798718] = method
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val step = decodeCounter + 9
                    decodeCounterMirror = step % 128
                }
                result = reversedChars
            }
            out[0] = String(result)
        }

        // Builds the name of a reflectively looked-up method from the string table.
        @JvmStatic
        private fun decodeMethodName(start: Short, count: Int, base: Int, out: Array<Any?>) {
            // bytes holds 1 - 2*count entries, and last = -2*count is the final index, so count 0
            // yields a single byte.
            val table = stringTable
            var value = base + 67
            // cursor is incremented before each write, so the first table entry read is at start +
            // 5.
            var cursor = start + 4
            val doubled = count * 2
            val bytes = ByteArray(1 - doubled)
            val last = 0 - doubled
            var position: Int
            if (table == null) {
                // With no table, the starting value is moved by last before the first byte is
                // written.
                value = last + value
                position = 0
            } else {
                position = 0
            }
            while (true) {
                cursor++
                bytes[position] = value.toByte()
                val next = position + 1
                // The loop ends right after it writes index last and before it reads the table
                // again, so for count 0 the table is never read; each earlier char equals the
                // previous value plus one table entry, cut to a byte.
                if (position == last) {
                    // each byte becomes one char with a zero high byte
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                value += table!![cursor]
                position = next
            }
        }
    }

    override fun encrypt(data: String): String {
        // The getter loads keys once here, so the key and IV below come from the same provider
        // call.
        val keyMaterial = keyMaterial
        val shift = 5 - KeyEvent.keyCodeFromString("")
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val offset = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 156
        val length = ExpandableListView.getPackedPositionGroup(0L) + 20
        val transformationOut = arrayOfNulls<Any>(1)
        // The transformation is decoded again on every call instead of being read from the
        // companion field; Cipher.getInstance throws if the platform does not support it.
        decodeChars(shift, true, "", offset, length, transformationOut)
        val cipher = Cipher.getInstance((transformationOut[0] as String).intern())
        val algorithmOut = arrayOfNulls<Any>(1)
        decodeString("", TextUtils.indexOf("", "", 0, 0) + 36899, algorithmOut)
        val algorithm = (algorithmOut[0] as String).intern()
        val keySpec = SecretKeySpec(keyMaterial.key, algorithm)
        val ivSpec = IvParameterSpec(keyMaterial.iv)
        // encrypt has no try block, so key, IV or cipher errors propagate to the caller, while
        // decryptAes turns them into null.
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec)

        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val charsetOut = arrayOfNulls<Any>(1)
        decodeString(
            "",
            7103 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
            charsetOut
        )
        // The charset name is decoded per call, and data is encoded with it before encryption.
        val charset = Charset.forName((charsetOut[0] as String).intern())
        val bytes = data.toByteArray(charset)
        // The nimbus Base64.encode returns a Base64 object whose toString gives the encoded text,
        // so callers receive text, not raw cipher bytes.
        val encoded = Base64.encode(cipher.doFinal(bytes)).toString()
        val tick = callCounter + 43
        callCounterMirror = tick % 128
        if (tick % 2 == 0) {
            val divided = 5 / 0
        }
        return encoded
    }

    /**
     * master selects the key source: PRIMARY and SECONDARY use master.key() with their own
     * zero-length IV fields, while null or any other value uses the provider key and IV; the
     * result is null whenever decryptAes fails.
     */
    override fun decrypt(encrypted: ByteArray, master: Master?): String? {
        val tick = callCounter + 53
        callCounterMirror = tick % 128
        if (tick % 2 == 0) {
            throw NullPointerException()
        }

        val result: String?

        when (master) {
            Master.PRIMARY -> {
                val key: ByteArray = master.key()
                result = decryptAes(encrypted, key, defaultIvA)
            }
            Master.SECONDARY -> {
                val key: ByteArray = master.key()
                result = decryptAes(encrypted, key, defaultIvB)
            }
            else -> {
                val keyMaterial = keyMaterial
                result = decryptAes(encrypted, keyMaterial.key, keyMaterial.iv)
                val next = callCounter + 51
                callCounterMirror = next % 128
            }
        }

        return result
    }

    /**
     * Takes raw cipher bytes, not the Base64 text that encrypt returns, so callers must decode
     * that text first.
     */
    private fun decryptAes(data: ByteArray, key: ByteArray, iv: ByteArray): String? {
        var result: String? = null
        // Every Exception from cipher setup or doFinal is caught, and result is still null at that
        // point, so any failure yields null instead of an exception.
        try {
            val shift = Color.red(0) + 5
            val minVolume = AudioTrack.getMinVolume()
            val offset = 157 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
            val length = 19 - TextUtils.lastIndexOf("", '0')
            val transformationOut = arrayOfNulls<Any>(1)
            decodeChars(shift, true, "", offset, length, transformationOut)
            val cipher = Cipher.getInstance((transformationOut[0] as String).intern())
            val algorithmOut = arrayOfNulls<Any>(1)
            decodeString("", (ViewConfiguration.getTouchSlop() shr 8) + 36899, algorithmOut)
            val algorithm = (algorithmOut[0] as String).intern()
            val keySpec = SecretKeySpec(key, algorithm)
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)

            val content = cipher.doFinal(data)
            // The plaintext bytes are always decoded as UTF-8.
            result = String(content, StandardCharsets.UTF_8)
        } catch (ignore: Exception) {
            return result
        }
        val tick = callCounterMirror + 125
        callCounter = tick % 128
        return result
    }

    private val keyMaterial: KeyMaterial
        get() {
            // loadKeys runs on every access, and the key is checked before the IV is read, so a
            // missing key throws before the IV is looked at.
            val keys = provider.loadKeys()
            val keyText = keys.key()
            val charset = Charsets.UTF_8
            if (keyText != null) {
                val key = keyText.toByteArray(charset)
                val ivText = keys.iv()
                val ivCharset = Charsets.UTF_8
                if (ivText != null) {
                    val iv = ivText.toByteArray(ivCharset)
                    return KeyMaterial(key, iv)
                }
                // Reaching this point means the key is present but the IV is null; the message is
                // decoded and thrown as a NullPointerException.
                val complexToFloat = TypedValue.complexToFloat(0)
                val messageOut = arrayOfNulls<Any>(1)
                decodeChars(
                    45 - View.getDefaultSize(0, 0),
                    false,
                    "",
                    (ViewConfiguration.getPressedStateDuration() shr 16) + 173,
                    53 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                    messageOut
                )
                throw NullPointerException((messageOut[0] as String).intern())
            }
            // Reached when the key text is null; this message is decoded with nearly the same
            // arguments as the missing-IV one and thrown as a NullPointerException.
            val messageOut = arrayOfNulls<Any>(1)
            decodeChars(
                KeyEvent.keyCodeFromString("") + 45,
                false,
                "",
                TextUtils.getOffsetBefore("", 0) + 173,
                TextUtils.lastIndexOf("", '0') + 54,
                messageOut
            )
            throw NullPointerException((messageOut[0] as String).intern())
        }
}
