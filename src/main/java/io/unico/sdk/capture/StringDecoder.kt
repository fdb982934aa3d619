/*
 * Recovers text at runtime from encoded integer, character or byte sources, mostly reading the
 * source back to front. Each entry, shifted by an offset, indexes a character table, and a key is
 * subtracted from the character found there. The key and an optional per-character table transform
 * come from methods found by reflection. buildKeyString rebuilds those methods' names, and
 * ReflectionCache.methodCache keeps the Method objects under fixed integer ids so each lookup runs
 * once. The init block must call initFlags before any decoding, because resolveCharTable reads
 * charTable, stateCode, reverseMode and forwardMode.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.NotImplementedError

object StringDecoder {
    /**
     * initFlags copies this into stateCode, which is passed as the argument to the reflected key
     * method.
     */
    private const val MOD: Int = 224901039

    // Key bytes used to rebuild the reflective method names
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0

    /**
     * When non-null, each character is first passed through a reflected single-int method to build
     * the lookup table; initFlags sets it to an empty array.
     */
    private var charTable: CharArray? = null
    private var stateCode: Int = 0
    /**
     * forwardMode is checked before reverseMode, so when initFlags has set both, decoding takes
     * the encoded-bytes branch.
     */
    private var reverseMode: Boolean = false
    private var forwardMode: Boolean = false

    /**
     * These counters are advanced modulo 128 while decoding runs. Only the codes branch lets their
     * parity choose how a position is written.
     */
    private var Sequence_A: Int = 0
    private var Sequence_B: Int = 0
    private var Sequence_index: Int = 0
    private var Sequence_index2: Int = 0

    /**
     * Resets the counters, then fills the decoding state through initFlags; this must happen
     * before resolveCharTable is first called.
     */
    init {
        keyBytes = ByteArray(0)
        keySeed = 222
        Sequence_A = 0
        Sequence_B = 1
        Sequence_index = 0
        Sequence_index2 = 1

        initFlags()

        val next = Sequence_index + 17
        Sequence_index2 = next % 128

        if (next % 2 == 0) {
            val unused = 75 / 0
        }
    }

    @JvmStatic
    fun resolveLocales(): ServiceHolder {
        // When a service is found, it is wrapped and returned, and no decoding happens.
        val service = ServiceLocator.resolve(ResolvedService::class)
        if (service != null) {
            return ServiceHolder(service as ResolvedService)
        }
        val simpleName = ResolvedService::class.simpleName
        val holder: Array<Any?> = arrayOfNulls<Any>(1)
        // Decodes the error suffix into holder[0] using only the encoded-string source. The
        // interned result is appended to the class's simple name in the thrown error.
        resolveCharTable(null, Process.getGidForName("") + 128, null, "", holder)
        throw NotImplementedError(simpleName + (holder[0] as String).intern())
    }

    // Decodes a string from one of three encoded sources, reading it back to front
    private fun resolveCharTable(codes: IntArray?, offset: Int, chars: String?, encoded: String?, out: Array<Any?>) {
        2 % 2
        var step = Sequence_A + 99
        Sequence_B = step % 128
        step % 2

        // The forward branch requires encoded to be non-null; rawBytes is asserted non-null there.
        val rawBytes: ByteArray? = encoded?.toByteArray(charset(""))
        val basis: CharArray?
        if (chars != null) {
            basis = chars.toCharArray()
            step = Sequence_A + 107
            Sequence_B = step % 128
            step % 2
        } else {
            basis = null
        }

        // The cursor carries position and length across the loop. The forward and basis loops end
        // only because the reflected advance method moves its position.
        val charBuffer = CharCursor()
        var tempChars = charTable

        try {
            if (tempChars != null) {
                val length = tempChars.size
                val result = CharArray(length)
                for (index in 0 until length) {
                    val c = tempChars[index]
                    // The class and method name are built only on a cache miss; later characters
                    // and calls reuse the stored Method.
                    var method = ReflectionCache.methodCache[1989253885]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            26 - TextUtils.indexOf("", '0', 0, 0),
                            AndroidCharacter.getMirror('0').code + 2392,
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name: Array<Any?> = arrayOfNulls<Any>(1)
                        buildKeyString(zero.toInt(), zero.toShort(), (zero + 2).toByte(), name)
                        method = cls.getMethod(name[0] as String, Integer.TYPE)
                        ReflectionCache.methodCache[1989253885] = method
                    }
                    result[index] = (method as Method).invoke(null, c.code) as Char
                }
                tempChars = result
            }

            val seed = stateCode
            var seedMethod = ReflectionCache.methodCache[2121126195]
            if (seedMethod == null) {
                val first = 58 - TextUtils.lastIndexOf("", '0')
                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val cls = ReflectionCache.loadClass(
                    first,
                    1722 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                    (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                ) as Class<*>
                val zero: Byte = 0
                val name: Array<Any?> = arrayOfNulls<Any>(1)
                buildKeyString(zero.toInt(), zero.toShort(), (zero + 1).toByte(), name)
                seedMethod = cls.getMethod(name[0] as String, Integer.TYPE)
                ReflectionCache.methodCache[2121126195] = seedMethod
            }
            // The key is whatever the reflected method returns for stateCode, and it is subtracted
            // from every decoded character.
            val key = (seedMethod as Method).invoke(null, seed) as Int

            if (forwardMode) {
                charBuffer.length = rawBytes!!.size
                val buffer = CharArray(charBuffer.length)
                charBuffer.position = 0
                while (charBuffer.position < charBuffer.length) {
                    val counter = Sequence_B + 35
                    Sequence_A = counter % 128
                    counter % 2
                    // Reads rawBytes back to front: with length 3, position 0 reads rawBytes[2]
                    // and position 2 reads rawBytes[0]. The byte plus offset indexes tempChars,
                    // and the key is subtracted, so a table char with code 100 and a key of 3
                    // yields code 97.
                    buffer[charBuffer.position] =
                        (tempChars!![rawBytes[charBuffer.length - 1 - charBuffer.position] + offset].code - key).toChar()

                    // Advances the cursor position
                    var advance = ReflectionCache.methodCache[-511316555]
                    if (advance == null) {
                        val first = ExpandableListView.getPackedPositionChild(0L) + 35
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = ReflectionCache.loadClass(
                            first,
                            (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 2817,
                            (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name: Array<Any?> = arrayOfNulls<Any>(1)
                        buildKeyString(zero.toInt(), zero.toShort(), zero, name)
                        advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[-511316555] = advance
                    }
                    (advance as Method).invoke(null, charBuffer, charBuffer)
                }
                out[0] = String(buffer)
                return
            }

            // Reached only when forwardMode is false; integer codes are used with offset
            // subtracted rather than added.
            if (!reverseMode) {
                charBuffer.length = codes!!.size
                val buffer = CharArray(charBuffer.length)
                charBuffer.position = 0
                while (charBuffer.position < charBuffer.length) {
                    val counter = Sequence_B + 9
                    Sequence_A = counter % 128
                    val nextPosition: Int
                    if (counter % 2 != 0) {
                        buffer[charBuffer.position] =
                            (tempChars!![codes[charBuffer.length shr charBuffer.position] - offset].code shl key).toChar()
                        nextPosition = charBuffer.position
                    } else {
                        // On an even counter, this writes the back-to-front entry and advances the
                        // position by one.
                        buffer[charBuffer.position] =
                            (tempChars!![codes[charBuffer.length - 1 - charBuffer.position] - offset].code - key).toChar()
                        nextPosition = charBuffer.position + 1
                    }
                    charBuffer.position = nextPosition
                }
                out[0] = String(buffer)
                return
            }

            // Basis branch: used when both flags are false; it requires chars to be non-null and
            // subtracts offset from each char code.
            charBuffer.length = basis!!.size
            val buffer = CharArray(charBuffer.length)
            charBuffer.position = 0
            while (true) {
                // The finished buffer becomes the result only once position reaches length.
                if (charBuffer.position >= charBuffer.length) {
                    val text = String(buffer)
                    val counter = Sequence_A + 99
                    Sequence_B = counter % 128
                    counter % 2
                    out[0] = text
                    return
                }
                buffer[charBuffer.position] =
                    (tempChars!![basis[charBuffer.length - 1 - charBuffer.position].code - offset].code - key).toChar()

                // Advances the cursor position
                var advance = ReflectionCache.methodCache[-511316555]
                if (advance == null) {
                    val first = TextUtils.indexOf("", "", 0) + 34
                    val second = 2818 - View.resolveSizeAndState(0, 0, 0)
                    val length = PointF.length(0.0f, 0.0f)
                    val cls = ReflectionCache.loadClass(
                        first,
                        second,
                        (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val name: Array<Any?> = arrayOfNulls<Any>(1)
                    buildKeyString(zero.toInt(), zero.toShort(), zero, name)
                    advance = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methodCache[-511316555] = advance
                }
                (advance as Method).invoke(null, charBuffer, charBuffer)
            }
        } catch (e: Throwable) {
            // Reflective invoke wraps failures in InvocationTargetException; rethrowing the cause,
            // when there is one, exposes the underlying exception to callers.
            throw e.cause ?: e
        }
    }

    /**
     * Sets both mode flags to true, gives charTable an empty array and copies MOD into stateCode.
     */
    private fun initFlags() {
        reverseMode = true
        forwardMode = true
        charTable = CharArray(0)
        stateCode = MOD
    }

    // Rebuilds a method name from the key bytes
    private fun buildKeyString(keyIndex: Int, step: Short, base: Byte, basis: Array<Any?>) {
        var offset = 4 - step * 3
        val length = keyIndex * 2
        var hash = 111 - base
        val keyData = keyBytes
        val keyArray = ByteArray(1 - length)
        val stopIndex = 0 - length

        var j = 0
        // With no key bytes, hash becomes offset minus hash and offset moves on by one.
        if (keyData == null) {
            hash = offset++ + -hash
        }

        while (true) {
            keyArray[j] = hash.toByte()

            val lastIndex = j + 1

            if (j == stopIndex) {
                // Masking with 0xFF maps each byte to a char in 0–255, so bytes above 127 do not
                // become negative codes.
                basis[0] = String(CharArray(keyArray.size) { index ->
                    (keyArray[index].toInt() and 0xFF).toChar()
                })
                return
            }
            // For longer names, each further byte is the running hash minus the next keyBytes
            // entry, taken from offset onward.
            val t = keyData!![offset]
            offset++
            hash += -t
            j = lastIndex
        }
    }
}
