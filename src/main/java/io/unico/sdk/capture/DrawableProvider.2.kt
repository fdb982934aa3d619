/*
 * Supplies FrameSource instances by building a DefaultFrameSource from three services that it
 * takes from ServiceLocator in order: PictureSource, ExposureSource, then InsetsSource. The first
 * one missing ends the call with NotImplementedError, whose message is that type's simple name
 * plus a suffix produced by decodeString for a key. decodeString runs each input char through two
 * reflective helpers cached in MethodCache, folds in keyMask, and narrows the results to chars.
 * decodeName supplies the helper method names from keyBytes. The init blocks set keyBytes and
 * keyMask before any of this can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Implementing () -> FrameSource lets the object itself be passed as the factory.
 */
internal object DrawableProvider : () -> FrameSource {

    /**
     * Table that decodeName steps through for helper names longer than one byte.
     */
    private var keyBytes: ByteArray? = null
    private var keySeed: Int = 0

    init {
        initKey()
    }

    /**
     * Counters set only as (x + constant) % 128 from non-negative starts, so each stays in 0..127;
     * decodeState picks the mixing branch inside decodeString.
     */
    private var decodeState = 0
    private var decodeTurn = 1
    private var callState = 0
    private var callTurn = 1

    /**
     * Combined with a fixed constant in both mixing branches of decodeString; because it is set
     * once in initMask, the mask term is the same for every char.
     */
    private var keyMask: Long = 0L

    init {
        initMask()
        val step = callTurn + 59
        callState = step % 128
        val parity = step % 2
    }

    /**
     * callState is derived from callTurn before the build and callTurn from callState after; the
     * returned value is whatever createFrameSource built.
     */
    override fun invoke(): FrameSource {
        val unusedRemainder = 2 % 2
        val step = callTurn + 1
        callState = step % 128
        val parity = step % 2
        val frameSource = createFrameSource()
        val next = callState + 31
        callTurn = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return frameSource
    }

