/*
 * Reads a string from a ValueStore: the caller's Base64 key is decoded into the entry name, and
 * the container name comes from the companion's decode. decode maps a char table through a
 * reflected helper, obtains a shift by passing seed to a second reflected helper, then reads its
 * input from the last element to the first, looks each value up in the table after applying
 * offset, and subtracts the shift. The input kind is chosen in order: bytes when useByteInput is
 * set, then chars when useCharInput is set, then the int codes. Companion init runs initKeyBytes
 * and initState before decoding decodedConstant, because decode and decodeName read the state
 * those two set.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.nimbusds.jose.util.Base64
import java.lang.reflect.Method

/**
 * Each instance holds one ValueStore; all decoding state is shared in the companion.
 */
class EncodedKeyResolver {
    private val store: ValueStore

    constructor(store: ValueStore) {
        this.store = store
    }

    // Looks up the Base64-encoded key in the store; an absent value yields an empty string.
    fun resolve(encodedKey: String): String {
        // Starting from an empty string is what makes a missing value come back as "".
        var result = ""
        val args: Array<Any?> = arrayOfNulls<Any?>(1)
        // The container name is decoded afresh on every call and interned, so repeated calls share
        // one String instance.
        decode(null, 127 - TextUtils.getTrimmedLength(""), null, "", args)
        val container = (args[0] as String).intern()
        // The caller's key is Base64-decoded with the Nimbus JOSE utility and then used as the
        // entry name.
        val name: String = Base64(encodedKey).decodeToString()
        val value: String? = store.getValue(container, name)
        if (value == null) {
            // counterB keeps its initial 1 in the shown code, so check is 32, which is even, and
            // no exception is thrown.
            val check = counterB + 31
            counterA = check % 128
            if (check % 2 != 0) {
                throw NullPointerException()
            }
        } else {
            result = value
        }
        // With counterB at 1, check is 126 and counterA ends at 126 on every return.
        val check = counterB + 125
        counterA = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    companion object {
        private var keyBytes: ByteArray? = null
        private var keyBase: Int = 0
        /**
         * Base table that decode maps through the reflected helper on each call; the mapped copy
         * is local, so this field itself is never replaced by decode.
         */
        private var charTable: CharArray? = null
        /**
         * When true, decode takes the byte-input branch before looking at the char or int inputs.
         */
        private var useByteInput: Boolean = false
        /**
         * Passed to the reflected shift helper; its result is subtracted from every looked-up
         * table char.
         */
        private var seed: Int = 0
        private var useCharInput: Boolean = false
        private var indexA: Int = 0
        private var indexB: Int = 0
        private var counterA: Int = 0
        private var counterB: Int = 0

        /**
         * Public static field filled once in the companion init from decode's output.
         */
        @Deprecated(message = "")
        @JvmField
        var decodedConstant: String

        init {
            initKeyBytes()
            indexA = 0
            indexB = 1
            counterA = 0
            counterB = 1
            initState()
            val args: Array<Any?> = arrayOfNulls<Any?>(1)
            // Decodes from an empty byte string, with null chars and codes, so only the byte-input
            // path can supply the value.
            decode(null, 126 - KeyEvent.getModifierMetaStateMask().toByte(), null, "", args)
            decodedConstant = (args[0] as String).intern()
            // counterB is 1 here, so counterA becomes 122.
            val check = counterB + 121
            counterA = check % 128
        }

        // Decodes an obfuscated string through helper methods loaded by reflection.
        private fun decode(codes: IntArray?, offset: Int, chars: String?, bytes: String?, out: Array<Any?>) {
            // The byte input is produced through a charset looked up by name, while the char input
            // is a plain char-array copy.
            val byteInput = bytes?.toByteArray(charset(""))
            val charInput = chars?.toCharArray()
            val cursor = DecodeCursor()
            // Every table entry is run through the reflected helper; an empty table produces an
            // empty mapped array.
            var table = charTable
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                var index = 0
                while (index < length) {
                    val check = indexA + 41
                    indexB = check % 128
                    if (check % 2 == 0) {
                        val charValue: Char
                        try {
                            var method = ReflectionCache.methods[1989253885]
                            if (method == null) {
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val type = ReflectionCache.loadClass(
                                    27 - Color.red(0),
                                    2440 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                    (-1 - TextUtils.indexOf("", '0')).toChar()
                                ) as Class<*>
                                val nameArgs: Array<Any?> = arrayOfNulls<Any?>(1)
                                decodeName(0, 0, (-1).toByte(), nameArgs)
                                method = type.getMethod(nameArgs[0] as String, Int::class.java)
                                ReflectionCache.methods[1989253885] = method
                            }
                            charValue = (method as Method).invoke(null, table[index].code) as Char
                        } catch (throwable: Throwable) {
                            throw throwable.cause ?: throwable
                        }
                        mapped[index] = charValue
                        index = index shr 1
                        continue
                    }
                    // This path maps table[index] and moves on by one entry.
                    val charValue: Char
                    try {
                        var method = ReflectionCache.methods[1989253885]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val type = ReflectionCache.loadClass(
                                View.MeasureSpec.getMode(0) + 27,
                                2440 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                                (1 - elapsedRealtime.compareTo(0L)).toChar()
                            ) as Class<*>
                            val nameArgs: Array<Any?> = arrayOfNulls<Any?>(1)
                            decodeName(0, 0, (-1).toByte(), nameArgs)
                            method = type.getMethod(nameArgs[0] as String, Int::class.java)
                            ReflectionCache.methods[1989253885] = method
                        }
                        charValue = (method as Method).invoke(null, table[index].code) as Char
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                    mapped[index] = charValue
                    index++
                }
                table = mapped
            }
            // The shift is computed once per call and applied to every output char.
            val shift: Int
            try {
                var method = ReflectionCache.methods[2121126195]
                if (method == null) {
                    val maxVolume = AudioTrack.getMaxVolume()
                    val type = ReflectionCache.loadClass(
                        60 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                        KeyEvent.getModifierMetaStateMask().toByte() + 1723,
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                    ) as Class<*>
                    val nameArgs: Array<Any?> = arrayOfNulls<Any?>(1)
                    decodeName(0, 1, (-1).toByte(), nameArgs)
                    method = type.getMethod(nameArgs[0] as String, Int::class.java)
                    ReflectionCache.methods[2121126195] = method
                }
                shift = (method as Method).invoke(null, seed) as Int
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }
            // Output position i comes from input position length - 1 - i, e.g. bytes [2, 5],
            // offset 1 and shift 3 give table[6] - 3 and then table[3] - 3; bytes are signed, so
            // offset has to bring them into the table's range.
            if (useByteInput) {
                val check = indexA + 15
                indexB = check % 128
                cursor.length = byteInput!!.size
                val decoded = CharArray(cursor.length)
                cursor.position = 0
                // The cursor's position is advanced only by the reflected helper that receives the
                // cursor.
                while (cursor.position < cursor.length) {
                    decoded[cursor.position] =
                        table!![byteInput[cursor.length - 1 - cursor.position] + offset] - shift
                    try {
                        var method = ReflectionCache.methods[-511316555]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ReflectionCache.loadClass(
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 33,
                                (ViewConfiguration.getTapTimeout() shr 16) + 2818,
                                (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                            ) as Class<*>
                            val nameArgs: Array<Any?> = arrayOfNulls<Any?>(1)
                            decodeName(0, 2, (-1).toByte(), nameArgs)
                            method = type.getMethod(nameArgs[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods[-511316555] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                }
                out[0] = String(decoded)
                return
            }
            // Both parity branches set the same length and array; only the index arithmetic
            // differs from the byte path, subtracting offset from the char code.
            if (useCharInput) {
                val check = indexB + 17
                indexA = check % 128
                val decoded: CharArray
                if (check % 2 != 0) {
                    cursor.length = charInput!!.size
                    decoded = CharArray(cursor.length)
                } else {
                    cursor.length = charInput!!.size
                    decoded = CharArray(cursor.length)
                }
                cursor.position = 0
                while (cursor.position < cursor.length) {
                    decoded[cursor.position] =
                        table!![charInput[cursor.length - 1 - cursor.position].code - offset] - shift
                    try {
                        var method = ReflectionCache.methods[-511316555]
                        if (method == null) {
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val type = ReflectionCache.loadClass(
                                TextUtils.getOffsetBefore("", 0) + 34,
                                Color.alpha(0) + 2818,
                                (1 - globalActionKeyTimeout.compareTo(0L)).toChar()
                            ) as Class<*>
                            val nameArgs: Array<Any?> = arrayOfNulls<Any?>(1)
                            decodeName(0, 2, (-1).toByte(), nameArgs)
                            method = type.getMethod(nameArgs[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods[-511316555] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (throwable: Throwable) {
                        throw throwable.cause ?: throwable
                    }
                }
                out[0] = String(decoded)
                return
            }
            // Unlike the other branches, this loop advances its own position, e.g. codes [10, 12]
            // with offset 10 give table[2] - shift and then table[0] - shift.
            var position = 0
            cursor.length = codes!!.size
            val decoded = CharArray(cursor.length)
            while (true) {
                cursor.position = position
                if (cursor.position >= cursor.length) {
                    break
                }
                decoded[cursor.position] = table!![codes[cursor.length - 1 - cursor.position] - offset] - shift
                position = cursor.position + 1
            }
            val result = String(decoded)
            val check = indexB + 67
            indexA = check % 128
            out[0] = result
        }

        @JvmStatic
        internal fun initState() {
            // With both flags true, every decode call takes the byte-input branch.
            useCharInput = true
            useByteInput = true
            charTable = charArrayOf()
            seed = 224900888
        }

        // Builds a reflective method name from the key bytes.
        private fun decodeName(first: Int, second: Int, third: Byte, out: Array<Any?>) {
            // With third = -1 the key index starts at 3, and with first = 0 size is 1.
            var keyIndex = third + 4
            val key = keyBytes
            var value = second + 109
            val size = 1 - first * 2
            val result = ByteArray(size)
            var index: Int
            // Only a null keyBytes lowers the start value by keyIndex; initKeyBytes makes keyBytes
            // non-null.
            if (key == null) {
                value += -keyIndex
                index = 0
            } else {
                index = 0
            }
            // With size 1 the byte second + 109 is stored and the method returns before any key
            // byte is read.
            while (true) {
                result[index] = value.toByte()
                index++
                keyIndex++
                if (index == size) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                value += -key!![keyIndex]
            }
        }

        @JvmStatic
        internal fun initKeyBytes() {
            // decodeName reads from this array only when size exceeds 1.
            keyBytes = byteArrayOf()
            keyBase = 34
        }
    }
}
