/*
 * Builds a FlagResult from the flag that the CaptureSource gives when it is used as a
 * FlagProvider, and turns any failure into an Exception whose text comes from decodeMessage. The
 * companion holds state that all instances share: key tables filled by initData and the init
 * block, and counters that each method steps modulo 128 as it runs. decodeMessage maps a key table
 * and its input through static methods looked up by reflection, and decodeMethodName builds the
 * names of those methods. Each Method found is kept in ClassRegistry.methodCache under a fixed
 * integer key, so later calls skip the lookup.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * As a ValueMapper, map only casts the value it gets; the result depends on source alone, because
 * readSecurity never reads its parameter.
 */
class FlagResultMapper(private val source: CaptureSource) : ValueMapper {

    /**
     * Shared by every instance, with no locking around the counter writes.
     */
    companion object {
        private var keyBytes: ByteArray? = null
        private var tableSize: Int = 0
        private var mixState = 0
        private var mixSeed = 0
        private var flagCounter = 0
        private var flagIndex = 0
        private var useCharInput: Boolean = false
        private var useByteInput: Boolean = false
        private var keyChars: CharArray? = null
        private var keySeed: Int = 0

        /**
         * initData runs first, so keyBytes and tableSize are set before the fields below and
         * before any decode call.
         */
        init {
            initData()
            mixState = 0
            mixSeed = 1
            flagCounter = 0
            flagIndex = 1
            useCharInput = true
            useByteInput = true
            keyChars = charArrayOf()
            keySeed = 224900907
        }

        // Decodes an obfuscated message from code points, chars or ISO-8859-1 bytes
        private fun decodeMessage(codes: IntArray?, offset: Int, chars: String?, bytes: String?): String {
            // Steps the shared counters; the returned text depends on the key table, keySeed,
            // offset and the input, not on these counters.
            val step = mixSeed + 9
            mixState = step % 128
            val input = bytes?.toByteArray(Charsets.ISO_8859_1)
            val text = chars?.toCharArray()
            val cursor = IndexCursor()
            // When keyChars is non-null, each of its chars goes through a reflected one-int method
            // and table then points at that mapped copy; keyChars itself is left as it was.
            var table = keyChars
            if (table != null) {
                val length = table.size
                val mapped = CharArray(length)
                for (i in 0 until length) {
                    val c = table[i]
                    val value = try {
                        // The cache is checked first; on a miss the class is resolved, the method
                        // is found by its built name and then stored, so later calls reuse it.
                        var method = ClassRegistry.methodCache.get(1989253885)
                        if (method == null) {
                            val cls = ClassRegistry.resolveClass(
                                AndroidCharacter.getMirror('0').code - 21,
                                (ViewConfiguration.getEdgeSlop() shr 16) + 2440,
                                (KeyEvent.getMaxKeyCode() shr 16).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1 = (b + 2).toByte()
                            method = cls.getMethod(
                                decodeMethodName(b, b1, (b1 - 2).toByte().toInt()),
                                Int::class.javaPrimitiveType
                            )
                            ClassRegistry.methodCache.put(1989253885, method)
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps errors from the target in InvocationTargetException;
                        // rethrowing the cause lets callers see the original exception.
                        throw e.cause ?: e
                    }
                    mapped[i] = value
                }
                table = mapped
            }
            // shift comes from a reflected call on keySeed and is taken from each table char in
            // the byte, char and code paths below.
            val seed = keySeed
            val shift = try {
                var method = ClassRegistry.methodCache.get(2121126195)
                if (method == null) {
                    val cls = ClassRegistry.resolveClass(
                        59 - (ViewConfiguration.getTapTimeout() shr 16),
                        1722 - ExpandableListView.getPackedPositionGroup(0L),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b + 1).toByte()
                    method = cls.getMethod(
                        decodeMethodName(b, b1, (b1 - 1).toByte().toInt()),
                        Int::class.javaPrimitiveType
                    )
                    ClassRegistry.methodCache.put(2121126195, method)
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The input forms are tried in a fixed order: bytes, then chars, then codes. init sets
            // useByteInput to true and nothing here changes it, so the byte path is the one taken.
            if (useByteInput) {
                val branch = mixState + 103
                mixSeed = branch % 128
                // input!! throws a NullPointerException when bytes is null while this path is on.
                cursor.length = input!!.size
                val out = CharArray(cursor.length)
                cursor.index = 0
                // cursor.index is not advanced in this loop, so each pass relies on the reflected
                // call that receives cursor to move it forward.
                while (cursor.index < cursor.length) {
                    val next = mixState + 85
                    mixSeed = next % 128
                    // The parity of next chooses which formula fills out[cursor.index].
                    if (next % 2 == 0) {
                        out[cursor.index] =
                            (table!![input[(cursor.length - 1) shr cursor.index].toInt() shl offset].code shr shift).toChar()
                        try {
                            var method = ClassRegistry.methodCache.get(-511316555)
                            if (method == null) {
                                val first = View.MeasureSpec.getMode(0) + 34
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val cls = ClassRegistry.resolveClass(
                                    first,
                                    (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 2818,
                                    (ViewConfiguration.getTapTimeout() shr 16).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                method = cls.getMethod(decodeMethodName(b, b1, b1.toInt()), Any::class.java, Any::class.java)
                                ClassRegistry.methodCache.put(-511316555, method)
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Reads the input from the end. With length 3, index 0 reads input[2] and
                        // index 2 reads input[0], so the output is reversed. Kotlin bytes are
                        // signed, so ISO-8859-1 bytes above 127 come in negative before offset is
                        // added.
                        out[cursor.index] =
                            (table!![input[cursor.length - 1 - cursor.index] + offset].code - shift).toChar()
                        try {
                            var method = ClassRegistry.methodCache.get(-511316555)
                            if (method == null) {
                                val first = 34 - TextUtils.indexOf("", "", 0)
                                val length = PointF.length(0.0f, 0.0f)
                                val cls = ClassRegistry.resolveClass(
                                    first,
                                    2818 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1),
                                    (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                method = cls.getMethod(decodeMethodName(b, b1, b1.toInt()), Any::class.java, Any::class.java)
                                ClassRegistry.methodCache.put(-511316555, method)
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                return String(out)
            }
            // Used only when useByteInput is false; it walks chars in the same way as the byte
            // path.
            if (useCharInput) {
                val branch = mixSeed + 75
                mixState = branch % 128
                // text!! throws when chars is null on this path.
                cursor.length = text!!.size
                val out = CharArray(cursor.length)
                cursor.index = 0
                while (cursor.index < cursor.length) {
                    val next = mixSeed + 73
                    mixState = next % 128
                    if (next % 2 != 0) {
                        out[cursor.index] =
                            (table!![text[cursor.length * cursor.index].code ushr offset].code / shift).toChar()
                        try {
                            var method = ClassRegistry.methodCache.get(-511316555)
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ClassRegistry.resolveClass(
                                    34 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                    2818 - TextUtils.getCapsMode("", 0, 0),
                                    TextUtils.indexOf("", "", 0).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                method = cls.getMethod(decodeMethodName(b, b1, b1.toInt()), Any::class.java, Any::class.java)
                                ClassRegistry.methodCache.put(-511316555, method)
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        // Same reverse walk as the byte path, but offset is subtracted from the
                        // char code before the table lookup.
                        out[cursor.index] =
                            (table!![text[cursor.length - 1 - cursor.index].code - offset].code - shift).toChar()
                        try {
                            var method = ClassRegistry.methodCache.get(-511316555)
                            if (method == null) {
                                val first = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 34
                                val second = (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2818
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val cls = ClassRegistry.resolveClass(
                                    first, second,
                                    ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 1).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                method = cls.getMethod(decodeMethodName(b, b1, b1.toInt()), Any::class.java, Any::class.java)
                                ClassRegistry.methodCache.put(-511316555, method)
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                return String(out)
            }
            // Fallback for raw code points; unlike the other paths, it advances cursor.index
            // itself.
            cursor.length = codes!!.size
            val out = CharArray(cursor.length)
            cursor.index = 0
            while (cursor.index < cursor.length) {
                // Example: with codes of length 4, index 1 reads codes[2]; that code minus offset
                // picks the table char, and shift is subtracted from it.
                out[cursor.index] = (table!![codes[cursor.length - 1 - cursor.index] - offset].code - shift).toChar()
                cursor.index++
            }
            return String(out)
        }

        // Builds a reflected method name from the encoded byte table
        private fun decodeMethodName(shift: Byte, base: Byte, count: Int): String {
            // The running value starts from base and drops by each table byte in turn, so every
            // output byte depends on all the bytes before it.
            val bytes = keyBytes
            var position = 4 - shift * 4
            var current = 111 - base
            val last = count * 3
            // The array has 1 - 3*count bytes and the loop stops when i reaches -3*count. A count
            // of 0, as every caller here passes, gives a one-byte result.
            val out = ByteArray(1 - last)
            val end = 0 - last
            var i = 0
            // When no table is loaded, the start value and read position are moved before the
            // loop.
            if (bytes == null) {
                var next = position
                next++
                current = -position + current
                position = next
            }
            while (true) {
                out[i] = current.toByte()
                if (i == end) {
                    // Masking with 0xFF maps each byte to the char with the same number from 0 to
                    // 255, not to a negative code.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
                }
                val value = bytes!![position]
                position++
                i++
                current = -value + current
            }
        }

        /**
         * Loads the byte table that decodeMethodName reads and sets tableSize; init calls it
         * before setting the other fields.
         */
        private fun initData() {
            keyBytes = byteArrayOf()
            tableSize = 73
        }
    }

    /**
     * The counter step runs before the read; its parity decides the branch after it.
     */
    override fun map(value: Any?): Any? {
        val step = flagCounter + 79
        flagIndex = step % 128
        val parity = step % 2
        // A non-null value that is not a Boolean throws ClassCastException here, before
        // readSecurity runs.
        val result = readSecurity(value as Boolean?)
        if (parity == 0) {
            val unused = 46 / 0
        }
        return result
    }

    /**
     * Gets the flag by casting source to FlagProvider, so a source of another type fails inside
     * the try.
     */
    private fun readSecurity(value: Boolean?): FlagResult {
        val result: FlagResult
        try {
            // Any Exception from the cast or from readFlag is caught below and rethrown with a new
            // message.
            val flag = (source as FlagProvider).readFlag() as Boolean?
            result = FlagResult(flag)
        } catch (e: Exception) {
            // The message is the decoded text followed by the caught exception's toString. The new
            // Exception has no cause, so the original is kept only as text.
            val message = decodeMessage(null, KeyEvent.getDeadChar(0, 0) + 127, null, "").intern() + e
            throw Exception(message)
        }
        // Counter step taken only on success; after a failure the method exits by the throw above.
        val step = flagCounter + 9
        flagIndex = step % 128
        return result
    }
}
