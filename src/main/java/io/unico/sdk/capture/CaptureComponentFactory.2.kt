/*
 * Supplies a CaptureComponent built from the context and a CaptureService fetched from
 * ServiceLocator, and throws NotImplementedError when no service is registered. The error text
 * comes from decode, which reads the companion's cipher tables and calls static methods found by
 * reflection and kept in ReflectionCache. The names of those methods come from decodeName, which
 * reads seedBytes, so the companion's init block must run before any decoding. The companion's
 * counters are shared by all instances and are updated on every invoke and decode call.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Implements the Kotlin function type () -> CaptureComponent, so an instance can be passed
 * wherever a no-argument supplier is expected and called as factory().
 */
internal class CaptureComponentFactory(
    private val context: Context,
) : () -> CaptureComponent {

    /**
     * Returns whatever create() produces, and anything create() throws reaches the caller
     * unchanged; the counter writes around it do not affect the result.
     */
    override

    fun invoke(): CaptureComponent {
        // Counter bookkeeping; the trailing check never fires because stateStep stays odd.
        val first = stateStep + 81
        stateIndex = first % 128
        val component = create()
        val second = stateStep + 75
        stateIndex = second % 128
        if (second % 2 != 0) {
            throw NullPointerException()
        }
        return component
    }

    fun create(): CaptureComponent {
        // Looked up by class key on every call, so the component gets whatever service is
        // registered when the factory is invoked, not when it is built.
        val dependency = ServiceLocator[CaptureService::class]
        if (dependency != null) {
            return CaptureComponent(context, dependency as CaptureService)
        }
        // simpleName is nullable, so concatenating it later with String?.plus yields the text
        // "null" if the class has no simple name.
        val simpleName = CaptureService::class.simpleName
        val minVolume = AudioTrack.getMinVolume()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val message = arrayOfNulls<Any>(1)
        // The arguments come from platform calls that return fixed values for these inputs.
        // Decoding writes its single result into message[0].
        decode(
            (-68 - KeyEvent.keyCodeFromString("")).toByte(),
            1089251750 + (ViewConfiguration.getTapTimeout() shr 16),
            720424081 + (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
            TextUtils.lastIndexOf("", '0') - 101,
            ((if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) - 52).toShort(),
            message
        )
        // intern() returns the pooled String instance for the decoded text, which is then appended
        // to the class name to form the error message.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    private companion object {
        /**
         * XOR key that unmasks offsetSeed, keySeed and every cipher table entry; toInt() keeps
         * only its low 32 bits.
         */
        private const val KEY = 0x7b7b95aab8e3683dL

        /**
         * Declared above the init block because Kotlin runs property initializers and init blocks
         * in source order; if it were declared below, its null initializer would overwrite the
         * value set by initSeed.
         */
        private var seedBytes: ByteArray? = null

        private var seedOffset: Int = 0

        init {
            initSeed()
        }

        private var cipherChars: ShortArray? = null

        /**
         * counterA and counterB feed each other modulo 128; the only output they affect is which
         * branch runs in decode's byte-copy loop.
         */
        private var counterA: Int = 0

        private var counterB: Int = 1

        private var stateIndex: Int = 0

        private var stateStep: Int = 1

        private var dispatchSeed: Int = 133185095

        private var offsetSeed: Int = -1193056168

        private var keySeed: Int = 1844206577

        /**
         * Starts as an empty, non-null array, so decode takes the byte-table path rather than
         * cipherChars.
         */
        private var cipherBytes: ByteArray? = byteArrayOf()

        private fun initSeed() {
            seedBytes = byteArrayOf()
            seedOffset = 46
        }

        // Resolves a method through the shared reflection cache and invokes it statically,
        // rethrowing the underlying cause of any failure.
        private fun invokeCached(cacheKey: Int, lookup: () -> Method, vararg args: Any?): Any? {
            try {
                // Integer cache keys let each reflective lookup run once per key; later calls
                // reuse the stored Method.
                var method = ReflectionCache.methods[cacheKey]
                if (method == null) {
                    method = lookup()
                    ReflectionCache.methods[cacheKey] = method
                }
                // The null receiver means the resolved method must be static.
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                // Method.invoke wraps the callee's exception in InvocationTargetException, so
                // rethrowing the cause surfaces the real exception; lookup failures usually have
                // no cause and are rethrown as they are.
                throw e.cause ?: e
            }
        }

        // Decodes an obfuscated string and stores it in out[0].
        private

        fun decode(
            mask: Byte,
            seed: Int,
            offset: Int,
            lengthSeed: Int,
            shift: Short,
            out: Array<Any?>
        ) {
            val state = DecoderState()
            val builder = StringBuilder()
            val keyOffset = offsetSeed
            // The first reflective call yields the string length, or -1 when the length must
            // instead be read from the cipher tables.
            var length = invokeCached(-788997336, {
                val type = ReflectionCache.loadClass(
                    55 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                    Color.rgb(0, 0, 0) + 16778253,
                    (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            }, lengthSeed, keyOffset) as Int
            // hasKey records the -1 case and is added to the starting read index later.
            val hasKey = if (length == -1) 1 else 0
            if (hasKey != 0) {
                var bytes = cipherBytes
                if (bytes != null) {
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val step = counterA + 17
                        counterB = step % 128
                        if (step % 2 == 0) {
                            decoded[i] = invokeCached(1731179746, {
                                val type = ReflectionCache.loadClass(
                                    28 - View.combineMeasuredStates(0, 0),
                                    (ViewConfiguration.getLongPressTimeout() shr 16) + 2688,
                                    (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            }, bytes[i].toInt()) as Byte
                            i = i shr 1
                        } else {
                            decoded[i] = invokeCached(1731179746, {
                                val type = ReflectionCache.loadClass(
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 28,
                                    MotionEvent.axisFromString("") + 2689,
                                    TextUtils.getOffsetBefore("", 0).toChar()
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            }, bytes[i].toInt()) as Byte
                            i++
                        }
                    }
                    bytes = decoded
                }
                if (bytes != null) {
                    val source = cipherBytes
                    val index = invokeCached(-788997336, {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = ReflectionCache.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 55,
                            KeyEvent.normalizeMetaState(0) + 1037,
                            (1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    }, offset, keySeed) as Int
                    // The length is the low byte of the masked table entry plus the unmasked
                    // offsetSeed, truncated back to a byte, so it falls between -128 and 127.
                    length = ((source!![index].toLong() xor KEY).toInt().toByte()
                            + (offsetSeed.toLong() xor KEY).toInt()).toByte().toInt()
                } else {
                    // The char-table variant truncates to a short instead, allowing lengths up to
                    // 32767.
                    length = ((cipherChars!![offset + (keySeed.toLong() xor KEY).toInt()].toLong() xor KEY).toInt().toShort()
                            + (offsetSeed.toLong() xor KEY).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less appends nothing, so out[0] receives an empty string.
            if (length > 0) {
                val step = counterB + 101
                counterA = step % 128
                // Reading starts near the end of the table segment and moves backwards through
                // state.index--.
                state.index = offset + length - 2 + (keySeed.toLong() xor KEY).toInt() + hasKey
                // The first character comes from this reflective call, which works on state;
                // state.current is then appended to the returned builder.
                val result = invokeCached(-1387297828, {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val type = ReflectionCache.loadClass(
                        android.os.Process.getGidForName("") + 29,
                        3029 - (KeyEvent.getMaxKeyCode() shr 16),
                        (32616 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar()
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 2, name)
                    type.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                }, state, seed, dispatchSeed, builder)
                (result as StringBuilder).append(state.current)
                // Each later character is previous plus ((entry + shift) xor mask), so every
                // output character depends on all the characters before it.
                state.previous = state.current
                var bytes = cipherBytes
                if (bytes != null) {
                    val next = counterA + 47
                    counterB = next % 128
                    val size = bytes.size
                    val decoded = ByteArray(size)
                    for (i in 0 until size) {
                        decoded[i] = (bytes[i].toLong() xor KEY).toInt().toByte()
                    }
                    bytes = decoded
                }
                val useBytes: Int
                // useBytes picks which table the main loop reads: cipherBytes when it is non-null,
                // otherwise cipherChars.
                if (bytes != null) {
                    useBytes = 1
                } else {
                    val next = counterA + 3
                    counterB = next % 128
                    useBytes = 0
                }
                // Starting at position 1 accounts for the character already appended. For example,
                // length 3 appends two more characters, giving 3 in total, and state.index drops
                // by 2.
                state.position = 1
                while (state.position < length) {
                    if (useBytes != 0) {
                        val value = (cipherBytes!![state.index--].toLong() xor KEY).toInt().toByte()
                        state.current = state.previous + ((value + shift).toByte().toInt() xor mask.toInt())
                    } else {
                        val value = (cipherChars!![state.index--].toLong() xor KEY).toInt().toShort()
                        state.current = state.previous + ((value + shift).toShort().toInt() xor mask.toInt())
                        val next = counterB + 123
                        counterA = next % 128
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.position++
                }
            }
            // Written even when nothing was appended, so callers always find a String in out[0].
            out[0] = builder.toString()
        }

        // Builds a reflective method name from the seed table and stores it in out[0].
        fun decodeName(
            count: Short,
            start: Byte,
            base: Byte,
            out: Array<Any?>
        ) {
            val table = seedBytes
            var value = 105 - base
            // The table read index begins at 4 - 2*start and advances by one per extra character.
            var index = 4 - start * 2
            val last = count * 3
            // The result holds 1 - 3*count bytes. count 0 gives one byte, and count -1 gives four:
            // the base value followed by three running sums with table entries.
            val result = ByteArray(1 - last)
            val end = 0 - last
            var position: Int
            if (table == null) {
                val previous = index
                index++
                value += previous
                position = 0
            } else {
                position = 0
            }
            // Each pass writes the running value and stops once position reaches end. With count
            // 0, end is 0, so the table is never read.
            while (true) {
                result[position] = value.toByte()
                val next = position + 1
                if (position == end) {
                    // The String(bytes, hibyte) constructor with hibyte 0 maps each byte to a char
                    // in the range 0 to 255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                // Each later character adds the next table byte to the previous value, making the
                // name a running sum.
                val delta = table!![index]
                index++
                value += delta
                position = next
            }
        }

    }

}
