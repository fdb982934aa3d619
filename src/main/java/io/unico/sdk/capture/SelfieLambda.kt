/*
 * Supplies a SelfieComponent as a no-argument function, wrapping the SelfieDependency that
 * ServiceLocator resolves. When nothing is registered it throws NotImplementedError, whose text
 * joins the dependency's simple name with a message that decodeString rebuilds at run time.
 * decodeString passes each entry of the chars table through three helper methods found by
 * reflection and cached in ReflectionCache.methods, and decodeName builds two of their names from
 * the byte table. The init block fills both tables and the seed before any call, and pairs of
 * integer counters steer which of two equivalent code paths each step takes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError

/**
 * Being an object of function type, a caller obtains the component by calling SelfieLambda()
 * directly, and the init block runs once, on first access.
 */
internal object SelfieLambda : () -> SelfieComponent {

    /**
     * Byte table read by decodeName; set once by initBytes, and a null value sends decodeName down
     * its fallback start.
     */
    private var encodedBytes: ByteArray? = null

    /**
     * Character table that decodeString indexes from its offset argument; set by initChars.
     */
    private var chars: CharArray? = null

    /**
     * Only its lowest bit is used, to choose the arguments decodeString passes to decodeName for
     * the first helper's name.
     */
    private var decodeKey: Int = 0

    /**
     * Passed unchanged as the third argument of every mix call, so every character of every
     * decoded string shares this value.
     */
    private var seedValue: Long = 0

    /**
     * decodeSwitch and decodeSwitchNext feed each other across decodeString's two loops; each loop
     * reads one, stores the sum modulo 128 in the other, and branches on its parity.
     */
    private var decodeSwitch: Int = 0

    private var decodeSwitchNext: Int = 0

    /**
     * invokeSwitch is written only by the init block in the shown code, so invoke computes the
     * same branch on every call.
     */
    private var invokeSwitch: Int = 0

    private var invokeSwitchNext: Int = 0

