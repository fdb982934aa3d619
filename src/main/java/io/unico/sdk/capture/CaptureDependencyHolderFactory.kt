/*
 * Supplies a CaptureDependencyHolder on demand. INSTANCE is a no-argument function object whose
 * invoke delegates to create, which asks ServiceLocator for a CaptureDependency and wraps it, or
 * throws NotImplementedError with a message built by decodeString. The companion init must finish
 * first: it fills the byte and char tables and sets the four state counters before INSTANCE
 * exists. decodeString turns each table character into a Long through three methods resolved by
 * reflection and cached in ReflectionRegistry.methodCache, then narrows the Longs to chars, with
 * decodeMethodName supplying the method names.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda with arity 0 and implementing Function0 lets INSTANCE be passed anywhere a ()
 * -> CaptureDependencyHolder is accepted, and invoke is what those callers reach.
 */
internal class CaptureDependencyHolderFactory : Lambda<CaptureDependencyHolder>(0), Function0<CaptureDependencyHolder> {

    override fun invoke(): CaptureDependencyHolder {
        val unused = 2 % 2
        // stateSlotD is written only in the companion init, where it becomes 85, so first is 172
        // and stateSlotC becomes 172 % 128 = 44 on each call.
        val first = stateSlotD + 87
        stateSlotC = first % 128
        val firstParity = first % 2
        // Any exception from create, such as the missing-dependency error, propagates before the
        // second counter update.
        val holder = create()
        val second = stateSlotD + 87
        stateSlotC = second % 128
        // With stateSlotD at 85, second is 172, which is even, so the holder is returned; the
        // throw is reached only when stateSlotD holds an even value.
        if (second % 2 != 0) {
            throw NullPointerException()
        }
        return holder
    }