    fun createFrameSource(): FrameSource {
        // Reading DefaultFrameSource.Companion reads a static field, which makes the JVM
        // initialize DefaultFrameSource before the services are looked up.
        DefaultFrameSource.Companion
        // Each service is checked right after its lookup, so the error names the first missing
        // service and the later lookups never run.
        val outputListener = ServiceLocator.getService(PictureSource::class)
        if (outputListener == null) {
            val simpleName = PictureSource::class.simpleName
            // combineMeasuredStates(0, 0) is the bitwise OR of two zeros, so the key is 26431.
            val key = View.combineMeasuredStates(0, 0) + 26431
            val out = arrayOfNulls<Any>(1)
            decodeString("", key, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val recorderService = ServiceLocator.getService(ExposureSource::class)
        if (recorderService == null) {
            val simpleName = ExposureSource::class.simpleName
            // Thread priorities run from -20 to 19, so adding 20 gives 0..39 and shifting right by
            // 6 gives 0, leaving the key at 26431.
            val key = 26431 - ((Process.getThreadPriority(0) + 20) shr 6)
            val out = arrayOfNulls<Any>(1)
            decodeString("", key, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val clock = ServiceLocator.getService(InsetsSource::class)
        if (clock == null) {
            val simpleName = InsetsSource::class.simpleName
            val minVolume = AudioTrack.getMinVolume()
            // For a minimum volume of 0.0 the sign term is 0 and the key is again 26431.
            val key = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 26431
            val out = arrayOfNulls<Any>(1)
            decodeString("", key, out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        // The casts only restate the types, since each null case has already thrown; the argument
        // order must match DefaultFrameSource's constructor.
        return DefaultFrameSource(outputListener as PictureSource, recorderService as ExposureSource, clock as InsetsSource)
    }

    // Decodes [source] with [sourceKey] through reflectively resolved helper methods.
    private fun decodeString(source: String?, sourceKey: Int, dst: Array<Any?>) {
        val unusedRemainder = 2 % 2
        // Works on a local copy of decodeTurn; only decodeState is written back from it.
        var turn = decodeTurn
        val step = turn + 93
        decodeState = step % 128
        val parity = step % 2
        val input: CharArray?
        if (source != null) {
            turn += 91
            decodeState = turn % 128
            if (turn % 2 != 0) {
                input = source.toCharArray()
                val failing = 73 / 0
            } else {
                input = source.toCharArray()
            }
        } else {
            // A null source leaves input null, so input!! below throws NullPointerException.
            input = null
        }

        // The cursor carries sourceKey to both helpers, which receive it in both object slots; the
        // loops below rely on the second helper to advance indices.index.
        val indices = MemoryCursor()
        indices.offset = sourceKey
        val length = input!!.size
        val output = LongArray(length)

        indices.index = 0
        while (indices.index < input.size) {
            val next = decodeState + 21
            decodeTurn = next % 128
            // The parity of decodeState + 21 chooses how the first helper's result is combined
            // with the mask: the even branch ANDs it, the odd branch XORs it. Both branches use
            // the same two helpers and cache ids.
            if (next % 2 == 0) {
                val cursor = indices.index
                val char = input[indices.index]
                // First helper: takes the char code plus the cursor twice and returns a Long.
                val mixed: Long = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = indices
                    args[1] = indices
                    args[0] = char.code
                    // The method is resolved and stored under this id only while the cache entry
                    // is empty; later calls reuse it.
                    var method = MethodCache.methods.get(-1189392097)
                    if (method == null) {
                        val modeShift = 27 - View.MeasureSpec.getMode(0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val type = MethodCache.resolveClass(
                            modeShift,
                            2634 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        // Arguments (0, 0, 0) give a one-byte name, so decodeName returns before
                        // reading keyBytes.
                        decodeName(first, second.toInt(), second.toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        MethodCache.methods.put(-1189392097, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Rethrows the helper's own exception instead of the reflection wrapper, or
                    // the reflection error itself when it has no cause.
                    throw e.cause ?: e
                }
                // cursor was captured before the helpers ran, so the value goes into this char's
                // slot even after the cursor moves.
                output[cursor] = mixed and (keyMask and -0x4ee68405edf88e56L)
                // Second helper: its return value is ignored; the call is made for its effect on
                // the cursor.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = indices
                    args[0] = indices
                    var method = MethodCache.methods.get(-731638236)
                    if (method == null) {
                        val type = MethodCache.resolveClass(
                            46 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            2716 - ExpandableListView.getPackedPositionGroup(0L),
                            (((Process.getThreadPriority(0) + 20) shr 6) + 45117).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // Arguments (0, 1, 0) also give a one-byte name; start only changes that
                        // byte's value.
                        decodeName(first, second.toInt(), (second - 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            } else {
                val cursor = indices.index
                val char = input[indices.index]
                val mixed: Long = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = indices
                    args[1] = indices
                    args[0] = char.code
                    var method = MethodCache.methods.get(-1189392097)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val nanosShift = 28 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1)
                        val alphaShift = 2633 - Color.alpha(0)
                        val elapsedCpuTime = Process.getElapsedCpuTime()
                        val type = MethodCache.resolveClass(
                            nanosShift,
                            alphaShift,
                            ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toInt(), second.toInt(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        MethodCache.methods.put(-1189392097, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The XOR variant of the same step; its mask term (keyMask xor constant) is fixed
                // for every char.
                output[cursor] = mixed xor (keyMask xor -0x4ee68405edf88e56L)
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = indices
                    args[0] = indices
                    var method = MethodCache.methods.get(-731638236)
                    if (method == null) {
                        val metaShift = KeyEvent.normalizeMetaState(0) + 46
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val type = MethodCache.resolveClass(
                            metaShift,
                            2716 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1),
                            (45118 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first, second.toInt(), (second - 1).toByte().toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        MethodCache.methods.put(-731638236, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Second pass: each Long is cut to Int and then to Char, keeping only its low 16 bits.
        val chars = CharArray(length)
        indices.index = 0
        val afterStep = decodeState + 85
        decodeTurn = afterStep % 128
        val afterParity = afterStep % 2
        // Same termination rule as the first loop: only the helper call advances indices.index.
        while (indices.index < input.size) {
            chars[indices.index] = output[indices.index].toInt().toChar()
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = indices
                args[0] = indices
                var method = MethodCache.methods.get(-731638236)
                if (method == null) {
                    val maskShift = 45 - KeyEvent.getModifierMetaStateMask().toByte()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val type = MethodCache.resolveClass(
                        maskShift,
                        2717 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
                        (45117 - Color.blue(0)).toChar()
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(first, second.toInt(), (second - 1).toByte().toInt(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    MethodCache.methods.put(-731638236, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // The result goes out through dst[0], which the caller casts to String.
        dst[0] = String(chars)
    }

    /**
     * Sets the mask that both branches of decodeString read.
     */
    private fun initMask() {
        keyMask = -7616682882553785417L
    }

    // Rebuilds a helper method name from [keyBytes].
    private fun decodeName(count: Byte, start: Int, shift: Int, out: Array<Any?>) {
        val source = keyBytes
        // The name is 1 - 3 * count bytes long and ends at index last = -3 * count, so count must
        // be 0 or negative; a positive count makes ByteArray throw NegativeArraySizeException.
        val tripled = count * 3
        var value = start + 67
        var position = 3 - shift * 4
        val result = ByteArray(1 - tripled)
        val last = 0 - tripled
        // Starting at -1 lets the pre-increment write the first byte at index 0.
        var index = -1
        // A null table shifts the first byte by last, which is 0 when count is 0.
        if (source == null) {
            value += last
        }
        // Each pass writes one byte and returns once index reaches last; keyBytes is read only
        // after that check, so a one-byte name never touches it.
        while (true) {
            index++
            result[index] = value.toByte()
            if (index == last) {
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            position++
            value += source!![position]
        }
    }

    /**
     * Fills keyBytes; it runs from the first init block, before the counters are initialized.
     */
    private fun initKey() {
        keyBytes = byteArrayOf()
        keySeed = 19
    }
}
