/*
 * Supplies the capture context. It returns the Android Context registered in ServiceLocator, and
 * otherwise throws NotImplementedError with a message it decodes at run time. Decoding runs in iv:
 * it remaps the substitution table through a static char method found by reflection, then turns
 * the encoded text into characters two at a time. Reflected methods are looked up by names that
 * decodeName builds from key0, and are cached in ReflectionCache.methodCache. The init block must
 * set key0, txtContrast and seed1 before the first decode.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContextSupplier : () -> CaptureContext {

    /**
     * Byte offsets that decodeName adds, in order, to build each name byte after the first; when
     * null, decodeName picks its start value from the name length and cursor.
     */
    private var key0: ByteArray? = null
    private var keySeed = 0
    /**
     * Substitution table read as a grid, where a cell sits at row * width + column; iv remaps a
     * copy of it on every call, and the field itself never changes.
     */
    private var txtContrast: CharArray? = null
    /**
     * Mapped through the same reflected char method to give the grid width used by iv.
     */
    private var seed1 = '\u0000'

    // Control-flow counters; they never change a result.
    private var decodeStep = 0
    private var decodeStepMirror = 1
    private var flowStep = 0
    private var flowStepMirror = 1

    /**
     * initKey and initTable run here, so key0, txtContrast and seed1 are set before invoke can
     * reach iv or decodeName.
     */
    init {
        initKey()
        decodeStep = 0
        decodeStepMirror = 1
        flowStep = 0
        flowStepMirror = 1
        initTable()
        // flowStep is 0, so step is 61; 61 % 2 is 1, so the throw is skipped.
        val step = flowStep + 61
        flowStepMirror = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Returns the ServiceLocator registration when there is one; otherwise the error message is
     * the simple name of Context followed by the decoded suffix.
     */
    fun extractSeed1(): CaptureContext {
        val registered = ServiceLocator.resolve(Context::class)
        if (registered != null) {
            return CaptureContext(registered as Context)
        }
        val simpleName = Context::class.simpleName
        val os = arrayOfNulls<Any>(1)
        // The length and shift arguments come from platform constants, and the decoded text is
        // returned through os[0].
        iv((KeyEvent.getMaxKeyCode() shr 16) + 28, "", ((ViewConfiguration.getScrollBarSize() shr 8) + 12).toByte(), os)
        throw NotImplementedError(simpleName + (os[0] as String).intern())
    }

    /**
     * Lets the object be used as a plain () -> CaptureContext, so callers just invoke it.
     */
    override fun invoke(): CaptureContext {
        flowStepMirror = (flowStep + 45) % 128
        val created = extractSeed1()
        // flowStep is only ever set to 0, so step is 99, which is odd, and the result is always
        // returned.
        val step = flowStep + 99
        flowStepMirror = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return created
    }

    // Decodes an encoded string pair by pair through the substitution table and stores it in args[0].
    private fun iv(op: Int, attr: String?, max: Byte, args: Array<Any?>) {
        decodeStepMirror = (decodeStep + 85) % 128
        val source = attr?.toCharArray()
        val state = CipherState()
        // Each table cell is remapped into a fresh array; the decode below reads this copy, not
        // the field.
        var table = txtContrast
        if (table != null) {
            val length = table.size
            val copy = CharArray(length)
            var index = 0
            while (index < length) {
                val mapped = try {
                    // The first call loads the class, builds the method name and caches the method
                    // under this id; later calls reuse the cached entry.
                    var method = ReflectionCache.methodCache[2012443835]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0, 0) + 30,
                            2999 - MotionEvent.axisFromString(""),
                            (TextUtils.lastIndexOf("", '0') + 1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(56, 0, 0, name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(2012443835, method)
                    }
                    (method as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps what the target throws in InvocationTargetException;
                    // rethrowing the cause lets callers see the original exception.
                    throw e.cause ?: e
                }
                copy[index] = mapped
                index++
                decodeStepMirror = (decodeStep + 15) % 128
            }
            table = copy
        }
        // The grid width comes from seed1, passed through the same cached char method as the table
        // cells.
        val width = try {
            var method = ReflectionCache.methodCache[2012443835]
            if (method == null) {
                val length = PointF.length(0.0f, 0.0f)
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                val type = ReflectionCache.loadClass(
                    (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 29,
                    (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 2999,
                    (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(56, 0, 0, name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache.put(2012443835, method)
            }
            ((method as Method).invoke(null, seed1.code) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // The source must hold at least op characters; a null or shorter source fails on the index
        // reads below.
        val chars = CharArray(op)
        val end: Int
        // An odd length leaves one character without a partner; with op = 7, end is 6, chars[6] is
        // shifted by max alone, and pairs cover 0 to 5.
        if (op % 2 != 0) {
            end = op - 1
            chars[end] = (source!![end].code - max).toChar()
        } else {
            end = op
        }
        if (end > 1) {
            decodeStepMirror = (decodeStep + 93) % 128
            state.position = 0
            while (state.position < end) {
                state.firstChar = source!![state.position]
                state.secondChar = source[state.position + 1]
                // A pair of equal characters is not looked up in the table; each character is only
                // lowered by max.
                if (state.firstChar == state.secondChar) {
                    decodeStep = (decodeStepMirror + 5) % 128
                    chars[state.position] = (state.firstChar.code - max).toChar()
                    chars[state.position + 1] = (state.secondChar.code - max).toChar()
                } else {
                    // The reflected method receives the shared state and the width, and its int
                    // result is compared with state.secondColumn to choose one of three cases.
                    val locatedColumn = try {
                        var method = ReflectionCache.methodCache[-1628500186]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                View.getDefaultSize(0, 0) + 29,
                                3113 - Color.green(0),
                                (26766 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(
                                name[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                            )
                            ReflectionCache.methodCache.put(-1628500186, method)
                        }
                        val params = arrayOf<Any?>(
                            state, state, width, state, state, width, state,
                            state, width, state, state, width, state
                        )
                        (method as Method).invoke(null, *params) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    if (locatedColumn == state.secondColumn) {
                        // Gets the first output cell from a second reflected method; the second
                        // cell comes straight from the row and column stored in state.
                        val firstIndex = try {
                            var method = ReflectionCache.methodCache[649808315]
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    Color.argb(0, 0, 0, 0) + 27,
                                    2633 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                    (-1 - TextUtils.lastIndexOf("", '0')).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(5, 0, 0, name)
                                method = type.getMethod(
                                    name[0] as String, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                )
                                ReflectionCache.methodCache.put(649808315, method)
                            }
                            val params = arrayOf<Any?>(
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            )
                            (method as Method).invoke(null, *params) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondIndex = state.secondRow * width + state.secondColumn
                        chars[state.position] = table!![firstIndex]
                        chars[state.position + 1] = table[secondIndex]
                    } else if (state.firstRow == state.secondRow) {
                        decodeStep = (decodeStepMirror + 95) % 128
                        state.firstColumn = (state.firstColumn + width - 1) % width
                        state.secondColumn = (state.secondColumn + width - 1) % width
                        val firstIndex = state.firstRow * width + state.firstColumn
                        val secondIndex = state.secondRow * width + state.secondColumn
                        chars[state.position] = table!![firstIndex]
                        chars[state.position + 1] = table[secondIndex]
                    } else {
                        // The characters are in different rows and different columns, so they swap
                        // columns and each keeps its own row.
                        val firstIndex = state.firstRow * width + state.secondColumn
                        val secondIndex = state.secondRow * width + state.firstColumn
                        chars[state.position] = table!![firstIndex]
                        chars[state.position + 1] = table[secondIndex]
                    }
                }
                // Moves to the next pair; the odd last character, if any, was already handled
                // before the loop.
                state.position += 2
                decodeStepMirror = (decodeStep + 115) % 128
            }
        }
        // Every output character, including the odd last one, is XORed with the same constant as a
        // last step.
        for (index in 0 until op) {
            decodeStep = (decodeStepMirror + 121) % 128
            chars[index] = (chars[index].code xor 0x359a).toChar()
        }
        args[0] = String(chars)
    }

    /**
     * Sets the table and seed that iv reads; init calls this before any decode.
     */
    internal fun initTable() {
        txtContrast = charArrayOf()
        seed1 = '\ue9a7'
    }

    // Builds a reflective method name from the key bytes and stores it in args[0].
    private fun decodeName(kid: Int, kty: Short, crv: Short, args: Array<Any?>) {
        // All callers pass 0 for kty, so last is 0 and the name is a single byte equal to kid +
        // 66; the loop returns before it ever reads key0.
        val last = kty * 4
        val key = key0
        var value = kid + 66
        // With crv = 0, cursor starts at 3 and is incremented before each key read, so the first
        // offset read is key[4].
        var cursor = 3 - crv * 4
        val bytes = ByteArray(last + 1)
        var index = 0
        if (key == null) {
            value = last + cursor
        }
        // Each pass writes the running value as one byte; after the first byte, the next key byte
        // is added to the value.
        while (true) {
            cursor++
            bytes[index] = value.toByte()
            if (index == last) {
                // ISO-8859-1 maps each byte to the char with the same low byte and a zero high byte.
                args[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            index++
            value += key!![cursor]
        }
    }

    /**
     * Sets the key bytes that decodeName reads; init calls this first.
     */
    internal fun initKey() {
        key0 = byteArrayOf()
        keySeed = 73
    }
}
