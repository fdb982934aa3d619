/*
 * Builds a DecodeResult from four providers fetched from the ServiceLocator, and
 * DrawableStateSupplier2 exposes that as a no-argument function. invoke delegates to resolve,
 * which checks each provider in turn and throws NotImplementedError with a decoded message suffix
 * for the first one that is missing. The companion object holds shared static state: the decode
 * key, the name bytes and counters. decode turns an input string into characters through two
 * reflected methods that are looked up once and kept in DynamicClassLoader.methodCache.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implements () -> DecodeResult so callers can hold it as a plain supplier; typeName is passed
 * unchanged into the result.
 */
internal class DrawableStateSupplier2(private val typeName: String) : () -> DecodeResult {

    // Every dependency comes from the ServiceLocator; a missing one fails with NotImplementedError.
    fun resolve(): DecodeResult {
        // The cast after the null check assumes the locator returns an object of the requested
        // type; a wrong type would throw ClassCastException rather than NotImplementedError.
        val keyProvider = (ServiceLocator.get(KeyProvider::class)
            ?: throw NotImplementedError(
                KeyProvider::class.simpleName + decodedMessage(58728 - SystemClock.elapsedRealtime().compareTo(0L))
            )) as KeyProvider
        val tokenProvider = (ServiceLocator.get(TokenProvider::class)
            ?: throw NotImplementedError(
                TokenProvider::class.simpleName + decodedMessage(Drawable.resolveOpacity(0, 0) + 58727)
            )) as TokenProvider
        val sessionProvider = (ServiceLocator.get(SessionProvider::class)
            ?: throw NotImplementedError(
                SessionProvider::class.simpleName + decodedMessage(58727 - (ViewConfiguration.getScrollDefaultDelay() shr 16))
            )) as SessionProvider
        val configProvider = (ServiceLocator.get(ConfigProvider::class)
            ?: throw NotImplementedError(
                ConfigProvider::class.simpleName + decodedMessage(((Process.getThreadPriority(0) + 20) shr 6) + 58727)
            )) as ConfigProvider

        // Providers are checked in the order key, token, session, config, so only the first
        // missing one is reported.
        return DefaultDecodeResult(keyProvider, typeName, tokenProvider, sessionProvider, configProvider)
    }

    override operator fun invoke(): DecodeResult {
        val step = invokeCounter + 1
        invokeCounterNext = step % 128
        val drawableState = resolve()
        val nextStep = invokeCounterNext + 117
        invokeCounter = nextStep % 128
        return drawableState
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameBase = 0
        private var decodeCounterOut = 0
        private var decodeCounterIn = 1
        private var invokeCounter = 0
        private var invokeCounterNext = 1
        private var decodeKey = 6105030264428408755L

        /**
         * nameBytes is set to a non-null empty array here, so decodeName never takes its null
         * branch.
         */
        init {
            nameBytes = byteArrayOf()
            nameBase = 56
        }

        private fun decodedMessage(seed: Int): String {
            val result = arrayOfNulls<Any>(1)
            decode("", seed, result)
            // Interning means repeated messages with the same seed share one String instance.
            return (result[0] as String).intern()
        }

        // Decodes an obfuscated string with the given seed and stores it in result[0].
        private fun decode(encoded: String, seed: Int, result: Array<Any?>) {
            val chars = encoded.toCharArray()
            val state = DecodeState()
            state.seed = seed
            val length = chars.size
            val values = LongArray(length)
            state.index = 0

            // The first pass maps each character to a long through the first reflected method. The
            // second reflected method must advance state.index, or this loop never ends.
            while (state.index < chars.size) {
                val step = decodeCounterIn + 101
                decodeCounterOut = step % 128
                val index = state.index
                val ch = chars[state.index]
                val value: Long
                try {
                    val args = arrayOf<Any?>(ch.code, state, state)
                    // The lookup runs once per cache key: after the first success the Method is
                    // reused and loadClass and decodeName are skipped.
                    var method = DynamicClassLoader.methodCache[-1189392097]
                    if (method == null) {
                        val owner = DynamicClassLoader.loadClass(
                            ExpandableListView.getPackedPositionChild(0L) + 28,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2633,
                            Color.red(0).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toShort(), second, name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        DynamicClassLoader.methodCache[-1189392097] = method
                    }
                    value = (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so the underlying
                    // cause is rethrown to keep the real exception visible to callers.
                    throw e.cause ?: e
                }
                // Each value is masked with decodeKey xor a fixed constant; changing decodeKey
                // changes every decoded character.
                values[index] = value xor (decodeKey xor -0x4ee68405edf88e56L)
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = DynamicClassLoader.methodCache[-731638236]
                    if (method == null) {
                        val owner = DynamicClassLoader.loadClass(
                            46 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            2716 - TextUtils.getOffsetAfter("", 0),
                            (KeyEvent.getDeadChar(0, 0) + 45117).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toShort(), (second - 1).toByte(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicClassLoader.methodCache[-731638236] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            val decoded = CharArray(length)
            // The index is reset because the first pass leaves it at the end of the input; the
            // same advancing method then drives the second pass.
            state.index = 0
            val step = decodeCounterIn + 49
            decodeCounterOut = step % 128
            while (state.index < chars.size) {
                // Only the low 16 bits of each long survive the Int-to-Char narrowing.
                decoded[state.index] = values[state.index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(state, state)
                    var method = DynamicClassLoader.methodCache[-731638236]
                    if (method == null) {
                        val owner = DynamicClassLoader.loadClass(
                            ExpandableListView.getPackedPositionGroup(0L) + 46,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2716,
                            (45117 - KeyEvent.getDeadChar(0, 0)).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toShort(), (second - 1).toByte(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        DynamicClassLoader.methodCache[-731638236] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result[0] = String(decoded)
        }

        // Builds a short method name from nameBytes and stores it in result[0].
        private fun decodeName(offset: Byte, base: Short, position: Byte, result: Array<Any?>) {
            // With position 0, index starts at 3, and the first loop step moves it to 4.
            var index = 3 - position * 4
            val source = nameBytes
            val scaled = offset * 3
            var value = base + 67
            // The output length is 1 - 3*offset. For offset 0 it is a single byte, and last is 0,
            // so the loop returns on its first pass before it reads nameBytes.
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var written = -1
            if (source == null) {
                value += index
                written = -1
            }
            while (true) {
                index++
                written++
                bytes[written] = value.toByte()
                if (written == last) {
                    // The hibyte String constructor turns each byte into one char with a zero high
                    // byte.
                    result[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                // nameBytes is read only when offset is negative, which makes more than one byte.
                // Each new byte is the running sum of source entries added to base + 67.
                value = source!![index] + value
            }
        }
    }
}
