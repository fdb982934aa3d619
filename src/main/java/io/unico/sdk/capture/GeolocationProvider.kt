/*
 * Supplies GeolocationSource instances by building a Geolocation from a FrameSource and an
 * OrientationSource, which it takes from ServiceLocator in that order. The first one missing ends
 * the call with NotImplementedError, whose message is its simple name plus a suffix that
 * decodeChars reads from encodedChars at a given offset and size. decodeChars runs three
 * reflective helpers per char, all cached in MethodCache, and then narrows the results to chars.
 * decodeName supplies the helper method names from keyBytes. The init blocks fill keyBytes,
 * encodedChars and encodedSeed before any lookup fails.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Implementing () -> GeolocationSource lets the object itself be passed as the factory.
 */
internal object GeolocationProvider : () -> GeolocationSource {

    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0

    init {
        initKey()
    }

    /**
     * Counters set only as (x + constant) % 128 from non-negative starts, so each stays in 0..127.
     */
    private var decodeState = 0
    private var decodeTurn = 1
    private var callState = 0
    private var callTurn = 1

    private var encodedSeed: Long = 0L
    /**
     * decodeChars reads size chars from offset, so offset + size must stay within this array.
     */
    private var encodedChars: CharArray = charArrayOf()

    init {
        initEncoded()
        val step = callState + 77
        callTurn = step % 128
        val parity = step % 2
    }

    /**
     * Builds the source through createSource, deriving callState from callTurn before the build
     * and callTurn from callState after it.
     */
    override fun invoke(): GeolocationSource {
        val unusedRemainder = 2 % 2
        val step = callTurn + 71
        callState = step % 128
        if (step % 2 != 0) {
            createSource()
            throw NullPointerException()
        }
        val source = createSource()
        val next = callState + 103
        callTurn = next % 128
        val parity = next % 2
        return source
    }

