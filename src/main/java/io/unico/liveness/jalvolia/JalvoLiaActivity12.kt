/*
 * Returns the FlatListPosition registered in ServiceLocator, and throws NotImplementedError naming
 * that type when none is registered. invoke delegates to getPositionOrNull, and only the failure
 * path calls decodeString to build the message suffix. decodeString turns a slice of keyChars into
 * text through methods it loads by reflection and caches in ReflectionCache.methods, and
 * decodeName supplies the method names from encodedBytes. invoke, getPositionOrNull and
 * decodeString update four counters modulo 128, and the parity of those sums picks a branch. The
 * init block must run initEncodedBytes and initKeyTables before any decoding, because decodeName
 * reads encodedBytes and decodeString reads keyChars and keyLong.
 */
package io.unico.liveness.jalvolia

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.unico.sdk.capture.FlatListPosition
import io.unico.sdk.capture.PermissionState
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.ServiceLocator
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * A Kotlin object of arity 0 that implements Function0, so it can be passed wherever a () ->
 * FlatListPosition is expected; every caller shares the counter fields below.
 */
private object JalvoLiaActivity12 : Lambda<FlatListPosition>(0), Function0<FlatListPosition> {

    private var xorKey: Int = 0
    /**
     * Source characters for decodeString, which reads them by offsets derived from its start
     * argument; filled by initKeyTables.
     */
    private var keyChars: CharArray = CharArray(0)
    /**
     * Passed unchanged as the third argument to the mix method for every character decodeString
     * produces.
     */
    private var keyLong: Long = 0

    /**
     * Read by decodeName, which subtracts one entry per step after the first byte.
     */
    private var encodedBytes: ByteArray? = null
    /**
     * stateSlot and stateSeed are recomputed from each other as (other + constant) % 128, which
     * keeps them in 0..127 for non-negative inputs.
     */
    private var stateSlot = 0
    private var stateSeed = 1
    /**
     * stateNext is recomputed from stateIndex in decodeString, and the parity of that sum chooses
     * the loop branch.
     */
    private var stateIndex = 0
    private var stateNext = 1

    init {
        initEncodedBytes()
        stateIndex = 0
        stateNext = 1
        stateSlot = 0
        stateSeed = 1
        initKeyTables()
        // Because stateSeed was just reset to 1, sum is 106, so stateSlot becomes 106 and the even
        // sum skips the odd branch during construction.
        var sum = stateSeed + 105
        stateSlot = sum % 128
        if (sum % 2 != 0) {
            var finalPosition = 39 / 0
        }
    }

