/*
 * Supplies a KeySource when the object is invoked as a function, building it from a SelfieCapture
 * registered in ServiceLocator and otherwise throwing with a message decoded at runtime. Object
 * initialization fills the byte table, resets the four counters and sets secretKey, and
 * decryptChars and decodeName read that state afterwards. decryptChars turns an encoded string
 * into text by adding an offset to each character and passing it, with secretKey, through a method
 * found by reflection. It then optionally rotates and reverses the result. Reflected methods are
 * found through class arguments and names produced by decodeName, and are cached in
 * ReflectionCache under fixed integer keys.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object HostKeyProvider : () -> KeySource {

    /**
     * Read by decodeName as a sequence of signed byte deltas, starting at index 4 - start * 4;
     * initTables sets it during object initialization.
     */
    private var encodedData: ByteArray? = null
    private var dataOffset: Int = 0
    /**
     * Passed as the second argument of the per-character mix method in decryptChars; initSecretKey
     * assigns it once during initialization.
     */
    private var secretKey: Int = 0
    /**
     * This pair and the invoke pair are updated alternately, each as (other + constant) % 128, so
     * stored values stay in 0..127; in decryptChars the parity of one sum picks the branch taken
     * while reversing.
     */
    private var decryptCounter: Int = 0
    private var decryptToggle: Int = 0
    private var invokeCounter: Int = 0
    private var invokeToggle: Int = 0

    /**
     * initTables runs first so that encodedData is set before any decodeName call, and
     * initSecretKey runs before any decryptChars call that reads secretKey.
     */
    init {
        initTables()
        decryptCounter = 0
        decryptToggle = 1
        invokeCounter = 0
        invokeToggle = 1
        initSecretKey()
        val b = invokeCounter + 1
        invokeToggle = b % 128
        b % 2
    }

    /**
     * Only the counters change before and after the call; the returned KeySource is exactly what
     * resolveKeySource produced. For example, with invokeCounter at 0, first is 55 and
     * invokeToggle becomes 55.
     */
    override fun invoke(): KeySource {
        2 % 2
        val first = invokeCounter + 55
        invokeToggle = first % 128
        first % 2
        val source = resolveKeySource()
        val second = invokeToggle + 89
        invokeCounter = second % 128
        second % 2
        return source
    }

    // Decodes an obfuscated string literal; the per-character transform is looked up reflectively.
    private fun decryptChars(shift: Int, reverse: Boolean, encoded: String?, offset: Int, length: Int, out: Array<Any?>) {
        2 % 2
        val source: CharArray?
        if (encoded != null) {
            val step = decryptToggle + 57
            decryptCounter = step % 128
            step % 2
            source = encoded.toCharArray()
        } else {
            source = null
        }
        // The cursor holds the loop index, the current character and the rotation amount, so the
        // reflected advance method can move the index by receiving the cursor itself.
        val cursor = CharCursor()
        var result = CharArray(length)
        cursor.index = 0
        val check = decryptToggle + 119
        decryptCounter = check % 128
        if (check % 2 != 0) {
            4 % 3
        }
        try {
            while (cursor.index < length) {
                // encoded must hold at least length characters; each one is first raised by
                // offset, so offset 3 turns code 65 into 68 before mixing.
                cursor.current = source!![cursor.index]
                result[cursor.index] = (offset + cursor.current.code).toChar()
                val position = cursor.index
                val current = result[position]
                val key = secretKey
                val mixArgs = arrayOfNulls<Any>(2)
                mixArgs[1] = key
                mixArgs[0] = current.code
                // The mix method is resolved only on the first miss and then reused from the cache
                // under this key for every later character and call.
                var mixMethod: Any? = ReflectionCache.methods.get(-636811389)
                if (mixMethod == null) {
                    val owner = ReflectionCache.loadClass(
                        ImageFormat.getBitsPerPixel(0) + 28,
                        2578 - View.resolveSizeAndState(0, 0, 0),
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                    ) as Class<*>
                    val seed: Byte = 1
                    val start = (seed - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(seed, start.toShort(), start.toShort(), nameOut)
                    mixMethod = owner.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    ReflectionCache.methods.put(-636811389, mixMethod)
                }
                // Method.invoke receives null as the receiver, so the looked-up method must be
                // static; its char result overwrites the offset-adjusted value.
                val mixed = (mixMethod as Method).invoke(null, *mixArgs) as Char
                result[position] = mixed

                // Advances the cursor to the next character.
                val advanceArgs = arrayOfNulls<Any>(2)
                advanceArgs[1] = cursor
                advanceArgs[0] = cursor
                // Nothing else in the loop changes cursor.index, so the loop ends only because
                // this reflected call advances it.
                var advanceMethod: Any? = ReflectionCache.methods.get(698798718)
                if (advanceMethod == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val first = 45 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)
                    val second = 1271 - TextUtils.getOffsetBefore("", 0)
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionCache.loadClass(
                        first,
                        second,
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar()
                    ) as Class<*>
                    val seed: Byte = 0
                    val start: Byte = seed
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(seed, start.toShort(), start.toShort(), nameOut)
                    advanceMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(698798718, advanceMethod)
                }
                (advanceMethod as Method).invoke(null, *advanceArgs)
            }
            // Rotates left by shift: with length 5 and shift 2, "abcde" becomes "cdeab", since
            // copy[2..4] goes to the front and copy[0..1] goes to the end.
            if (shift > 0) {
                cursor.shift = shift
                val copy = CharArray(length)
                System.arraycopy(result, 0, copy, 0, length)
                System.arraycopy(copy, 0, result, length - cursor.shift, cursor.shift)
                System.arraycopy(copy, cursor.shift, result, 0, length - cursor.shift)
            }
            if (reverse) {
                val step = decryptCounter + 95
                decryptToggle = step % 128
                step % 2
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    val branch = decryptToggle + 81
                    decryptCounter = branch % 128
                    // The parity of decryptToggle + 81 picks the branch on each iteration, and the
                    // new value goes into decryptCounter.
                    if (branch % 2 != 0) {
                        reversed[cursor.index] = result[cursor.index * length]
                        val advanceArgs = arrayOfNulls<Any>(2)
                        advanceArgs[1] = cursor
                        advanceArgs[0] = cursor
                        var advanceMethod: Any? = ReflectionCache.methods.get(698798718)
                        if (advanceMethod == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = ReflectionCache.loadClass(
                                44 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                                Drawable.resolveOpacity(0, 0) + 1271,
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val start: Byte = seed
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed, start.toShort(), start.toShort(), nameOut)
                            advanceMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(698798718, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, *advanceArgs)
                    } else {
                        // Mirrors the index, so with length 4 position 0 reads result[3] and
                        // position 3 reads result[0].
                        reversed[cursor.index] = result[length - cursor.index - 1]
                        val advanceArgs = arrayOfNulls<Any>(2)
                        advanceArgs[1] = cursor
                        advanceArgs[0] = cursor
                        var advanceMethod: Any? = ReflectionCache.methods.get(698798718)
                        if (advanceMethod == null) {
                            val size = 44 - View.getDefaultSize(0, 0)
                            val elapsed = SystemClock.elapsedRealtime()
                            val owner = ReflectionCache.loadClass(
                                size,
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 1270,
                                (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                            ) as Class<*>
                            val seed: Byte = 0
                            val start: Byte = seed
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(seed, start.toShort(), start.toShort(), nameOut)
                            advanceMethod = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectionCache.methods.put(698798718, advanceMethod)
                        }
                        (advanceMethod as Method).invoke(null, *advanceArgs)
                    }
                }
                result = reversed
            }
            // The decoded text is passed back through the single-slot out array instead of a
            // return value.
            out[0] = String(result)
        } catch (e: Throwable) {
            // Method.invoke wraps failures in InvocationTargetException, so the cause is rethrown
            // to expose the underlying error; other throwables are rethrown as they are.
            throw e.cause ?: e
        }
    }

    /**
     * Public entry used by invoke: the first registered SelfieCapture is wrapped in a
     * SelfieKeySource.
     */
    fun resolveKeySource(): KeySource {
        val found: Any? = ServiceLocator.find(SelfieCapture::class)
        if (found != null) {
            if (found != null) {
                val capture = found as SelfieCapture
                return SelfieKeySource(capture) as KeySource
            }
            val shift = 23 - TextUtils.indexOf("", "", 0)
            val offset = 169 - View.MeasureSpec.getSize(0)
            val length = 68 - TextUtils.lastIndexOf("", '0', 0)
            val out = arrayOfNulls<Any>(1)
            decryptChars(shift, true, "", offset, length, out)
            val message = (out[0] as String).intern()
            throw NullPointerException(message)
        }
        // Reached when no SelfieCapture is registered; the error message is the class's simple
        // name followed by text decoded from constants and platform calls on zero or empty inputs.
        val simpleName = SelfieCapture::class.simpleName
        val shift = 12 - View.getDefaultSize(0, 0)
        val offset = 164 - ImageFormat.getBitsPerPixel(0)
        val length = 28 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val out = arrayOfNulls<Any>(1)
        decryptChars(shift, false, "", offset, length, out)
        val message = simpleName + (out[0] as String).intern()
        throw NotImplementedError(message)
    }

    private fun initSecretKey() {
        secretKey = -1870008756
    }

    // Builds a reflective member name from the encoded byte table.
    private fun decodeName(seed: Byte, count: Short, start: Short, out: Array<Any?>) {
        // Each output byte is the running sum of the initial value and the table deltas read so
        // far, and count * 3 + 1 bytes are written in total; with count 0 a single byte is written
        // and the table is never read.
        var value = 108 - seed
        val last = count * 3
        val table = encodedData
        var readIndex = 4 - start * 4
        val bytes = ByteArray(last + 1)
        var writeIndex = -1
        if (table == null) {
            readIndex++
            value += last
        }
        while (true) {
            writeIndex++
            bytes[writeIndex] = value.toByte()
            if (writeIndex == last) {
                // Each byte maps to the char of the same unsigned value.
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // readIndex advances by one per output byte, so the table must hold at least readIndex
            // + count * 3 entries.
            val delta = table!![readIndex]
            readIndex++
            value += delta
        }
    }

    /**
     * Runs first during object initialization; encodedData is replaced here, and dataOffset is not
     * read anywhere in this object.
     */
    private fun initTables() {
        encodedData = byteArrayOf()
        dataOffset = 76
    }
}