    fun create(): CaptureDependencyHolder {
        // A null from resolve is turned into NotImplementedError whose message is the class's
        // simple name followed by a decoded suffix, interned so equal messages share one String
        // instance.
        val dependency = ServiceLocator.resolve(CaptureDependency::class)
            ?: throw NotImplementedError(
                CaptureDependency::class.simpleName + decodeString(
                    (48155 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 101,
                    KeyEvent.normalizeMetaState(0) + 28
                ).intern()
            )
        // The cast is checked at runtime, so a resolved object of another type fails here with
        // ClassCastException.
        return CaptureDependencyHolder(dependency as CaptureDependency)
    }

    companion object {
        /**
         * Nullable byte table read by decodeMethodName, which takes a separate path when it is
         * null; initBytes sets it during class initialization.
         */
        private var encodedBytes: ByteArray? = null
        private var seedByte: Int = 0
        private var seedLong: Long = 0L
        /**
         * Character table indexed by decodeString; it is lateinit, so reading it before initChars
         * runs throws UninitializedPropertyAccessException.
         */
        private lateinit var encodedChars: CharArray
        /**
         * Four counters kept below 128 by % 128; their parity picks the branch in decodeString and
         * decides whether invoke throws.
         */
        private var stateSlotA = 0
        private var stateSlotB = 0
        private var stateSlotC = 0
        private var stateSlotD = 0

        @JvmField
        val INSTANCE: CaptureDependencyHolderFactory

        /**
         * Order matters here: both tables and the counters are set before INSTANCE is built, and
         * stateSlotD is written last, to (0 + 85) % 128 = 85, the value invoke later reads.
         */
        init {
            initBytes()
            stateSlotA = 0
            stateSlotB = 1
            stateSlotC = 0
            stateSlotD = 1
            initChars()
            INSTANCE = CaptureDependencyHolderFactory()
            val next = stateSlotC + 85
            stateSlotD = next % 128
            val parity = next % 2
        }

        private fun initBytes() {
            encodedBytes = byteArrayOf()
            seedByte = 237
        }

        private fun initChars() {
            encodedChars = charArrayOf()
            // seedLong is passed as the key argument to the mixing method for every character
            // decodeString produces.
            seedLong = -6632330285911446690L
        }

        // Decodes an obfuscated string; each character is transformed by helper methods loaded via reflection.
        private fun decodeString(mask: Char, offset: Int, length: Int): String {
            val unused = 2 % 2
            val state = CipherState()
            // One Long slot per output character; length must be non-negative or LongArray throws
            // NegativeArraySizeException.
            val values = LongArray(length)
            state.index = 0
            // The loop body never increments state.index directly, so progress depends on the
            // third reflective call, which receives state as both of its arguments.
            while (state.index < length) {
                val next = stateSlotB + 101
                stateSlotA = next % 128
                // stateSlotB is 1 after init and is not written elsewhere in this class, so next
                // is 102 and the else branch runs; both branches make the same three calls but
                // index encodedChars differently, index * offset here and offset + index there.
                if (next % 2 != 0) {
                    val index = state.index
                    val encoded = encodedChars[state.index * offset]
                    val charValue: Long = try {
                        // Each reflective call looks up a Method by a fixed key and, when get
                        // returns null, loads the class, resolves the method and stores it, so the
                        // lookup work is done once per key; both branches use the same keys, so
                        // whichever resolves first fills the cache for the other.
                        var method = ReflectionRegistry.methodCache.get(1526814333)
                        if (method == null) {
                            val cls = ReflectionRegistry.loadClass(
                                View.MeasureSpec.makeMeasureSpec(0, 0) + 51,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 867,
                                ((ViewConfiguration.getTapTimeout() shr 16) + 30725).toChar()
                            ) as Class<*>
                            method = cls.getMethod(decodeMethodName(0, 1, 0), Int::class.javaPrimitiveType)
                            ReflectionRegistry.methodCache.put(1526814333, method)
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException; rethrowing the cause surfaces the original
                        // exception, falling back to e itself when there is no cause.
                        throw e.cause ?: e
                    }
                    val position = state.index.toLong()
                    val key = seedLong
                    val mixed: Long = try {
                        var method = ReflectionRegistry.methodCache.get(790308448)
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val cls = ReflectionRegistry.loadClass(
                                View.MeasureSpec.getMode(0) + 47,
                                644 - android.os.Process.getGidForName(""),
                                ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            // The resolved method must match the Long, Long, Long, Int signature,
                            // because it is invoked with the character's Long, its position,
                            // seedLong and the mask's code, in that order.
                            method = cls.getMethod(
                                decodeMethodName(0, 0, 0),
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionRegistry.methodCache.put(790308448, method)
                        }
                        (method as Method).invoke(null, charValue, position, key, mask.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The slot is chosen by the index captured before the calls, so a later change
                    // to state.index by the third call does not move where this result lands.
                    values[index] = mixed
                    try {
                        var method = ReflectionRegistry.methodCache.get(-1779552714)
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (ReflectionRegistry.loadClass(
                                TextUtils.getOffsetAfter("", 0) + 55,
                                52 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                (16897 - KeyEvent.keyCodeFromString("")).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionRegistry.methodCache.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val index = state.index
                    // With offset taken from the second argument, successive passes read offset,
                    // offset + 1, up to offset + length - 1.
                    val encoded = encodedChars[offset + state.index]
                    val charValue: Long = try {
                        var method = ReflectionRegistry.methodCache.get(1526814333)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val cls = ReflectionRegistry.loadClass(
                                52 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                -16776349 - Color.rgb(0, 0, 0),
                                (30725 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar()
                            ) as Class<*>
                            method = cls.getMethod(decodeMethodName(0, 1, 0), Int::class.javaPrimitiveType)
                            ReflectionRegistry.methodCache.put(1526814333, method)
                        }
                        (method as Method).invoke(null, encoded.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = state.index.toLong()
                    val key = seedLong
                    val mixed: Long = try {
                        var method = ReflectionRegistry.methodCache.get(790308448)
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val cls = ReflectionRegistry.loadClass(
                                46 - TextUtils.lastIndexOf("", '0'),
                                646 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                Color.blue(0).toChar()
                            ) as Class<*>
                            method = cls.getMethod(
                                decodeMethodName(0, 0, 0),
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionRegistry.methodCache.put(790308448, method)
                        }
                        (method as Method).invoke(null, charValue, position, key, mask.code) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = mixed
                    try {
                        var method = ReflectionRegistry.methodCache.get(-1779552714)
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            method = (ReflectionRegistry.loadClass(
                                55 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 52,
                                (ExpandableListView.getPackedPositionType(0L) + 16897).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionRegistry.methodCache.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass narrows each Long to a char: toInt keeps the low 32 bits and toChar
            // the low 16, so only the low 16 bits of each mixed value survive.
            val chars = CharArray(length)
            // state.index is reset so that the same advancing call can walk the output array again
            // from zero.
            state.index = 0
            val next = stateSlotB + 41
            stateSlotA = next % 128
            val parity = next % 2
            while (state.index < length) {
                chars[state.index] = values[state.index].toInt().toChar()
                try {
                    var method = ReflectionRegistry.methodCache.get(-1779552714)
                    if (method == null) {
                        method = (ReflectionRegistry.loadClass(
                            54 - ImageFormat.getBitsPerPixel(0),
                            52 - TextUtils.indexOf("", "", 0),
                            (Color.red(0) + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionRegistry.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            return String(chars)
        }

        // Builds a method name from the delta-encoded byte table; each byte becomes one character.
        private fun decodeMethodName(count: Int, start: Int, position: Short): String {
            // cursor starts at position * 2 + 4 in the byte table and value at start * 4 + 97;
            // count * 4 + 1 bytes are produced, each equal to the previous value plus the next
            // table byte.
            var cursor = position * 2 + 4
            val source = encodedBytes
            var value = start * 4 + 97
            val last = count * 4
            val out = ByteArray(last + 1)
            var index = 0
            // When the table is null, the first value is replaced by last + cursor and cursor
            // advances by one.
            if (source == null) {
                value = last + cursor
                cursor++
            }
            while (true) {
                out[index] = value.toByte()
                // With count 0, as in every call shown here, last is 0, so the first byte is
                // returned at once and the table is never read; the name is then one character
                // whose code is start * 4 + 97.
                if (index == last) {
                    // Masking with 0xff reads each byte as unsigned, so a stored -56 becomes char
                    // code 200 rather than a negative code.
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                index++
                val delta = source!![cursor]
                cursor++
                value += delta
            }
        }
    }
}
