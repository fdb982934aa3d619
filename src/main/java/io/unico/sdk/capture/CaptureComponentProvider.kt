/*
 * Supplies a CaptureComponent on demand: invoke calls resolveComponent, which asks
 * DependencyRegistry for a CaptureModule and wraps it in a CaptureModuleAdapter. When no module is
 * registered, it builds a message with decodeString from the companion's key tables and throws
 * NotImplementedError prefixed with the module's simple name. decodeString and decodeName get
 * helper methods through ReflectionCache, storing each Method under a fixed integer key so later
 * calls skip the class lookup. The companion init must run initNameTable and initKeys before any
 * decoding; every counter and table lives in the companion, so all instances share them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.jvm.internal.Lambda
import java.lang.reflect.Method

/**
 * Being a zero-argument function that returns CaptureComponent, the shared INSTANCE can be handed
 * to any code that expects such a factory.
 */
internal class CaptureComponentProvider internal constructor() : Lambda<CaptureComponent>(0), () -> CaptureComponent {
    override fun invoke(): CaptureComponent {
        // Parity of the tick picks the branch. After companion init invokeStep is 61, so tick is
        // 80 and even, the normal path runs, and next is 106, also even, so the component is
        // returned; invokeStep is not changed here, so repeat calls take the same path.
        val tick = invokeStep + 19
        invokeCounter = tick % 128
        if (tick % 2 != 0) {
            resolveComponent()
            throw NullPointerException()
        }
        // Any exception from resolveComponent propagates before the second parity check is
        // reached.
        val component = resolveComponent()
        val next = invokeStep + 45
        invokeCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return component
    }

