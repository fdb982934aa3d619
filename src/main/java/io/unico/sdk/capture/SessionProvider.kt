/*
 * Supplies CaptureComponent instances as a parameterless function object. invoke delegates to
 * createComponent, which wraps the CaptureDependency registered in ServiceLocator in a
 * DefaultCaptureComponent, or else throws NotImplementedError with a message built by decode.
 * decode assembles text from the char table through helper methods looked up by reflection and
 * cached in ReflectionCache.methods, whose names come from decodeString reading payload. The init
 * block fills payload and table before any of this runs, and the step and counter fields are
 * shared mutable state that init, invoke and decode rewrite on each pass.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.nio.charset.Charset

internal object SessionProvider : () -> CaptureComponent {

    /**
     * Bytes read by decodeString as running increments; initPayload sets it to an empty array.
     */
    private var payload: ByteArray? = null
    private var seed: Int = 99
    private var table: CharArray? = null

    /**
     * Updated only inside decode; every write takes the value modulo 128, keeping it in 0..127.
     */
    private var counterA: Int = 0
    private var counterB: Int = 1
    /**
     * Shared between init and invoke; each write is also reduced modulo 128.
     */
    private var stepA: Int = 0
    private var stepB: Int = 1

    init {
        // Initialize class-level constants
        initPayload()

        counterA = 0
        counterB = 1
        stepA = 0
        stepB = 1

        resetTable()

        // With stepB at 1, step is 88, so stepA becomes 88 and the even check lets init finish
        // without throwing.
        val step = stepB + 87
        stepA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): CaptureComponent {
        // Starting from stepA 88, step is 165, which is odd, so the else branch builds the
        // component and stepB becomes 37.
        val step = stepA + 77
        stepB = step % 128
        val component: CaptureComponent
        if (step % 2 == 0) {
            component = createComponent()
            throw ArithmeticException("/ by zero")
        } else {
            component = createComponent()
        }
        // 37 + 51 = 88 restores stepA to 88 and is even, so the return is reached and the next
        // call repeats the same numbers.
        val next = stepB + 51
        stepA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return component
    }

    fun createComponent(): CaptureComponent {
        // A non-null dependency is wrapped directly; only a missing one falls through to the error
        // path.
        val dependency = ServiceLocator.getRequired(CaptureDependency::class)
        if (dependency != null) {
            return DefaultCaptureComponent(dependency as CaptureDependency)
        }
        // out is a one-slot result holder that decode fills; the error message is the class simple
        // name followed by the interned decoded text.
        val out = arrayOfNulls<Any>(1)
        decode("", intArrayOf(), false, out)
        throw NotImplementedError(CaptureDependency::class.simpleName + (out[0] as String).intern())
    }

    // Decodes a string from the char table using the given parameters and stores it in out[0].
    private fun decode(input: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
        // When input is null, bData is null and the per-character stage further down is skipped.
        val bData = input?.toByteArray(Charset.forName(""))
        val obj = DecodeCursor()
        // params holds, in order, the start offset into the table, the output length, the amount k
        // subtracted from each char, and the rotation count, so it needs at least four entries.
        val i = params[0]
        val length = params[1]
        val k = params[2]
        val rotation = params[3]

        // Each table char is passed through a reflected one-int helper before any chars are copied
        // out.
        var buffer = table
        if (buffer != null) {
            val transformed = CharArray(buffer.size)
            for (idx in buffer.indices) {
                transformed[idx] = try {
                    val args = arrayOf<Any?>(buffer[idx].code)
                    // Methods are cached under fixed integer keys, so each reflective lookup
                    // happens once and later calls reuse the stored Method.
                    var method = ReflectionCache.methods.get(192865687)
                    if (method == null) {
                        val helperClass = ReflectionCache.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 28,
                            AndroidCharacter.getMirror('0').code + 2714,
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeString(0, 1, 0, names)
                        method = helperClass.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(192865687, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (ex: Throwable) {
                    // Rethrowing the cause unwraps the reflection wrapper, so the helper's own
                    // exception reaches the caller.
                    throw ex.cause ?: ex
                }
            }
            buffer = transformed
        }
        var resultBuffer = CharArray(length)
        // Copies length chars starting at offset i, so i + length must not exceed the table size.
        System.arraycopy(buffer, i, resultBuffer, 0, length)

        if (bData != null) {
            val entry = counterB + 67
            counterA = entry % 128
            val temp = CharArray(length)
            obj.position = 0
            var lastHash = '\u0000'
            while (obj.position < length) {
                // A byte equal to 1 selects one two-int helper and any other byte selects another;
                // both receive the current char and the previous output char.
                if (bData[obj.position] == 1.toByte()) {
                    val pos = obj.position
                    val current = resultBuffer[obj.position]
                    val decoded = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = lastHash.code
                        args[0] = current.code
                        var method = ReflectionCache.methods.get(-906496827)
                        if (method == null) {
                            val helperClass = ReflectionCache.loadClass(
                                Drawable.resolveOpacity(0, 0) + 53,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2387,
                                (TextUtils.indexOf("", "") + 38561).toChar()
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 0, names)
                            method = helperClass.getMethod(
                                names[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(-906496827, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (ex: Throwable) {
                        throw ex.cause ?: ex
                    }
                    temp[pos] = decoded
                } else {
                    val pos = obj.position
                    val current = resultBuffer[obj.position]
                    val decoded = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = lastHash.code
                        args[0] = current.code
                        var method = ReflectionCache.methods.get(1875659467)
                        if (method == null) {
                            val first = 29 - (ViewConfiguration.getEdgeSlop() shr 16)
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val helperClass = ReflectionCache.loadClass(
                                first,
                                3113 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 26766).toChar()
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeString(0, 2, 0, names)
                            method = helperClass.getMethod(
                                names[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods.put(1875659467, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (ex: Throwable) {
                        throw ex.cause ?: ex
                    }
                    temp[pos] = decoded
                    val step = counterA + 61
                    counterB = step % 128
                }
                // The output just produced feeds the next position's call, chaining each result to
                // the one before it.
                lastHash = temp[obj.position]
                // This loop body has no other increment of obj.position, so whether the loop ends
                // depends on this reflected call given the cursor.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = obj
                    args[0] = obj
                    var method = ReflectionCache.methods.get(266633811)
                    if (method == null) {
                        val helperClass = ReflectionCache.loadClass(
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 28,
                            2094 - TextUtils.lastIndexOf("", '0', 0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeString(0, 0x38, 0, names)
                        method = helperClass.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(266633811, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (ex: Throwable) {
                    throw ex.cause ?: ex
                }
            }
            resultBuffer = temp
        }

        // Rotation is skipped when the count is zero or negative.
        if (rotation > 0) {
            val step = counterB + 33
            counterA = step % 128
            if (step % 2 != 0) {
                // Split and recombine
                val recombined = CharArray(length)
                System.arraycopy(resultBuffer, 1, recombined, 0, length)
                System.arraycopy(recombined, 1, resultBuffer, length shl rotation, rotation)
                System.arraycopy(recombined, rotation, resultBuffer, 1, length % rotation)
            } else {
                // Rotates left by rotation: for "abcde" with rotation 2, "ab" moves to indices
                // 3..4 and "cde" to 0..2, giving "cdeab".
                val split = CharArray(length)
                System.arraycopy(resultBuffer, 0, split, 0, length)
                System.arraycopy(split, 0, resultBuffer, length - rotation, rotation)
                System.arraycopy(split, rotation, resultBuffer, 0, length - rotation)
            }
        }

        // Reverses the buffer, for example "abc" becomes "cba".
        if (reverse) {
            val reversed = CharArray(length)
            obj.position = 0
            while (obj.position < length) {
                reversed[obj.position] = resultBuffer[length - obj.position - 1]
                obj.position = obj.position + 1
                val step = counterA + 77
                counterB = step % 128
            }
            resultBuffer = reversed
        }

        // Subtracts k from each char code, so 'd' (100) with k 3 becomes 'a' (97).
        if (k > 0) {
            obj.position = 0
            while (obj.position < length) {
                resultBuffer[obj.position] =
                    (resultBuffer[obj.position].code - k).toChar()
                obj.position = obj.position + 1
            }
        }

        out[0] = String(resultBuffer)
    }

    /**
     * An empty table makes decode's transform loop produce an empty array.
     */
    private fun resetTable() {
        table = CharArray(0)
    }

    // Builds a reflected method name from the payload bytes and stores it in out[0].
    private fun decodeString(maxIndex: Byte, scale: Short, padding: Byte, out: Array<Any?>) {
        val data = payload
        // Each call in this object passes maxIndex 0, so the length is 1; the loop stores only the
        // starting value, 121 minus scale, and returns before reading any payload byte.
        val resultLength = (maxIndex.toInt() * 4 + 1)
        var currentVal = (121 - scale)
        // Payload reading starts at padding * 4 + 4.
        var indexStart = (padding.toInt() * 4 + 4)
        val result = ByteArray(resultLength)

        if (data == null) {
            currentVal += resultLength
            indexStart++
        }

        var idx = 0
        while (true) {
            result[idx] = currentVal.toByte()
            if (idx + 1 == resultLength) {
                // ISO_8859_1 maps every byte to exactly one char, keeping the string length equal
                // to resultLength.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            // Each later byte is the previous value plus the next payload byte, a running sum over
            // the payload.
            currentVal += data!![indexStart]
            indexStart++
            idx++
        }
    }

    /**
     * Run first in init, so decodeString always sees a non-null payload.
     */
    private fun initPayload() {
        payload = ByteArray(0)
        seed = 99
    }
}
