/*
 * Supplies ContentLayer instances for callers that expect a factory lambda. invoke hands off to
 * createContentLayer, which fetches a GeolocationSource from ServiceLocator and wraps it, or stops
 * with NotImplementedError when none is registered. That error's message is the missing type's
 * simple name followed by a suffix that decodeChars builds from encodedChars, encodedSeed and a
 * key char. decodeChars does this through three helper methods looked up by reflection and kept in
 * MethodCache under integer ids, with decodeName supplying their names from ENCODED_BYTES. Kotlin
 * runs the object's property initializers and init blocks in declaration order on first access, so
 * the tables are filled before any decode.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Implementing () -> ContentLayer lets the object itself be passed as the factory; each successful
 * call returns a newly constructed ContentLayer.
 */
internal object ContentViewProvider : () -> ContentLayer {

    /**
     * Byte table that decodeName steps through when a helper name is longer than one byte; when it
     * is null, decodeName shifts its starting value by the name length instead.
     */
    private var ENCODED_BYTES: ByteArray? = null
    private var ENCODED_KEY: Int = 0

    init {
        // Must run before decodeName is first used, since decodeName reads ENCODED_BYTES without
        // setting it.
        initEncodedBytes()
    }

    /**
     * These four counters are only ever set to (x + constant) % 128 from non-negative starting
     * values, so each stays within 0..127.
     */
    private var decodeState = 0
    private var decodeTurn = 1
    private var callState = 0
    private var callTurn = 1

    /**
     * Source table for decodeChars: each call reads size chars starting at its offset, so offset +
     * size must not exceed encodedChars.size.
     */
    private var encodedChars: CharArray = charArrayOf()
    /**
     * Passed unchanged to the second helper for every char, together with the char's position and
     * the key.
     */
    private var encodedSeed: Long = 0L

    init {
        // Fills encodedChars and encodedSeed; it has to run before the counter update below and
        // before any decodeChars call.
        initEncodedChars()
        val step = callTurn + 83
        callState = step % 128
        val parity = step % 2
    }

    /**
     * callState is derived from callTurn before the layer is built, and callTurn from callState
     * afterwards; the layer itself comes from createContentLayer.
     */
    override fun invoke(): ContentLayer {
        val unusedRemainder = 2 % 2
        val step = callTurn + 61
        callState = step % 128
        if (step % 2 != 0) {
            createContentLayer()
            throw NullPointerException()
        }
        val layer = createContentLayer()
        val next = callState + 119
        callTurn = next % 128
        val parity = next % 2
        return layer
    }