    /**
     * Looks up the registered [FlatListPosition] in [ServiceLocator];
     * throws [NotImplementedError] when none is registered.
     */
    fun getPositionOrNull(): FlatListPosition {
        val parity = 2 % 2
        // The parity of stateSeed + 63 chooses the path. An odd offset resolves, discards the
        // result and throws NullPointerException. Example: after invoke has set stateSeed to 15,
        // offset is 78, which is even, so the normal lookup runs.
        var offset = stateSeed + 63
        stateSlot = offset % 128
        if (offset % 2 != 0) {
            ServiceLocator.resolve(FlatListPosition::class)
            throw NullPointerException()
        }
        // A non-null result is cast and returned. A null result falls through to the error path
        // below.
        val result = ServiceLocator.resolve(FlatListPosition::class)
        if (result != null) {
            val cached = result as FlatListPosition
            // stateSlot is advanced again on the success path. With stateSeed 15 it becomes 92.
            val next = stateSeed + 77
            stateSlot = next % 128
            val nextParity = next % 2
            return cached
        }
        // The error message is the class's simple name followed by the decoded suffix.
        val simpleName = FlatListPosition::class.simpleName
        val minVolume = AudioTrack.getMinVolume()
        // The seed is 15710 plus the sign of AudioTrack.getMinVolume(): 1, 0 or -1.
        val seed = ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 15710).toChar()
        val start = 96 - MotionEvent.axisFromString("")
        // MeasureSpec.getMode(0) is 0, so length is 28.
        val length = 28 - View.MeasureSpec.getMode(0)
        val decoded = arrayOfNulls<Any>(1)
        decodeString(seed, start, length, decoded)
        // The suffix is interned before concatenation.
        throw NotImplementedError(simpleName + (decoded[0] as String).intern())
    }

    /**
     * stateSeed is derived from stateSlot before delegating. Trace from a fresh object: stateSlot
     * 106 + 37 = 143 gives stateSeed 15. getPositionOrNull then leaves stateSlot at 92. Here
     * newSum is 15 + 81 = 96, which is even, so pos is returned.
     */
    override operator fun invoke(): FlatListPosition {
        val parity = 2 % 2
        var sum = stateSlot + 37
        stateSeed = sum % 128
        val sumParity = sum % 2
        var pos = getPositionOrNull()
        var newSum = stateSeed + 81
        stateSlot = newSum % 128
        if (newSum % 2 != 0) {
            throw NullPointerException()
        }
        return pos
    }

    /**
     * Decodes [length] characters of [keyChars] beginning at [start] through
     * reflectively loaded helpers and stores the resulting string in result[0].
     */
    private fun decodeString(seed: Char, start: Int, length: Int, result: Array<Any?>) {
        // The try block lets the catch below unwrap exceptions thrown inside reflectively invoked
        // methods.
        try {
            val parity = 2 % 2
            // PermissionState serves as a mutable index holder. The loops never increment
            // state.index directly and rely on the advance method, invoked with state as both
            // arguments, to move it forward.
            val state = PermissionState()
            val values = LongArray(length)
            state.index = 0
            while (state.index < length) {
                // Both branches run the same three steps: transform a key char, mix it into
                // values[position], then advance. They differ in how the keyChars index is formed,
                // start % state.index versus start + state.index. With stateIndex at 0, as init
                // leaves it, the sum is 31, which is odd, so the second branch runs.
                val sum = stateIndex + 31
                stateNext = sum % 128
                if (sum % 2 == 0) {
                    val position = state.index
                    val keyChar = keyChars[start % state.index]
                    // Each method is loaded once, on a cache miss, and stored under a fixed
                    // integer key. Later iterations and later calls reuse the cached Method.
                    var transform: Any? = ReflectionCache.methods.get(1526814333)
                    if (transform == null) {
                        val type = ReflectionCache.loadClass(
                            51 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            KeyEvent.getModifierMetaStateMask().toByte() + 868,
                            (30724 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        // The transform method takes the character code as an int and returns a
                        // Long.
                        transform = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(1526814333, transform)
                    }
                    val transformed = (transform as Method).invoke(null, keyChar.code) as Long
                    val step = state.index.toLong()
                    val key = keyLong
                    var mix: Any? = ReflectionCache.methods.get(790308448)
                    if (mix == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 47,
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 645,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        mix = type.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(790308448, mix)
                    }
                    // mix combines the transformed char, its position, keyLong and the seed's code
                    // into the value stored for that position.
                    values[position] = (mix as Method).invoke(null, transformed, step, key, seed.code) as Long
                    var advance: Any? = ReflectionCache.methods.get(-1779552714)
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            54 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L),
                            TextUtils.indexOf("", '0', 0, 0) + 53,
                            ((ViewConfiguration.getTouchSlop() shr 8) + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } else {
                    val position = state.index
                    // The odd branch reads the character at start plus the current index.
                    val keyChar = keyChars[start + state.index]
                    var transform: Any? = ReflectionCache.methods.get(1526814333)
                    if (transform == null) {
                        val type = ReflectionCache.loadClass(
                            (ViewConfiguration.getKeyRepeatDelay() shr 16) + 51,
                            (ViewConfiguration.getTouchSlop() shr 8) + 867,
                            ((KeyEvent.getMaxKeyCode() shr 16) + 30725).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        transform = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(1526814333, transform)
                    }
                    val transformed = (transform as Method).invoke(null, keyChar.code) as Long
                    val step = state.index.toLong()
                    val key = keyLong
                    var mix: Any? = ReflectionCache.methods.get(790308448)
                    if (mix == null) {
                        val type = ReflectionCache.loadClass(
                            47 - TextUtils.getOffsetBefore("", 0),
                            TextUtils.indexOf("", "") + 645,
                            (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        mix = type.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(790308448, mix)
                    }
                    // Same combination as the even branch, so the branch choice affects only which
                    // key char is read.
                    values[position] = (mix as Method).invoke(null, transformed, step, key, seed.code) as Long
                    var advance: Any? = ReflectionCache.methods.get(-1779552714)
                    if (advance == null) {
                        advance = (ReflectionCache.loadClass(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 55,
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 52,
                            (TextUtils.getOffsetAfter("", 0) + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                }
            }
            // The second pass narrows each long to Int and then to Char, keeping the low 16 bits
            // as the output character.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                chars[state.index] = values[state.index].toInt().toChar()
                var advance: Any? = ReflectionCache.methods.get(-1779552714)
                if (advance == null) {
                    advance = (ReflectionCache.loadClass(
                        TextUtils.getTrimmedLength("") + 55,
                        SystemClock.uptimeMillis().compareTo(0L) + 51,
                        (SystemClock.elapsedRealtimeNanos().compareTo(0L) + 16896).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(-1779552714, advance)
                }
                (advance as Method).invoke(null, state, state)
            }
            val text = String(chars)
            // stateNext is updated once more after decoding, from the same stateIndex base.
            val sum = stateIndex + 69
            stateNext = sum % 128
            val sumParity = sum % 2
            result[0] = text
        } catch (e: Throwable) {
            // Reflective failures surface as their underlying cause.
            throw e.cause ?: e
        }
    }

    private fun initKeyTables() {
        keyChars = CharArray(0)
        // This key stays fixed for every decodeString call.
        keyLong = 1892687419201430590L
    }

    /** Builds a name from [encodedBytes] and stores it in result[0]. */
    private fun decodeName(first: Short, second: Short, third: Int, result: Array<Any?>) {
        // A first of 0 gives length 1, so the loop stores the single starting value and returns
        // before reading source.
        val length = 1 - first * 4
        val source = encodedBytes
        // third chooses the starting value in steps of 4. Callers pass 0 for the transform name
        // and 1 for the mix name.
        var value = 101 - third * 4
        // cursor starts at 3 - 2 * second and is incremented before each read, so the first entry
        // read is at index cursor + 1.
        var cursor = 3 - second * 2
        val bytes = ByteArray(length)
        var index: Int
        if (source == null) {
            // With no source bytes, the starting value is lowered by length.
            value += -length
            index = 0
        } else {
            index = 0
        }
        while (true) {
            val next = index + 1
            // Only the low 8 bits of value are kept in each byte.
            bytes[index] = value.toByte()
            if (next == length) {
                // Same as String(bytes, 0): each byte becomes a char with a zero high byte.
                result[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            cursor++
            value += -source!![cursor]
            index = next
        }
    }

    /**
     * Must run before anything calls decodeName, which reads encodedBytes.
     */
    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        xorKey = 211
    }
}
