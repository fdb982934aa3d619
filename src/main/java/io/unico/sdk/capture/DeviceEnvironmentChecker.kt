/*
 * Answers three device-environment questions from the given Context: whether the configuration
 * reports no keyboard, whether a Secure setting equals 1, and whether external storage is in a
 * given state. The setting name and the storage state are not literals. Each is built by the
 * companion's decodeStringInto, which maps charTable through one reflectively loaded method, gets
 * a shift from tableKey through another, and reads the encoded input backwards through the table.
 * Reflected methods are cached in ReflectiveLoader.methodCache. Shared companion counters are
 * updated on every call without synchronization.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Environment
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

class DeviceEnvironmentChecker(private val context: Context) : DeviceEnvironment {

    /**
     * Configuration.keyboard is 1 for KEYBOARD_NOKEYS. Nothing writes callTick, so innerTick is
     * always 111, which is odd. The method therefore returns true exactly when the device reports
     * no keyboard.
     */
    override fun hasNoKeyboard(): Boolean {
        val tick = callTick + 101
        callTock = tick % 128
        val keyboard = context.resources.configuration.keyboard
        var result = false
        if (keyboard == 1) {
            val innerTick = callTick + 111
            callTock = innerTick % 128
            if (innerTick % 2 != 0) {
                result = true
            }
        }
        return result
    }

    override fun isSecureSettingEnabled(): Boolean {
        val tick = callTick + 111
        callTock = tick % 128
        val contentResolver = context.contentResolver
        // A maximum fling velocity below 65536 gives offset 127, the same offset
        // matchesExternalStorageState uses.
        val offset = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 127
        var result = true
        val out = arrayOfNulls<Any>(1)
        decodeStringInto(null, offset, null, "", out)
        // getInt falls back to 0 when the setting is absent, so a missing setting reports false;
        // only the value 1 counts as enabled.
        if (Settings.Secure.getInt(contentResolver, (out[0] as String).intern(), 0) == 1) {
            val innerTick = callTick + 83
            callTock = innerTick % 128
        } else {
            result = false
        }
        return result
    }

    override fun matchesExternalStorageState(): Boolean {
        val tick = callTick + 21
        callTock = tick % 128
        // getDefaultSize(0, 0) sees an unspecified measure spec and returns 0, so the offset is
        // 127.
        val offset = View.getDefaultSize(0, 0) + 127
        val out = arrayOfNulls<Any>(1)
        decodeStringInto(null, offset, null, "", out)
        // Kotlin == compares string contents, so the intern call does not change the result.
        val matches = (out[0] as String).intern() == Environment.getExternalStorageState()
        val exitTick = callTick + 15
        callTock = exitTick % 128
        return matches
    }

    companion object {
        /**
         * Byte table for decodeBytes, and a seed whose low three bits set the base for the shift
         * method's name. initTables sets both when the companion loads.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeTick = 0
        private var decodeTock = 1
        /**
         * callTick stays 0 because nothing here writes it; only callTock changes.
         */
        private var callTick = 0
        private var callTock = 1
        /**
         * These flags pick the decode path. With useBytes true, the encodedBytes path runs and
         * codes and encodedChars are ignored. useChars matters only when useBytes is false,
         * choosing chars over codes.
         */
        private var useChars = true
        private var useBytes = true
        /**
         * Lookup table indexed by each input value. Every decode call first maps it through a
         * reflected method.
         */
        private var charTable: CharArray? = charArrayOf()
        /**
         * Passed to the reflected method that yields charShift, the amount subtracted from each
         * looked-up character.
         */
        private var tableKey = 224900912

        init {
            initTables()
        }

        private fun decodeStringInto(
            codes: IntArray?,
            offset: Int,
            encodedChars: String?,
            encodedBytes: String?,
            out: Array<Any?>
        ) {
            val bytes: ByteArray? = if (encodedBytes != null) {
                val tick = decodeTick + 53
                decodeTock = tick % 128
                (encodedBytes as java.lang.String).getBytes("")
            } else {
                null
            }
            val chars = encodedChars?.toCharArray()
            val cursor = DecodeCursor()
            var table = charTable

            // Maps every table character through a dynamically loaded method
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                val tick = decodeTock + 51
                decodeTick = tick % 128
                // The remapped table is a local copy, so charTable itself is never changed and the
                // mapping is repeated on every call.
                for (i in 0 until length) {
                    val step = decodeTock + 69
                    decodeTick = step % 128
                    val c = table[i]
                    mapped[i] = try {
                        var method = ReflectiveLoader.methodCache[1989253885]
                        if (method == null) {
                            val threadMillis = SystemClock.currentThreadTimeMillis()
                            val complex = TypedValue.complexToFloat(0)
                            val cls = ReflectiveLoader.loadClass(
                                28 - (if (threadMillis < -1L) -1 else if (threadMillis == -1L) 0 else 1),
                                2440 - (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1),
                                TextUtils.indexOf("", "").toChar()
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytes(2, 0, 0, nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectiveLoader.methodCache[1989253885] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps failures in InvocationTargetException; rethrowing the
                        // cause gives callers the original exception.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }

            val key = tableKey
            // The shift method's name comes from decodeBytes with nameSeed and 7 as the base and 0
            // as the count. With nameSeed at 105, these are 1 and 0.
            val charShift: Int = try {
                var method = ReflectiveLoader.methodCache[2121126195]
                if (method == null) {
                    val minVolume = AudioTrack.getMinVolume()
                    val cls = ReflectiveLoader.loadClass(
                        TextUtils.getOffsetBefore("", 0) + 59,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1722,
                        (ViewConfiguration.getFadingEdgeLength() shr 16).toChar()
                    ) as Class<*>
                    val first = (nameSeed and 7).toByte()
                    val second = (first - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeBytes(first.toInt(), second.toShort(), second.toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    ReflectiveLoader.methodCache[2121126195] = method
                }
                (method as Method).invoke(null, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (!useBytes) {
                if (useChars) {
                    cursor.length = chars!!.size
                    val decoded = CharArray(cursor.length)
                    cursor.index = 0
                    while (cursor.index < cursor.length) {
                        // Input is read from the end: for length 3, index 0 reads chars[2]. Each
                        // code minus offset indexes the table, and charShift is subtracted from
                        // the table character.
                        decoded[cursor.index] =
                            (table!![chars[cursor.length - 1 - cursor.index].code - offset].code - charShift).toChar()
                        // The loop step is delegated to a dynamically loaded method
                        try {
                            var method = ReflectiveLoader.methodCache[-511316555]
                            if (method == null) {
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val cls = ReflectiveLoader.loadClass(
                                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 33,
                                    2818 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                    KeyEvent.keyCodeFromString("").toChar()
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytes(0, 0, 0, nameOut)
                                method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                                ReflectiveLoader.methodCache[-511316555] = method
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    out[0] = String(decoded)
                    return
                }
                // Int path with the same backward lookup, but the index advances by a plain
                // increment instead of the reflected step.
                var next = 0
                cursor.length = codes!!.size
                val decoded = CharArray(cursor.length)
                while (true) {
                    cursor.index = next
                    if (cursor.index >= cursor.length) {
                        break
                    }
                    decoded[cursor.index] =
                        (table!![codes[cursor.length - 1 - cursor.index] - offset].code - charShift).toChar()
                    next = cursor.index + 1
                }
                out[0] = String(decoded)
                return
            }

            val tick = decodeTick + 93
            decodeTock = tick % 128
            cursor.length = bytes!!.size
            val decoded = CharArray(cursor.length)
            cursor.index = 0
            val step = decodeTock + 23
            decodeTick = step % 128
            while (cursor.index < cursor.length) {
                // Bytes are signed, and here the offset is added rather than subtracted: with
                // offset 127, a byte of -100 reads table[27].
                decoded[cursor.index] =
                    (table!![bytes[cursor.length - 1 - cursor.index] + offset].code - charShift).toChar()
                try {
                    var method = ReflectiveLoader.methodCache[-511316555]
                    if (method == null) {
                        val pointLength = PointF.length(0.0f, 0.0f)
                        val cls = ReflectiveLoader.loadClass(
                            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 34,
                            2817 - TextUtils.indexOf("", '0', 0, 0),
                            run {
                                val threadMillis = SystemClock.currentThreadTimeMillis()
                                ((if (threadMillis < -1L) -1 else if (threadMillis == -1L) 0 else 1) - 1).toChar()
                            }
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, 0, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache[-511316555] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(decoded)
        }

        /**
         * Builds a byte string that starts at 111 minus base and subtracts each table entry from
         * index 4 - 2 * start onward. Every call here passes count 0, so last is 0, one byte is
         * written after the null check, and the table is not read.
         */
        private fun decodeBytes(base: Int, count: Short, start: Short, out: Array<Any?>) {
            val size = count * 3
            val table = nameBytes
            var value = 111 - base
            var index = 4 - start * 2
            val result = ByteArray(1 - size)
            val last = 0 - size
            run {
                var step: Int
                var position: Int
                if (table == null) {
                    step = index
                    position = 0
                } else {
                    val current = 0
                    result[current] = value.toByte()
                    position = current + 1
                    if (current == last) {
                        return@run
                    }
                    step = table[index].toInt()
                }
                while (true) {
                    index++
                    value += -step
                    val current = position
                    result[current] = value.toByte()
                    position = current + 1
                    if (current == last) {
                        break
                    }
                    step = table!![index].toInt()
                }
            }
            // The String constructor with hibyte 0 maps each byte b to the char b and 0xFF.
            out[0] = java.lang.String(result, 0)
        }

        /**
         * Runs from the companion initializer, so nameSeed and nameBytes are set before any
         * decode.
         */
        private fun initTables() {
            nameBytes = byteArrayOf()
            nameSeed = 105
        }
    }
}