    /**
     * ServiceLocator is asked for a GeolocationSource each call, so a source registered later is
     * picked up on the next call; a null lookup ends in NotImplementedError rather than returning
     * a layer.
     */
    fun createContentLayer(): ContentLayer {
        val geolocationSource = ServiceLocator.getService(GeolocationSource::class)
        if (geolocationSource == null) {
            val simpleName = GeolocationSource::class.simpleName
            val key = (TextUtils.indexOf("", "", 0, 0) + 34762).toChar()
            val offset = TextUtils.indexOf("", "", 0, 0) + 100
            // PointF.length(0, 0) is the length of a zero vector, 0.0.
            val length = PointF.length(0.0f, 0.0f)
            // With length 0.0 the sign expression is 0, so size is 28 - 0 = 28 chars to decode.
            val size = 28 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
            val out = arrayOfNulls<Any>(1)
            // The decoded text comes back through out[0], not as a return value.
            decodeChars(key, offset, size, out)
            // The simple name comes first and the decoded suffix is interned before being
            // appended; the error propagates to whoever asked for the ContentLayer.
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        // The cast only restates the type, since the null case has already thrown.
        return ContentLayer(geolocationSource as GeolocationSource)
    }

    // Builds the string at [offset] of [encodedChars] through reflectively resolved helper methods.
    private fun decodeChars(
        key: Char,
        offset: Int,
        size: Int,
        out: Array<Any?>
    ) {
        val unusedRemainder = 2 % 2
        // The cursor is shared with the third helper; nothing in this loop increments
        // indices.index directly, so the loop ends only when that helper advances it.
        val indices = Cursor()
        // One Long slot per decoded char; the first pass fills it, the second narrows it to chars.
        val input = LongArray(size)

        indices.index = 0
        while (indices.index < size) {
            val step = decodeTurn + 33
            decodeState = step % 128
            val parity = step % 2
            val index = indices.index
            // Reads from offset + index, so a wrong offset or size throws
            // ArrayIndexOutOfBoundsException here.
            val encoded = encodedChars[offset + indices.index]

            // First helper: takes the char's code as an int and returns a Long.
            val mixed: Long = try {
                val args = arrayOf<Any?>(encoded.code)
                // The helper is resolved once and then reused from MethodCache under this id;
                // resolution runs only while the entry is empty.
                var method = MethodCache.methods.get(1526814333)
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val type = MethodCache.resolveClass(
                        (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 50,
                        View.getDefaultSize(0, 0) + 867,
                        (TextUtils.getOffsetBefore("", 0) + 30725).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // With count 0 the name is 1 - 0 * 3 = 1 byte long, so decodeName returns
                    // before reading ENCODED_BYTES.
                    decodeName(first.toShort(), second, (second - 1).toByte(), name)
                    // getMethod needs the exact primitive parameter type, and invoke(null, ...)
                    // below only works if the method is public and static.
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    MethodCache.methods.put(1526814333, method)
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception in InvocationTargetException; rethrowing
                // the cause surfaces the original one, and the Elvis keeps reflection errors that
                // have no cause.
                throw e.cause ?: e
            }

            val position = indices.index.toLong()
            val seed = encodedSeed
            // Second helper: combines the first helper's result, the char's position, encodedSeed
            // and the key code, matching the long, long, long, int signature looked up below.
            val decoded: Long = try {
                // The args are filled from last to first, but each slot still matches the
                // parameter order given to getMethod.
                val args = arrayOfNulls<Any>(4)
                args[3] = key.code
                args[2] = seed
                args[1] = position
                args[0] = mixed
                var method = MethodCache.methods.get(790308448)
                if (method == null) {
                    val pidShift = 47 - (Process.myPid() shr 22)
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val type = MethodCache.resolveClass(
                        pidShift,
                        646 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                        TextUtils.getOffsetAfter("", 0).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second = first
                    val name = arrayOfNulls<Any>(1)
                    // Arguments (0, 0, 0) again give a one-byte name.
                    decodeName(first.toShort(), second, second, name)
                    method = type.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    MethodCache.methods.put(790308448, method)
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // index was taken at the top of the iteration, before the third helper moves the
            // cursor, so the value lands in the slot for this char.
            input[index] = decoded

            // Third helper: its return value is ignored; it is called for its effect on the cursor
            // passed in both argument slots.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = indices
                args[0] = indices
                var method = MethodCache.methods.get(-1779552714)
                if (method == null) {
                    val quarterSec = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    method = (MethodCache.resolveClass(
                        55 - (if (quarterSec > 0.0) 1 else if (quarterSec == 0.0) 0 else -1),
                        53 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                        (16897 - Color.blue(0)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods.put(-1779552714, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Second pass: each Long is narrowed to Int and then to Char, which keeps only its low 16
        // bits.
        val output = CharArray(size)
        indices.index = 0
        val step = decodeState + 21
        decodeTurn = step % 128
        val parity = step % 2
        // As in the first loop, indices.index changes only through the helper call below.
        while (indices.index < size) {
            val next = decodeTurn + 105
            decodeState = next % 128
            val nextParity = next % 2
            output[indices.index] = input[indices.index].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = indices
                args[0] = indices
                var method = MethodCache.methods.get(-1779552714)
                if (method == null) {
                    val longPressShift = (ViewConfiguration.getLongPressTimeout() shr 16) + 55
                    val uptimeMillis = SystemClock.uptimeMillis()
                    method = (MethodCache.resolveClass(
                        longPressShift,
                        (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 51,
                        (TextUtils.getTrimmedLength("") + 16897).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods.put(-1779552714, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The caller reads this back as out[0] and casts it to String.
        out[0] = String(output)
    }

    /**
     * Sets the char table and the seed that every decodeChars call reads.
     */
    private fun initEncodedChars() {
        encodedChars = charArrayOf()
        encodedSeed = 2828259437349563036L
    }

    // Rebuilds a helper method name from [ENCODED_BYTES].
    private fun decodeName(count: Short, start: Byte, shift: Byte, out: Array<Any?>) {
        // The first byte written is start * 4 + 97, unless the null-source adjustment below raises
        // it by size.
        var value = start * 4 + 97
        var position = 3 - shift * 4
        // The name length is 1 - count * 3: count 0 gives one byte, and any positive count gives a
        // negative size, which makes ByteArray throw NegativeArraySizeException.
        val size = 1 - count * 3
        val source = ENCODED_BYTES
        val result = ByteArray(size)
        var index = 0
        if (source == null) {
            value += size
        }
        // Each pass writes the current value and stops once size bytes are written; only after
        // that check does it add the next ENCODED_BYTES entry, so a one-byte name never reads the
        // table.
        while (true) {
            val next = index + 1
            result[index] = value.toByte()
            if (next == size) {
                // ISO-8859-1 maps each byte to exactly one char, so the string has exactly size
                // chars.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            position++
            value += source!![position]
            index = next
        }
    }

    /**
     * Fills the byte table that decodeName reads; it runs from the first init block, ahead of the
     * counter declarations.
     */
    private fun initEncodedBytes() {
        ENCODED_BYTES = byteArrayOf()
        ENCODED_KEY = 71
    }
}