    /**
     * Each call repeats both lookups; the second one runs only if a FrameSource was found.
     */
    fun createSource(): GeolocationSource {
        val frameSource = ServiceLocator.getService(FrameSource::class)
        if (frameSource == null) {
            val simpleName = FrameSource::class.simpleName
            val key = (AndroidCharacter.getMirror('0').code + 23745).toChar()
            val minVolume = AudioTrack.getMinVolume()
            // For a minimum volume of 0.0 the sign term is 0, so the offset is 118.
            val offset = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 118
            val size = 27 - ExpandableListView.getPackedPositionChild(0L)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, offset, size, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val orientationSource = ServiceLocator.getService(OrientationSource::class)
        if (orientationSource == null) {
            val simpleName = OrientationSource::class.simpleName
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            val key = (23793 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)).toChar()
            // MeasureSpec.getSize(0) takes the size bits of a zero spec, which are 0, so this
            // offset is also 118.
            val offset = View.MeasureSpec.getSize(0) + 118
            val size = 28 - TextUtils.getOffsetAfter("", 0)
            val out = arrayOfNulls<Any>(1)
            decodeChars(key, offset, size, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        // The casts only restate the types, since each null case has already thrown; the order
        // matches Geolocation's constructor.
        return Geolocation(frameSource as FrameSource, orientationSource as OrientationSource)
    }

    // Builds the string at [offset] of [encodedChars] through reflectively resolved helper methods.
    private fun decodeChars(
        key: Char,
        offset: Int,
        size: Int,
        out: Array<Any?>
    ) {
        val unusedRemainder = 2 % 2
        // The third helper receives this cursor in both slots and is the only thing that advances
        // indices.index, so both loops depend on it to end.
        val indices = Cursor()
        val input = LongArray(size)

        indices.index = 0
        val step = decodeState + 75
        decodeTurn = step % 128
        val parity = step % 2
        while (indices.index < size) {
            val index = indices.index
            val encoded = encodedChars[offset + indices.index]

            // First helper: takes the char code as an int and returns a Long.
            val mixed: Long = try {
                val args = arrayOf<Any?>(encoded.code)
                var method = MethodCache.methods.get(1526814333)
                if (method == null) {
                    val lastIndexShift = TextUtils.lastIndexOf("", '0', 0) + 52
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val type = MethodCache.resolveClass(
                        lastIndexShift,
                        868 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                        (30725 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // Arguments (0, -1, 0) give a name of 0 * 3 + 1 = 1 byte, so decodeName
                    // returns before reading keyBytes.
                    decodeName(first.toInt(), second.toInt(), (second + 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    MethodCache.methods.put(1526814333, method)
                }
                (method as Method).invoke(null, *args) as Long
            } catch (e: Throwable) {
                // Rethrows the helper's own exception instead of the reflection wrapper, or the
                // error itself when it has no cause.
                throw e.cause ?: e
            }

            val position = indices.index.toLong()
            val seed = encodedSeed
            // Second helper: combines the first result, the char position, encodedSeed and the key
            // code, in the long, long, long, int order that getMethod below expects.
            val decoded: Long = try {
                val args = arrayOfNulls<Any>(4)
                args[3] = key.code
                args[2] = seed
                args[1] = position
                args[0] = mixed
                var method = MethodCache.methods.get(790308448)
                if (method == null) {
                    val type = MethodCache.resolveClass(
                        (ViewConfiguration.getKeyRepeatDelay() shr 16) + 47,
                        View.combineMeasuredStates(0, 0) + 645,
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    // Arguments (0, -1, 1) also give a one-byte name; only that byte's value
                    // changes with shift.
                    decodeName(first.toInt(), second.toInt(), (-second).toByte().toInt(), name)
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
            // index was read at the top of the iteration, before the cursor moves, so the value
            // lands in this char's slot.
            input[index] = decoded

            // Third helper: called only to move the cursor; its return value is ignored.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = indices
                args[0] = indices
                var method = MethodCache.methods.get(-1779552714)
                if (method == null) {
                    method = (MethodCache.resolveClass(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 55,
                        52 - View.getDefaultSize(0, 0),
                        (16897 - TextUtils.indexOf("", "", 0, 0)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods.put(-1779552714, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Second pass: each Long is narrowed to Int and then to Char, keeping only its low 16
        // bits.
        val output = CharArray(size)
        indices.index = 0
        while (indices.index < size) {
            val next = decodeState + 23
            decodeTurn = next % 128
            if (next % 2 == 0) {
                output[indices.index] = input[indices.index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = indices
                    args[0] = indices
                    var method = MethodCache.methods.get(-1779552714)
                    if (method == null) {
                        val indexShift = TextUtils.indexOf("", '0', 0, 0) + 56
                        val packedType = ExpandableListView.getPackedPositionType(0L) + 52
                        val minVolume = AudioTrack.getMinVolume()
                        method = (MethodCache.resolveClass(
                            indexShift,
                            packedType,
                            (16897 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        MethodCache.methods.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                throw NullPointerException()
            }
            // Converts the current slot, then lets the helper move the cursor to the next one.
            output[indices.index] = input[indices.index].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = indices
                args[0] = indices
                var method = MethodCache.methods.get(-1779552714)
                if (method == null) {
                    method = (MethodCache.resolveClass(
                        55 - View.combineMeasuredStates(0, 0),
                        KeyEvent.getDeadChar(0, 0) + 52,
                        (TextUtils.indexOf("", "") + 16897).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods.put(-1779552714, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The result goes out through out[0], which the caller casts to String.
        out[0] = String(output)
    }

    /**
     * Sets the char table and seed that every decodeChars call reads.
     */
    private fun initEncoded() {
        encodedChars = charArrayOf()
        encodedSeed = 3189609901592932091L
    }

    // Rebuilds a helper method name from [keyBytes].
    private fun decodeName(count: Int, start: Int, shift: Int, out: Array<Any?>) {
        // position starts at start + 4 and is incremented before any table read, so the first
        // table entry used is at start + 5.
        var position = start + 4
        var value = 101 - shift * 4
        val source = keyBytes
        // The name is count * 3 + 1 bytes long, so count 0 gives one byte, and count -1 or lower
        // gives a negative size, which makes ByteArray throw NegativeArraySizeException.
        val last = count * 3
        val result = ByteArray(last + 1)
        var index = 0
        // Without a table, the first byte becomes position + last instead of 101 - shift * 4.
        if (source == null) {
            value = position + last
        }
        // Each pass writes one byte and returns once index reaches last; keyBytes is read only
        // after that check, so a one-byte name never touches it.
        while (true) {
            position++
            result[index] = value.toByte()
            if (index == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val delta = source!![position]
            index++
            value += delta
        }
    }

    /**
     * Fills keyBytes; it runs from the first init block, before the counters are initialized.
     */
    private fun initKey() {
        keyBytes = byteArrayOf()
        keySeed = 212
    }
}
