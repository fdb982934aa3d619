/*
 * Builds a FrameAnalyzer from a FaceTracker and a CameraPreviewView, both resolved from
 * ServiceLocator, plus two new JSONObjects, and returns it as a FrameAnalyzerListener. A missing
 * dependency raises NotImplementedError with a decoded suffix. decode gets a char array from
 * XorCipherState.prepare and treats its first four characters as a repeating key. Each later
 * character is xored with one of them and transformed by a reflectively loaded three-long method.
 * The four key characters are dropped from the result.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ExpandableListView
import kotlin.NotImplementedError
import org.json.JSONObject
import java.lang.reflect.Method

internal object TouchListenerFactory : () -> FrameAnalyzerListener {
    private const val MESSAGE_KEY = 1901763079195260069L
    private const val KEY_MASK = -0x3920e5b229c28bf9L
    private val nameBytes = byteArrayOf()

    override operator fun invoke(): FrameAnalyzerListener = createListener()

    fun createListener(): FrameAnalyzerListener {
        val faceTracker = ServiceLocator.resolve(FaceTracker::class)
        // FaceTracker is checked first, so when both dependencies are missing the message names
        // FaceTracker.
        if (faceTracker == null) {
            throw NotImplementedError(
                "${FaceTracker::class.simpleName}${decode("", KeyEvent.normalizeMetaState(0)).intern()}"
            )
        }
        val cameraPreviewView = ServiceLocator.resolve(CameraPreviewView::class)
        if (cameraPreviewView == null) {
            throw NotImplementedError(
                "${CameraPreviewView::class.simpleName}${decode("", TextUtils.indexOf("", "", 0)).intern()}"
            )
        }

        // Both option objects start empty and are passed to FrameAnalyzer as they are.
        val analyzerOptions = JSONObject()
        val const = JSONObject()

        return FrameAnalyzer(
            faceTracker as FaceTracker,
            cameraPreviewView as CameraPreviewView,
            analyzerOptions,
            const,
        ) as FrameAnalyzerListener
    }

    // Rethrows the cause of a failed reflective call when there is one.
    private inline fun <T> unwrapInvocation(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

    // Decodes an obfuscated message; every character after the first four is
    // transformed by a method loaded by ClassTable.
    private fun decode(encrypted: String, length: Int): String {
        val input = encrypted.toCharArray()
        val state = XorCipherState()
        // prepare receives the combined mask, the input and the length; the first four characters
        // of its result act as the key for every later position.
        val chars = XorCipherState.prepare(MESSAGE_KEY xor KEY_MASK, input, length)
        // Starting at 4 means the four key characters are never rewritten.
        state.index = 4
        while (state.index < chars.size) {
            // offset counts positions past the key: index 4 gives 0 and index 9 gives 5.
            state.offset = state.index - 4
            val position = state.index
            // index % 4 cycles through the key characters; for example, index 9 is mixed with
            // chars[1].
            val mixed = (chars[state.index].code xor chars[state.index % 4].code).toLong()
            val offset = state.offset.toLong()
            // The raw MESSAGE_KEY goes to the transform, not the combined mask used for prepare.
            val key = MESSAGE_KEY
            chars[position] = unwrapInvocation {
                var method = ClassTable.methodCache.get(-1754741379)
                if (method == null) {
                    val owner = ClassTable.loadClass(
                        44 - ExpandableListView.getPackedPositionType(0L),
                        720 - Color.green(0),
                        TextUtils.indexOf("", "", 0).toChar()
                    ) as Class<*>
                    method = owner.getMethod(
                        decodeName(0, 0, 0),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    ClassTable.methodCache.put(-1754741379, method)
                }
                (method as Method).invoke(null, mixed, offset, key) as Char
            }
            unwrapInvocation {
                // The loop never increments state.index itself; it ends only if this call, which
                // receives state, moves it.
                var method = ClassTable.methodCache.get(1104599672)
                if (method == null) {
                    val owner = ClassTable.loadClass(
                        TextUtils.getOffsetAfter("", 0) + 28,
                        2277 - ExpandableListView.getPackedPositionType(0L),
                        (MotionEvent.axisFromString("") + 1).toChar()
                    ) as Class<*>
                    method = owner.getMethod(decodeName(0, 1, 0), Any::class.java, Any::class.java)
                    ClassTable.methodCache.put(1104599672, method)
                }
                (method as Method).invoke(null, state, state)
            }
        }
        // The result is chars.size - 4 characters starting after the key.
        return String(chars, 4, chars.size - 4)
    }

    /**
     * Builds an ISO-8859-1 string of 1 - count * 4 bytes. The first byte is seed * 4 + 102, so
     * seed 1 shifts it by four, and later bytes add nameBytes from start * 2 + 4 onward. For count
     * 0 the string is one byte and nameBytes is not read.
     */
    private fun decodeName(start: Int, seed: Int, count: Int): String {
        var position = start * 2 + 4
        val scaled = count * 4
        var value = seed * 4 + 102
        val out = ByteArray(1 - scaled)
        val last = 0 - scaled
        var i = -1
        while (true) {
            i++
            out[i] = value.toByte()
            if (i == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            value += nameBytes[position]
            position++
        }
    }
}