    fun resolveComponent(): CaptureComponent {
        // A non-null result is cast to CaptureModule, so an object of another type would fail here
        // with ClassCastException.
        val resolved = DependencyRegistry.resolve(CaptureModule::class)
        if (resolved != null) {
            val module = resolved as CaptureModule
            return CaptureModuleAdapter(module)
        }
        // simpleName is nullable; if null, the concatenation on the final line starts with the
        // text "null".
        val simpleName = CaptureModule::class.simpleName
        // Each decodeString argument is a constant adjusted by a platform query, so the decoded
        // text depends on these runtime values.
        val mask = (-111 - MotionEvent.axisFromString("")).toByte()
        val minVolume = AudioTrack.getMinVolume()
        // The nested if reduces the volume to its sign, -1, 0 or 1, so seed can shift by at most
        // one.
        val seed = -622481942 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val start = 2101477043 - (ViewConfiguration.getTouchSlop() shr 8)
        val maxVolume = AudioTrack.getMaxVolume()
        val encodedLength = 15 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)
        // Shifting right by 16 gives zero for any length below 65536, leaving shift at 56.
        val shift = (56 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toShort()
        // A one-slot array serves as the output parameter that decodeString fills.
        val message = arrayOfNulls<Any>(1)
        decodeString(mask, seed, start, encodedLength, shift, message)
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    companion object {
        /**
         * Read by decodeName; initNameTable must have set it first.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed: Int = 0
        private var lengthKey: Int = 0
        /**
         * When non-null, decodeString reads from this array; when null it falls back to
         * dataShorts.
         */
        private var dataBytes: ByteArray? = null
        private var charKey: Int = 0
        private var dataShorts: ShortArray? = null
        private var offsetKey: Int = 0
        /**
         * Two counter pairs are advanced modulo 128 and their parity picks branches in
         * decodeString and invoke.
         */
        private var decodeCounter: Int = 0
        private var decodeStep: Int = 0
        private var invokeCounter: Int = 0
        private var invokeStep: Int = 0

        @JvmField
        val INSTANCE: CaptureComponentProvider

        /**
         * Tables and keys are set before INSTANCE is built, so the first decode always sees
         * initialized keys.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeStep = 1
            invokeCounter = 0
            invokeStep = 1
            initKeys()
            INSTANCE = CaptureComponentProvider()
            // With invokeCounter 0, tick is 61, which is odd, so the throw is skipped and
            // invokeStep becomes 61.
            val tick = invokeCounter + 61
            invokeStep = tick % 128
            if (tick % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string from the key tables into out[0], using reflectively loaded helpers.
        private fun decodeString(mask: Byte, seed: Int, start: Int, encodedLength: Int, shift: Short, out: Array<Any?>) {
            val state = DecodeState()
            val builder = StringBuilder()
            val lengthHint = lengthKey
            // The run length comes from a reflective helper taking encodedLength and lengthKey.
            var length: Int = try {
                val lengthArgs = arrayOfNulls<Any>(2)
                lengthArgs[1] = lengthHint
                lengthArgs[0] = encodedLength
                // This cache key is shared with the index lookup below; both resolve the same
                // two-int static method.
                var method = ReflectionCache.methods.get(-788997336)
                if (method == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val type = ReflectionCache.loadClass(
                        56 - elapsedCpuTime.compareTo(0L),
                        1037 - ((Process.getThreadPriority(0) + 20) shr 6),
                        View.combineMeasuredStates(0, 0).toChar()
                    ) as Class<*>
                    val first = (-1).toByte()
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(first.toInt(), second.toInt(), second, name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methods.put(-788997336, method)
                }
                (method as Method).invoke(null, *lengthArgs) as Int
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                // surfaces the helper's own exception.
                throw e.cause ?: e
            }
            // A result of -1 means the length must be read from the tables; lengthMissing also
            // adds one to the start index further down.
            val lengthMissing = if (length == -1) 1 else 0
            if (lengthMissing != 0) {
                val tick = decodeStep + 75
                decodeCounter = tick % 128
                if (tick % 2 != 0) {
                    throw NullPointerException()
                }
                var table = dataBytes
                if (table != null) {
                    val size = table.size
                    val converted = ByteArray(size)
                    // Each byte goes through a one-int reflective helper, and the copy replaces
                    // the local table reference only.
                    for (position in 0 until size) {
                        val step = decodeStep + 59
                        decodeCounter = step % 128
                        val raw = table[position]
                        val value: Byte = try {
                            val byteArgs = arrayOf<Any?>(raw.toInt())
                            var method = ReflectionCache.methods.get(1731179746)
                            if (method == null) {
                                val first = Color.rgb(0, 0, 0) + 16777244
                                val second = 2688 - Color.alpha(0)
                                val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                                val type = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    (1 - zoomControlsTimeout.compareTo(0L)).toChar()
                                ) as Class<*>
                                val low = (-1).toByte()
                                val high = (low + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(low.toInt(), high.toInt(), (high + 1).toByte(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods.put(1731179746, method)
                            }
                            (method as Method).invoke(null, *byteArgs) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[position] = value
                    }
                    table = converted
                }
                if (table != null) {
                    val source = dataBytes
                    val offset = offsetKey
                    val index: Int = try {
                        val indexArgs = arrayOfNulls<Any>(2)
                        indexArgs[1] = offset
                        indexArgs[0] = start
                        var method = ReflectionCache.methods.get(-788997336)
                        if (method == null) {
                            val first = KeyEvent.getDeadChar(0, 0) + 55
                            val second = 1036 - MotionEvent.axisFromString("")
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            val type = ReflectionCache.loadClass(
                                first,
                                second,
                                (elapsedCpuTime.compareTo(0L) - 1).toChar()
                            ) as Class<*>
                            val low = (-1).toByte()
                            val high = (low + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(low.toInt(), high.toInt(), high, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methods.put(-788997336, method)
                        }
                        (method as Method).invoke(null, *indexArgs) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The stored entry and lengthKey are each xored with the same 64-bit mask,
                    // truncated, added and narrowed to a byte, so length falls in -128..127.
                    length = ((source!![index].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte() +
                            (lengthKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toByte().toInt()
                } else {
                    // The short-array path applies the same masking but narrows to short, allowing
                    // lengths up to 32767.
                    length = ((dataShorts!![start + (offsetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()].toLong()
                            xor 0x7b7b95aab8e3683dL).toInt().toShort() +
                            (lengthKey.toLong() xor 0x7b7b95aab8e3683dL).toInt()).toShort().toInt()
                }
            }
            // A zero or negative length skips decoding and yields an empty string.
            if (length > 0) {
                val tick = decodeCounter + 21
                decodeStep = tick % 128
                // The index starts at the end of the encoded run and is decremented per character,
                // so data is consumed backwards.
                state.index = start + length - 2 + (offsetKey.toLong() xor 0x7b7b95aab8e3683dL).toInt() + lengthMissing
                val charSeed = charKey
                // The helper receives state and builder and sets state.current to the first
                // character.
                val result: Any? = try {
                    val charArgs = arrayOfNulls<Any>(4)
                    charArgs[3] = builder
                    charArgs[2] = charSeed
                    charArgs[1] = seed
                    charArgs[0] = state
                    var method = ReflectionCache.methods.get(-1387297828)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            28 - View.resolveSizeAndState(0, 0, 0),
                            3029 - KeyEvent.getDeadChar(0, 0),
                            (32616 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                        ) as Class<*>
                        val low = (-1).toByte()
                        val high = (low + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(low.toInt(), high.toInt(), (high + 2).toByte(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        ReflectionCache.methods.put(-1387297828, method)
                    }
                    (method as Method).invoke(null, *charArgs)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var table = dataBytes
                if (table != null) {
                    val size = table.size
                    val converted = ByteArray(size)
                    for (position in 0 until size) {
                        val step = decodeCounter + 115
                        decodeStep = step % 128
                        converted[position] = (table[position].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                    }
                    table = converted
                }
                // Whether the byte or short source is read is fixed once, before the loop.
                val hasTable = if (table != null) 1 else 0
                state.count = 1
                // Each character is the previous one plus the masked, shifted entry, so entries
                // hold deltas; a previous 'A' (65) with a delta term of 1 gives 'B' (66).
                while (state.count < length) {
                    if (hasTable != 0) {
                        val value = (dataBytes!![state.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toByte()
                        // (value + shift) is narrowed to a byte before the xor, so the delta term
                        // stays within one signed byte's range before masking.
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (dataShorts!![state.index--].toLong() xor 0x7b7b95aab8e3683dL).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // The result is always written, even when empty, so callers can cast out[0] to String.
            out[0] = builder.toString()
        }

        /**
         * Setting dataBytes to a non-null array sends decodeString down its byte-array branches
         * instead of dataShorts.
         */
        internal fun initKeys() {
            charKey = -1644611061
            lengthKey = -1193056205
            offsetKey = 979200405
            dataBytes = byteArrayOf()
        }

        // Builds a reflective method name from nameTable into out[0].
        private fun decodeName(offset: Int, count: Int, seed: Byte, out: Array<Any?>) {
            // value starts at 105 minus seed, and bytes holds count * 4 + 1 entries.
            var value = 105 - seed
            var position = offset + 4
            val table = nameTable
            val last = count * 4
            val bytes = ByteArray(last + 1)
            var index: Int
            if (table == null) {
                index = 0
                value = position + -last
            } else {
                index = 0
            }
            // Callers pass count 0, so last is 0 and the loop stores a single byte and returns at
            // once without reading nameTable.
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (index == last) {
                    // Each byte is mapped as an unsigned value to one char, so values 0..255
                    // become the matching Latin-1 characters.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                value += -table!![position]
            }
        }

        /**
         * Must run before any decodeName call, since decodeName reads nameTable.
         */
        internal fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 176
        }
    }
}