    /**
     * Order matters: both tables and the seed must be in place before the counters are used or any
     * string is decoded.
     */
    init {
        initBytes()
        decodeSwitch = 0
        decodeSwitchNext = 1
        invokeSwitch = 0
        invokeSwitchNext = 1
        initChars()
        // Worked value: invokeSwitchNext is 1 here, so flow is 86, invokeSwitch becomes 86, and
        // since 86 is even the throw below is skipped.
        val flow: Int = invokeSwitchNext + 85
        invokeSwitch = flow % 128
        if (flow % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * Builds a new component on each call rather than caching one.
     */
    override fun invoke(): SelfieComponent {
        // With invokeSwitch at 86 from init, flow is 153, which is odd, so the even branch is
        // skipped and the result of createComponent is returned; invokeSwitchNext is left at 153.
        val flow: Int = invokeSwitch + 67
        invokeSwitchNext = flow % 128
        if (flow % 2 == 0) {
            createComponent()
            throw NullPointerException()
        }
        return createComponent()
    }

    /**
     * Public, so it can be called directly, bypassing the counter check in invoke.
     */
    fun createComponent(): SelfieComponent {
        // A registered dependency yields a component immediately; the cast assumes the locator
        // returns an instance of the requested class.
        val dependency = ServiceLocator.resolve(SelfieDependency::class)
        if (dependency != null) {
            return SelfieComponent(dependency as SelfieDependency)
        }
        // Taken only when no dependency is registered; the name may be null for classes without a
        // simple name.
        val simpleName = SelfieDependency::class.simpleName
        val message = arrayOfNulls<Any>(1)
        // Fills message[0] with the decoded text; decodeString writes only slot 0, so a
        // one-element array suffices.
        decodeString(
            (22139 - TextUtils.indexOf("", "", 0, 0)).toChar(),
            110 - TextUtils.indexOf("", "", 0),
            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 28,
            message
        )
        // intern() returns the pooled copy of the decoded text before it is appended.
        throw NotImplementedError(simpleName + (message[0] as String).intern())
    }

    // Rebuilds a string from the character table through reflectively loaded helper methods.
    private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        // Any failure in a reflective lookup or call lands in the catch below.
        try {
            // The helper methods receive this object itself, so the loop position lives in it
            // rather than in a local.
            val state = DecodeState()
            // One long per output character, filled by the first loop and narrowed to chars by the
            // second.
            val values = LongArray(length)
            state.position = 0
            // Nothing in this loop body except the reflective advance call changes state.position,
            // so the loop ends only if that helper moves it forward.
            while (state.position < length) {
                // Worked value on the first call: decodeSwitchNext is 1, flow is 106, which is
                // even, so the else branch runs and decodeSwitch becomes 106; both branches do the
                // same lookups and calls.
                val flow: Int = decodeSwitchNext + 105
                decodeSwitch = flow % 128
                if (flow % 2 != 0) {
                    val position = state.position
                    val source = chars!![offset + state.position]
                    // Lookups are keyed by fixed integers and shared by both branches, so
                    // whichever branch runs first fills the cache and later characters skip the
                    // class loading.
                    var charMethod = ReflectionCache.methods.get(1526814333)
                    if (charMethod == null) {
                        val helper = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarSize() shr 8) + 51,
                            866 - TextUtils.lastIndexOf("", '0', 0),
                            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 30725).toChar()
                        ) as Class<*>
                        // decodeKey is 191, so flag is 1 and flagLess is 0; decodeName then gets a
                        // count of 0, giving a one-character method name.
                        val flag = (decodeKey and 1).toByte()
                        val flagLess = (flag - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeName(flag.toShort(), flagLess.toInt(), flagLess.toShort(), names)
                        // Invoked below with a null receiver, so the helper must be a public
                        // static method taking a primitive int.
                        charMethod = helper.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(1526814333, charMethod)
                    }
                    // The table character goes in as its integer code, and the helper's Long
                    // result is the input to the mix step.
                    val charValue = (charMethod as Method).invoke(null, source.code) as Long
                    var mixMethod = ReflectionCache.methods.get(790308448)
                    if (mixMethod == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val helper = ReflectionCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 47,
                            646 - elapsedRealtimeNanos.compareTo(0L),
                            Color.green(0).toChar()
                        ) as Class<*>
                        // All-zero arguments also give decodeName a count of 0 and so a
                        // one-character name.
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero.toInt(), zero.toShort(), names)
                        mixMethod = helper.getMethod(
                            names[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(790308448, mixMethod)
                    }
                    // Mix combines the character value, the current position, the shared seed and
                    // the key's code; the result is stored at the position read before any
                    // advance.
                    values[position] = (mixMethod as Method).invoke(
                        null, charValue, state.position.toLong(), seedValue, key.code
                    ) as Long
                    // Called with state as both arguments; the loop depends on it to change
                    // state.position.
                    var advanceMethod = ReflectionCache.methods.get(-1779552714)
                    if (advanceMethod == null) {
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        advanceMethod = (ReflectionCache.loadClass(
                            55 - (ViewConfiguration.getTouchSlop() shr 8),
                            52 - packedPositionForGroup.compareTo(0L),
                            (16898 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } else {
                    val position = state.position
                    val source = chars!![offset + state.position]
                    var charMethod = ReflectionCache.methods.get(1526814333)
                    if (charMethod == null) {
                        val helper = ReflectionCache.loadClass(
                            AndroidCharacter.getMirror('0').code + 3,
                            866 - TextUtils.lastIndexOf("", '0', 0),
                            ((ViewConfiguration.getWindowTouchSlop() shr 8) + 30725).toChar()
                        ) as Class<*>
                        val flag = (decodeKey and 1).toByte()
                        val flagLess = (flag - 1).toByte()
                        val names = arrayOfNulls<Any>(1)
                        decodeName(flag.toShort(), flagLess.toInt(), flagLess.toShort(), names)
                        charMethod = helper.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(1526814333, charMethod)
                    }
                    val charValue = (charMethod as Method).invoke(null, source.code) as Long
                    var mixMethod = ReflectionCache.methods.get(790308448)
                    if (mixMethod == null) {
                        val length2 = PointF.length(0.0f, 0.0f)
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val helper = ReflectionCache.loadClass(
                            (if (length2 > 0.0f) 1 else if (length2 == 0.0f) 0 else -1) + 47,
                            packedPositionForChild.compareTo(0L) + 646,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) - 1).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), zero.toInt(), zero.toShort(), names)
                        mixMethod = helper.getMethod(
                            names[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(790308448, mixMethod)
                    }
                    values[position] = (mixMethod as Method).invoke(
                        null, charValue, state.position.toLong(), seedValue, key.code
                    ) as Long
                    var advanceMethod = ReflectionCache.methods.get(-1779552714)
                    if (advanceMethod == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        advanceMethod = (ReflectionCache.loadClass(
                            55 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                            packedPositionForGroup.compareTo(0L) + 52,
                            (16898 - zoomControlsTimeout.compareTo(0L)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                }
            }
            // Second pass: narrows each stored long to a char through its low 16 bits.
            val result = CharArray(length)
            state.position = 0
            while (state.position < length) {
                // After the first call's first loop decodeSwitch is 106, so flow is 133, which is
                // odd, the throwing branch is skipped, and decodeSwitchNext becomes 133; on a
                // second call flow in the first loop is 238 and here 137, again skipping it.
                val flow: Int = decodeSwitch + 27
                decodeSwitchNext = flow % 128
                if (flow % 2 == 0) {
                    result[state.position] = values[state.position].toInt().toChar()
                    var advanceMethod = ReflectionCache.methods.get(-1779552714)
                    if (advanceMethod == null) {
                        val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        advanceMethod = (ReflectionCache.loadClass(
                            TextUtils.indexOf("", "") + 55,
                            TextUtils.indexOf("", '0', 0, 0) + 53,
                            ((if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1) + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, advanceMethod)
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                    throw NullPointerException()
                }
                result[state.position] = values[state.position].toInt().toChar()
                var advanceMethod = ReflectionCache.methods.get(-1779552714)
                if (advanceMethod == null) {
                    val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    advanceMethod = (ReflectionCache.loadClass(
                        TextUtils.indexOf("", "") + 55,
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 52,
                        (16897 - (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(-1779552714, advanceMethod)
                }
                (advanceMethod as Method).invoke(null, state, state)
            }
            // Only written when both passes finish; on any exception out is left untouched.
            out[0] = String(result)
        } catch (e: Throwable) {
            // Reflective calls wrap a helper's exception in InvocationTargetException, so the
            // cause is rethrown to surface the helper's own error; other errors rethrow as they
            // are.
            throw e.cause ?: e
        }
    }

    /**
     * Called from init after initBytes; resets the character table and the seed passed to every
     * mix call.
     */
    fun initChars() {
        chars = charArrayOf()
        seedValue = 6495219866149300389L
    }

    // Builds a method name from the encoded byte table.
    private fun decodeName(base: Short, count: Int, start: Short, out: Array<Any?>) {
        // Output length is derived from count: count 0 gives 1 byte, count -1 gives 4, while
        // positive counts give a zero or negative size and ByteArray fails on negatives.
        val length = 1 - count * 3
        val source = encodedBytes
        // The first byte read from the table is at start * 4 + 4; with start 0 that is index 4.
        var index = start * 4 + 4
        var value = base * 4 + 97
        val result = ByteArray(length)
        var written = 0
        // When the table is null, the start value is replaced by the output length plus the
        // original index, and reading begins one position later.
        if (source == null) {
            val previous = index
            index++
            value = length + previous
        }
        // Each pass writes the running value and returns once length bytes exist, so a one-byte
        // name never reads the table.
        while (true) {
            result[written] = value.toByte()
            if (++written == length) {
                // Each byte becomes one character with a zero high byte.
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            // Each following byte adds a table delta to the previous value, wrapping through
            // toByte when it is written.
            val step = source!![index]
            index++
            value += step
        }
    }

    /**
     * Called first in init; decodeKey's lowest bit later selects decodeName's arguments for the
     * first helper's name.
     */
    fun initBytes() {
        encodedBytes = byteArrayOf()
        decodeKey = 191
    }

}
