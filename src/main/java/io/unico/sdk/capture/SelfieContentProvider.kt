/*
 * Adapts a selfie source into a string capture source: provide awaits the selfie request and
 * passes on either the selfie's content or its error as a string-typed outcome. The companion
 * object holds shared static state and two private helpers. decodeString turns a slice of
 * encodedChars into a String by calling three static methods that are resolved by reflection.
 * decodeName builds the method names those lookups use from nameBytes. Each resolved Method is
 * cached in ReflectiveLoader.methodCache under a fixed integer key, so it is looked up only on the
 * first miss, and the companion initializer fills nameBytes before any helper can read it.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Wraps a SelfieSource and exposes only its string content, so callers that need a string capture
 * do not depend on the selfie type.
 */
class SelfieContentProvider(private val selfieSource: SelfieSource) : CaptureStringSource {

    override suspend fun provide(params: CaptureParams): CaptureOutcome<String> {
        // Suspends until the selfie source completes; the outcome is either Success carrying a
        // value with content, or Failure carrying an error.
        val outcome = selfieSource.requestSelfie(params)
        return when (outcome) {
            is CaptureOutcome.Success -> CaptureOutcome.Success(outcome.value.content)
            is CaptureOutcome.Failure -> {
                // The failure is rebuilt rather than returned as is because its type parameter
                // must change to String; the error object itself is passed through unchanged.
                val failure = CaptureOutcome.Failure<String>(outcome.error)
                val step = flowState + 107
                flowStep = step % 128
                failure
            }
        }
    }

    companion object {
        /**
         * Read by decodeName as the table of per-step increments; it is filled only by
         * initNameBytes.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeFlowState = 0
        private var decodeFlowStep = 1
        private var flowState = 0
        private var flowStep = 1
        private var encodedChars = CharArray(0)
        /**
         * Passed unchanged as the seed argument to the second helper for every character of every
         * decoded string.
         */
        private var decodeKey = 416869939101481224L

        /**
         * Runs once when the companion is first used, so nameBytes is set before decodeName can be
         * called.
         */
        init {
            initNameBytes()
        }

        // Decodes a string from encodedChars, resolving the mixing helpers by reflection.
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            // state.index is the loop counter for both passes, and it is shared with the third
            // helper, which receives state as both of its arguments.
            val state = DecoderState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                val encoded = encodedChars[offset + state.index]
                val mixed: Long = try {
                    val args = arrayOf<Any?>(encoded.code)
                    // Each call first checks the cache under a fixed key; the class load and the
                    // name lookup below run only when the key is absent, and the result is stored
                    // for later characters and later calls.
                    var method = ReflectiveLoader.methodCache.get(1526814333)
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val loaded = ReflectiveLoader.loadClass(
                            50 - KeyEvent.getModifierMetaStateMask().toByte(),
                            867 - View.resolveSize(0, 0),
                            (30726 - uptimeMillis.compareTo(0L)).toChar()
                        ) as Class<*>
                        val one: Byte = 1
                        val zero = (one - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(one, zero.toInt(), zero.toShort(), name)
                        // The method is looked up by the decoded name with one int parameter and
                        // is invoked with a null receiver, so it must be static.
                        method = loaded.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectiveLoader.methodCache.put(1526814333, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Reflection wraps an exception thrown by the invoked method in an
                    // InvocationTargetException; rethrowing its cause surfaces the original error,
                    // and lookup failures that have no cause are rethrown as they are.
                    throw e.cause ?: e
                }
                // The character's position within the slice, not within encodedChars, is passed
                // on; for offset 10, the third character gets position 2.
                val position = state.index.toLong()
                val seed = decodeKey
                val decoded: Long = try {
                    val args = arrayOf<Any?>(mixed, position, seed, key.code)
                    var method = ReflectiveLoader.methodCache.get(790308448)
                    if (method == null) {
                        val jumpOffset = (ViewConfiguration.getJumpTapTimeout() shr 16) + 47
                        val minVolume = AudioTrack.getMinVolume()
                        val loaded = ReflectiveLoader.loadClass(
                            jumpOffset,
                            645 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero, zero.toInt(), zero.toShort(), name)
                        // The second helper takes three longs and an int, in the order mixed
                        // value, position, decodeKey and key code.
                        method = loaded.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectiveLoader.methodCache.put(790308448, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Uses the index captured before the advancing call below, so the value lands in
                // the slot of the character it came from.
                values[index] = decoded
                // Nothing in this loop body increments state.index; the loop ends only if this
                // call moves it forward.
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectiveLoader.methodCache.get(-1779552714)
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            55 - TextUtils.getTrimmedLength(""),
                            ExpandableListView.getPackedPositionType(0L) + 52,
                            (16897 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass narrows each long to a char, and its position again advances only
            // through the reflective call.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val step = decodeFlowStep + 67
                decodeFlowState = step % 128
                if (step % 2 != 0) {
                    chars[state.index] = values[state.index].toInt().toChar()
                    try {
                        val args = arrayOf<Any?>(state, state)
                        var method = ReflectiveLoader.methodCache.get(-1779552714)
                        if (method == null) {
                            method = (ReflectiveLoader.loadClass(
                                (ViewConfiguration.getTouchSlop() shr 8) + 55,
                                51 - ImageFormat.getBitsPerPixel(0),
                                (View.MeasureSpec.getMode(0) + 16897).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectiveLoader.methodCache.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    throw NullPointerException()
                }
                // toInt().toChar() keeps the low 16 bits; for example, 65601 becomes char code 65.
                chars[state.index] = values[state.index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = ReflectiveLoader.methodCache.get(-1779552714)
                    if (method == null) {
                        method = (ReflectiveLoader.loadClass(
                            ImageFormat.getBitsPerPixel(0) + 56,
                            View.resolveSize(0, 0) + 52,
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = String(chars)
            val step = decodeFlowStep + 125
            decodeFlowState = step % 128
            // The result is returned through the caller's array rather than as a return value, so
            // out must have at least one slot.
            out[0] = result
        }

        // Builds a method name from nameBytes, one byte per step.
        private fun decodeName(base: Byte, start: Int, size: Short, out: Array<Any?>) {
            val source = nameBytes
            // The output holds end + 1 bytes, so size 0 gives a one-byte name and size 2 gives a
            // seven-byte name.
            val end = size * 3
            var position = start * 3 + 4
            // The first output byte depends only on base (and, when nameBytes is null, on the
            // starting position); later bytes add successive entries of nameBytes to it.
            var value = base * 4 + 97
            val result = ByteArray(end + 1)
            var count: Int
            if (source == null) {
                value += position
                position++
                count = 0
            } else {
                count = 0
            }
            while (true) {
                result[count] = value.toByte()
                val next = count + 1
                // The check comes after the write, so byte number end is still stored before the
                // name is returned; when size is 0, the loop returns before reading nameBytes at
                // all.
                if (count == end) {
                    // ISO-8859-1 maps each byte to the char with the same code, so the name has
                    // exactly one character per byte.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each step reads one entry, starting at start * 3 + 4, so a call reads end
                // entries in all, and nameBytes must be long enough for them.
                value += source!![position]
                position++
                count = next
            }
        }

        private fun initNameBytes() {
            // Called only from the companion initializer, which sets nameBytes and nameSeed once.
            nameBytes = byteArrayOf()
            nameSeed = 96
        }
    }
}
