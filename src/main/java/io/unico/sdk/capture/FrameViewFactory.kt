/*
 * Supplies FaceFrameView instances by wrapping a FrameAnalyzerListener resolved from
 * ServiceLocator. When no listener is registered, it throws NotImplementedError whose message is
 * the listener class's simple name followed by a string rebuilt by decode. decode makes two
 * passes: the first turns each input character into a long through a reflectively loaded method,
 * and the second writes the low 16 bits of each long out as a char. Each reflective Method is
 * stored in ClassTable.methodCache under a fixed integer key, so it is looked up only once.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.NotImplementedError
import java.lang.reflect.Method

/**
 * Implementing the function type () -> FaceFrameView lets the object be passed wherever a
 * no-argument factory is expected; calling it is the same as calling createFrameView.
 */
internal object FrameViewFactory : () -> FaceFrameView {
    /**
     * Only the bits kept by the mask in decode matter: 211 and 5 is 1, so the method name is built
     * by decodeName(1, -1, 0).
     */
    private const val NAME_SEED = 211
    /**
     * MESSAGE_KEY and KEY_MASK are used only as MESSAGE_KEY xor KEY_MASK, one constant mask
     * applied to every raw value in decode.
     */
    private const val MESSAGE_KEY = -1868432153749937943L
    private const val KEY_MASK = -0x4ee68405edf88e56L
    private val nameBytes = byteArrayOf()

    override operator fun invoke(): FaceFrameView = createFrameView()

    fun createFrameView(): FaceFrameView {
        // A null result means nothing is registered, and that case goes to the exception instead
        // of building a view.
        val frameView = ServiceLocator.resolve(FrameAnalyzerListener::class)
        return if (frameView != null) FaceFrameView(frameView as FrameAnalyzerListener)
        else throw NotImplementedError(
            "${FrameAnalyzerListener::class.simpleName}${decode("", 14029 - Drawable.resolveOpacity(0, 0)).intern()}"
        )
    }

    // Rethrows the cause of a failed reflective call when there is one.
    private inline fun <T> unwrapInvocation(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            // Method.invoke wraps failures in InvocationTargetException, so rethrowing the cause
            // shows the real error; the caught throwable itself is thrown when it has no cause.
            throw e.cause ?: e
        }

    // Decodes an obfuscated message character by character through methods
    // loaded by ClassTable.
    private fun decode(encrypted: String, key: Int): String {
        val input = encrypted.toCharArray()
        // The loops below never change state.index themselves, so they end only if the reflective
        // call that receives state moves it.
        val state = LongCipherState()
        state.key = key
        val length = input.size
        // There is one slot per input character; an empty input gives empty arrays and an empty
        // result.
        val values = LongArray(length)
        state.index = 0
        while (state.index < input.size) {
            // The index is captured before the reflective calls so the write lands in the slot of
            // the character just read, even if those calls move state.index.
            val position = state.index
            val c = input[state.index]
            val value = unwrapInvocation {
                // On a cache miss, the owner class is loaded and the (int, Object, Object) method
                // is looked up and stored, so later characters skip the lookup.
                var method = ClassTable.methodCache.get(-1189392097)
                if (method == null) {
                    val owner = ClassTable.loadClass(
                        27 - TextUtils.indexOf("", ""),
                        2633 - View.getDefaultSize(0, 0),
                        (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                    ) as Class<*>
                    // With count 0, decodeName returns a one-byte name and never reads nameBytes.
                    val seed = NAME_SEED and 5
                    method = owner.getMethod(
                        decodeName(seed, -seed, -seed + 1),
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    ClassTable.methodCache.put(-1189392097, method)
                }
                (method as Method).invoke(null, c.code, state, state) as Long
            }
            // A raw value r becomes r xor (MESSAGE_KEY xor KEY_MASK); only its low 16 bits survive
            // the char conversion in the second pass.
            values[position] = value xor (MESSAGE_KEY xor KEY_MASK)
            unwrapInvocation {
                // Cache key -731638236 is also used in the second loop, so whichever loop runs
                // first stores the method and the other reuses it.
                var method = ClassTable.methodCache.get(-731638236)
                if (method == null) {
                    val owner = ClassTable.loadClass(
                        (KeyEvent.getMaxKeyCode() shr 16) + 46,
                        Color.rgb(0, 0, 0) + 16779932,
                        (45117 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, -1, 0), Any::class.java, Any::class.java)
                    ClassTable.methodCache.put(-731638236, method)
                }
                (method as Method).invoke(null, state, state)
            }
        }
        val output = CharArray(length)
        // The index is reset so the output pass starts again at position 0; it again relies on the
        // step method to advance.
        state.index = 0
        while (state.index < input.size) {
            // toInt().toChar() keeps only the low 16 bits; for example, 0x10041L becomes the char
            // with code 0x0041.
            output[state.index] = values[state.index].toInt().toChar()
            unwrapInvocation {
                var method = ClassTable.methodCache.get(-731638236)
                if (method == null) {
                    val owner = ClassTable.loadClass(
                        TextUtils.getOffsetAfter("", 0) + 46,
                        2716 - KeyEvent.getDeadChar(0, 0),
                        (45117 - TextUtils.indexOf("", "", 0, 0)).toChar()
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, -1, 0), Any::class.java, Any::class.java)
                    ClassTable.methodCache.put(-731638236, method)
                }
                (method as Method).invoke(null, state, state)
            }
        }
        return String(output)
    }

    /**
     * Builds an ISO-8859-1 string of count * 2 + 1 bytes. The first byte is 68 - start, and each
     * later byte is the previous one plus nameBytes[position], where position starts at offset + 5
     * and grows by one per byte. For count 0 the result is one byte and nameBytes is not read.
     */
    private fun decodeName(start: Int, offset: Int, count: Int): String {
        val size = count * 2 + 1
        var value = 68 - start
        var position = offset + 4
        val out = ByteArray(size)
        var i = 0
        while (true) {
            position++
            val next = i + 1
            out[i] = value.toByte()
            if (next == size) {
                return String(out, Charsets.ISO_8859_1)
            }
            value += nameBytes[position]
            i = next
        }
    }
}
