/*
 * Supplies a CaptureComponent on demand: invoking the shared instance resolves a CaptureDependency
 * from ServiceLocator and wraps it in a DefaultCaptureComponent, or throws NotImplementedError
 * when none is registered. The error message suffix is built at runtime by the companion's
 * decoder. The decoder maps key bytes, text characters or int codes through a char table and an
 * offset, and it fetches its helper methods by reflection through ClassResolver, caching them in
 * ClassResolver.methodCache. The companion's init block sets the key and decoder state before it
 * creates the instance, because decoding reads keyBytes, decodeTable and keyOffset.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implements Function0, so the shared INSTANCE can be passed wherever a no-argument factory
 * returning CaptureComponent is expected.
 */
private class KeepScreenOnProvider : Function0<CaptureComponent> {

    override fun invoke(): CaptureComponent {
        // The counters are updated modulo 128 around the real work. Right after companion init,
        // invokeCounter is 32, so invokeStep becomes 95, and afterwards invokeCounter becomes 136
        // % 128 = 8. The returned component does not depend on these values.
        val step = invokeCounter + 63
        invokeStep = step % 128
        val component = createComponent()
        val nextStep = invokeStep + 41
        invokeCounter = nextStep % 128
        return component
    }

    /**
     * A new DefaultCaptureComponent is built on each call rather than cached. A failed resolution
     * is reported by throwing, never by returning null.
     */
    fun createComponent(): CaptureComponent {
        val dependency = ServiceLocator.resolve(CaptureDependency::class)
        // A null result from ServiceLocator.resolve falls through to the error below.
        if (dependency != null) {
            return DefaultCaptureComponent(dependency as CaptureDependency)
        }
        val simpleName = CaptureDependency::class.simpleName
        val message = arrayOfNulls<Any>(1)
        // The decoded suffix is written into message[0]. Only key is supplied, so decodeString
        // must take its byte-driven branch to produce it.
        decodeString(null, TextUtils.indexOf("", '0', 0, 0) + 128, null, "", message)
        // The error text is the dependency's simple name followed by the decoded suffix; intern
        // returns the pooled canonical copy of that combined string.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    companion object {
        /**
         * keyBytes is read by decodeLiteral, and keySeed is assigned together with it in initKeys.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        /**
         * decodeString checks these two flags in order: the byte path first, then the char path,
         * and otherwise the int-array path.
         */
        private var decodeFromChars: Boolean = false
        private var decodeFromBytes: Boolean = false
        /**
         * This is the base lookup table; decodeString remaps a copy on each call and never writes
         * the result back here.
         */
        private var decodeTable: CharArray? = null
        private var keyOffset: Int = 0
        /**
         * These step values are recomputed modulo 128 as the decoder and invoke run.
         */
        private var decodeCounter: Int = 0
        private var decodeStep: Int = 0
        private var invokeCounter: Int = 0
        private var invokeStep: Int = 0

        @JvmField
        val INSTANCE: KeepScreenOnProvider

        /**
         * The order matters: keys and decoder state must exist before INSTANCE is constructed, and
         * the counters are reset before the final step check.
         */
        init {
            initKeys()
            decodeCounter = 0
            decodeStep = 1
            invokeCounter = 0
            invokeStep = 1
            initDecoder()
            INSTANCE = KeepScreenOnProvider()
            // With invokeStep just set to 1, step is 32, so invokeCounter becomes 32 and the odd
            // check does not throw.
            val step = invokeStep + 31
            invokeCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Both mode flags are set to true, so the byte path in decodeString is the one taken. The
         * empty table means the remapping loop there has nothing to iterate.
         */
        internal fun initDecoder() {
            decodeFromChars = true
            decodeFromBytes = true
            decodeTable = CharArray(0)
            keyOffset = 224901009
        }

        internal fun initKeys() {
            keyBytes = ByteArray(0)
            keySeed = 205
        }

        // Decodes an encoded string from the given codes, text or key into out[0].
        private fun decodeString(codes: IntArray?, shift: Int, text: String?, key: String?, out: Array<Any?>) {
            // Which optional input must be non-null depends on the branch chosen below: the byte
            // path needs key, the char path needs text, and the final path needs codes.
            var bytes: ByteArray? = null
            if (key != null) {
                @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                bytes = (key as java.lang.String).getBytes("")
                val step = decodeStep + 43
                decodeCounter = step % 128
            }
            var chars: CharArray? = null
            if (text != null) {
                chars = text.toCharArray()
                val step = decodeStep + 1
                decodeCounter = step % 128
            }

            val state = DecodeState()
            // Each char of decodeTable is passed through a reflected static (int) -> char method
            // into a fresh array. This call then works on that transformed copy while the stored
            // table stays unchanged.
            var table = decodeTable
            if (table != null) {
                val length = table.size
                val decoded = CharArray(length)
                var index = 0
                while (index < length) {
                    val step = decodeStep + 119
                    decodeCounter = step % 128
                    if (step % 2 != 0) {
                        val c = table[index]
                        val charValue = try {
                            // The Method is looked up once, by a name from decodeLiteral on a
                            // class from ClassResolver.loadClass, and stored in
                            // ClassResolver.methodCache under a fixed key so later calls skip the
                            // lookup.
                            var method = ClassResolver.methodCache[1989253885]
                            if (method == null) {
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val cls = ClassResolver.loadClass(
                                        28 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                        View.MeasureSpec.getSize(0) + 2440,
                                        TextUtils.indexOf("", "", 0).toChar()) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeLiteral(0, 2, 0, name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ClassResolver.methodCache[1989253885] = method
                            }
                            (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            // Method.invoke wraps exceptions thrown by the target in
                            // InvocationTargetException. Rethrowing the cause gives callers the
                            // original exception.
                            throw e.cause ?: e
                        }
                        decoded[index] = charValue
                        index = index shr 1
                        continue
                    }
                    val c = table[index]
                    val charValue = try {
                        var method = ClassResolver.methodCache[1989253885]
                        if (method == null) {
                            val cls = ClassResolver.loadClass(
                                    26 - TextUtils.indexOf("", '0', 0),
                                    TextUtils.lastIndexOf("", '0', 0) + 2441,
                                    KeyEvent.normalizeMetaState(0).toChar()) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(0, 2, 0, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[1989253885] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = charValue
                    index++
                }
                table = decoded
            }

            // The offset is derived by passing keyOffset through a second reflected int -> int
            // method. It is then subtracted from every char taken out of the table.
            val seed = keyOffset
            val offset = try {
                var method = ClassResolver.methodCache[2121126195]
                if (method == null) {
                    val cls = ClassResolver.loadClass(
                            TextUtils.indexOf("", '0') + 60,
                            1722 - KeyEvent.normalizeMetaState(0),
                            ((android.os.Process.getThreadPriority(0) + 20) shr 6).toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeLiteral(0, 1, 0, name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    ClassResolver.methodCache[2121126195] = method
                }
                (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            if (decodeFromBytes) {
                val step = decodeStep + 103
                decodeCounter = step % 128
                state.length = bytes!!.size
                val resultChars = CharArray(state.length)
                state.position = 0
                // This loop never advances state.position itself. It ends only because the
                // reflected two-argument method, which receives the shared state, moves the
                // position forward.
                while (state.position < state.length) {
                    // The input is read back to front: for a length of 3, position 0 takes
                    // bytes[2] and position 2 takes bytes[0]. Each byte plus shift indexes the
                    // table, and offset is subtracted from the char found there.
                    resultChars[state.position] =
                            (table!![bytes[state.length - 1 - state.position] + shift].code - offset).toChar()
                    try {
                        var method = ClassResolver.methodCache[-511316555]
                        if (method == null) {
                            val classIndex = (android.os.Process.myPid() shr 22) + 34
                            val classOffset = TextUtils.lastIndexOf("", '0', 0, 0) + 2819
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            val cls = ClassResolver.loadClass(classIndex, classOffset,
                                    (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar()) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ClassResolver.methodCache[-511316555] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(resultChars)
                return
            }

            if (decodeFromChars) {
                val step = decodeStep + 3
                decodeCounter = step % 128
                state.length = chars!!.size
                val resultChars = CharArray(state.length)
                state.position = 0
                while (state.position < state.length) {
                    // The char path mirrors the byte path, except that shift is subtracted from
                    // each character code before indexing the table.
                    resultChars[state.position] =
                            (table!![chars[state.length - 1 - state.position].code - shift].code - offset).toChar()
                    try {
                        var method = ClassResolver.methodCache[-511316555]
                        if (method == null) {
                            val cls = ClassResolver.loadClass(Color.blue(0) + 34, View.resolveSize(0, 0) + 2818,
                                    (ViewConfiguration.getScrollBarSize() shr 8).toChar()) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeLiteral(0, 0, 0, name)
                            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ClassResolver.methodCache[-511316555] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                out[0] = String(resultChars)
                return
            }

            // The int-array path advances the position locally instead of through the reflected
            // method, and it also reads codes from last to first.
            var nextPosition = 0
            state.length = codes!!.size
            val resultChars = CharArray(state.length)
            while (true) {
                state.position = nextPosition
                if (state.position >= state.length) {
                    break
                }
                resultChars[state.position] =
                        (table!![codes[state.length - 1 - state.position] - shift].code - offset).toChar()
                nextPosition = state.position + 1
            }
            out[0] = String(resultChars)
        }

        // Builds a string from keyBytes starting at the given seeds into out[0].
        private fun decodeLiteral(offsetSeed: Byte, valueSeed: Short, lengthSeed: Byte, out: Array<Any?>) {
            var index = 4 - offsetSeed * 3
            val source = keyBytes
            var value = 111 - valueSeed
            val length = lengthSeed * 3 + 1
            val bytes = ByteArray(length)
            var position = 0
            if (source == null) {
                // When keyBytes is null, the start value becomes index minus length instead. The
                // loop still returns before dereferencing the source if the length is 1.
                value = index + -length
                index++
            }
            while (true) {
                bytes[position] = value.toByte()
                if (++position == length) {
                    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN", "DEPRECATION")
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value += -source!![index]
                index++
            }
        }
    }
}
