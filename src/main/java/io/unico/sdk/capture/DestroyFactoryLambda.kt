/*
 * Supplies a CaptureProvider when invoked. create wraps the registered CaptureComponent in
 * DefaultCaptureProvider, or throws NotImplementedError naming the component type plus a string
 * built at run time. decodeString builds that string in two passes over encodedChars, using static
 * methods that it finds by reflection and caches in ReflectionLoader.cache. decodeName builds the
 * names of those methods. Companion counters are updated along the way, and invoke's branch
 * depends on one of them.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

/**
 * Supplies a [CaptureProvider] backed by the registered [CaptureComponent].
 */
internal class DestroyFactoryLambda private constructor() : Lambda<CaptureProvider>(0), Function0<CaptureProvider> {

    /**
     * The branch depends on the parity of invokeCounterA + 15. Only the companion init sets
     * invokeCounterA, to 84, so step is 99, which is odd, and the provider from create is
     * returned.
     */
    override fun invoke(): CaptureProvider {
        val step = invokeCounterA + 15
        invokeCounterB = step % 128
        if (step % 2 == 0) {
            create()
            throw NullPointerException()
        }
        val provider = create()
        invokeCounterB = (invokeCounterA + 3) % 128
        return provider
    }

    /**
     * Returns a provider only when ComponentRegistry holds a CaptureComponent. Otherwise it never
     * returns normally and always throws.
     */
    fun create(): CaptureProvider {
        val component = ComponentRegistry.find(CaptureComponent::class) as CaptureComponent?
        if (component != null) {
            return DefaultCaptureProvider(component)
        }
        val simpleName = CaptureComponent::class.simpleName
        val key = KeyEvent.getDeadChar(0, 0).toChar()
        val offset = Gravity.getAbsoluteGravity(0, 0) + 92
        val length = 27 - TextUtils.lastIndexOf("", '0', 0)
        val decoded = arrayOfNulls<Any>(1)
        decodeString(key, offset, length, decoded)
        // The decoded text is interned and appended directly to the type's simple name, so the
        // message has no separator of its own.
        throw NotImplementedError(simpleName + (decoded[0] as String).intern())
    }

    companion object {
        private val nameBytes: ByteArray? = byteArrayOf()
        private val nameSeed: Int = 49
        private var decodeCounterA: Int = 0
        private var decodeCounterB: Int = 1
        private var invokeCounterA: Int = 0
        private var invokeCounterB: Int = 1
        private var encodedChars: CharArray = charArrayOf()
        /**
         * Passed unchanged to the mixing method for every character, together with the position
         * and the key char.
         */
        private var decodeKey: Long = 1596593130789463017L

        @JvmField
        val INSTANCE = DestroyFactoryLambda()

        /**
         * Companion properties are initialised in declaration order, so invokeCounterB is already
         * 1 here and invokeCounterA becomes (1 + 83) % 128 = 84.
         */
        init {
            val step = invokeCounterB + 83
            invokeCounterA = step % 128
        }

        // Decodes `length` characters of encodedChars starting at `offset`, using helper methods looked up reflectively.
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            try {
                // The shown code never increments state.index inside this loop, so the loop
                // advances only through the reflectively invoked method that receives state.
                val state = DecodeState()
                val codes = LongArray(length)
                state.index = 0
                while (state.index < length) {
                    // The position is captured before the reflective calls, so the result is
                    // stored in this iteration's slot even though state changes afterwards.
                    val index = state.index
                    val encoded = encodedChars[offset + state.index]

                    // Each Method is looked up only on a cache miss and stored under a fixed int
                    // key, so later characters and later calls skip the class loading and name
                    // building.
                    var codeMethod = ReflectionLoader.cache[1526814333]
                    if (codeMethod == null) {
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionLoader.loadClass(
                            52 - zoomControlsTimeout.sign,
                            packedPositionForGroup.sign + 867,
                            (30773 - AndroidCharacter.getMirror('0').code).toChar()
                        ) as Class<*>
                        val first = (nameSeed and 7).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second, second.toInt(), name)
                        codeMethod = owner.getMethod(name[0] as String, Int::class.java)
                        ReflectionLoader.cache[1526814333] = codeMethod
                    }
                    // The method is called as a static (null receiver) with the char's numeric
                    // code, and its result must be a boxed Long or the cast throws.
                    val code = (codeMethod as Method).invoke(null, encoded.code) as Long

                    var mixMethod = ReflectionLoader.cache[790308448]
                    if (mixMethod == null) {
                        val owner = ReflectionLoader.loadClass(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 47,
                            645 - KeyEvent.keyCodeFromString(""),
                            View.resolveSizeAndState(0, 0, 0).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second, second.toInt(), name)
                        mixMethod = owner.getMethod(
                            name[0] as String,
                            Long::class.java, Long::class.java, Long::class.java, Int::class.java
                        )
                        ReflectionLoader.cache[790308448] = mixMethod
                    }
                    // Each code is mixed with its position, decodeKey and the code of the key
                    // char, so the same encoded char can yield different output at different
                    // positions.
                    codes[index] = (mixMethod as Method).invoke(
                        null, code, state.index.toLong(), decodeKey, key.code
                    ) as Long

                    var advanceMethod = ReflectionLoader.cache[-1779552714]
                    if (advanceMethod == null) {
                        advanceMethod = (ReflectionLoader.loadClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 55,
                            51 - TextUtils.indexOf("", '0', 0),
                            (TextUtils.lastIndexOf("", '0') + 16898).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionLoader.cache[-1779552714] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                }

                // The second pass only narrows each Long to Int and then Char, keeping its low 16
                // bits.
                val chars = CharArray(length)
                state.index = 0
                decodeCounterA = (decodeCounterB + 41) % 128
                while (state.index < length) {
                    decodeCounterA = (decodeCounterB + 37) % 128
                    chars[state.index] = codes[state.index].toInt().toChar()

                    // This is the same cache key as the first pass, so after that pass the lookup
                    // below is normally skipped.
                    var advanceMethod = ReflectionLoader.cache[-1779552714]
                    if (advanceMethod == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        advanceMethod = (ReflectionLoader.loadClass(
                            56 - elapsedRealtime.sign,
                            (ViewConfiguration.getScrollBarSize() shr 8) + 52,
                            (16897 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionLoader.cache[-1779552714] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)

                    decodeCounterB = (decodeCounterA + 121) % 128
                }
                // The result is handed back through out[0] rather than returned, and create reads
                // it from there.
                out[0] = String(chars)
            } catch (error: Throwable) {
                // Reflective failures surface their underlying cause.
                throw error.cause ?: error
            }
        }

        // Builds a method name from nameBytes.
        private fun decodeName(seed: Short, count: Byte, start: Int, out: Array<Any?>) {
            val bytes = nameBytes
            // Example: both calls here pass count 0, so size is 0 * 4 + 1 = 1.
            var position = start * 4 + 4
            val size = count * 4 + 1
            // With size 1, the loop stores this single byte and returns before ever reading
            // nameBytes.
            var value = seed * 4 + 97
            val result = ByteArray(size)
            var i = 0
            if (bytes == null) {
                value -= size
                position++
            }
            while (true) {
                // Only the low 8 bits of value are kept. The masking below then turns each byte
                // into a char from 0 to 255.
                result[i] = value.toByte()
                i++
                if (i == size) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(size) { (result[it].toInt() and 0xFF).toChar() })
                    return
                }
                // Each following byte is the previous value minus the next table entry. Positions
                // advance one entry per byte from start * 4 + 4.
                value -= bytes!![position]
                position++
            }
        }
    }
}
