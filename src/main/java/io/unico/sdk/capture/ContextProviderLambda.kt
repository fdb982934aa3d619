/*
 * Supplies a ContextHolder on demand. Invoking the object asks DependencyResolver for a Context
 * and wraps it; if none is resolved, it throws NotImplementedError whose message joins Context's
 * simple name with text from decodeString. decodeString runs sixteen rounds per block over packed
 * ints, using round keys converted from encodedInts by a static method looked up through
 * reflection and kept in ReflectionCache. decodeName builds the names for those lookups from
 * encodedBytes. Counters taken modulo 128 are shared across calls and choose which of two
 * equivalent branches each loop runs.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.functions.Function0

internal object ContextProviderLambda : Function0<ContextHolder> {

    /**
     * decodeName reads this table as successive steps added to a running byte value; null sends
     * decodeName down its other start path.
     */
    private var encodedBytes: ByteArray? = null
    private var byteOffset = 0
    /**
     * When encoded is non-empty, this array must hold at least 18 entries, because decodeString
     * reads round keys 0 to 15 and then indices 16 and 17.
     */
    private var encodedInts: IntArray? = null
    /**
     * tokenIndex and nextTokenIndex drive the branch choice in decodeString, and stateIndex and
     * nextStateIndex drive it in invoke; each update is reduced modulo 128.
     */
    private var tokenIndex = 0
    private var nextTokenIndex = 0
    private var stateIndex = 0
    private var nextStateIndex = 0

    /**
     * Runs once on first access to the object, so both tables are filled before any method can
     * read them; nextStateIndex ends at (0 + 73) % 128 = 73.
     */
    init {
        initEncodedBytes()
        tokenIndex = 0
        nextTokenIndex = 1
        stateIndex = 0
        nextStateIndex = 1
        initEncodedInts()
        nextStateIndex = (stateIndex + 73) % 128
    }

    /**
     * Returns the resolved Context wrapped in a ContextHolder; a null resolution is the only path
     * that decodes text.
     */
    fun createHolder(): ContextHolder {
        val resolved = DependencyResolver.resolve(Context::class)
        if (resolved == null) {
            val simpleName = Context::class.simpleName
            // The sign of the thread time picks the count: a non-negative value gives 1 + 27 = 28,
            // exactly -1 gives 27, and anything below -1 gives 26.
            val millis = SystemClock.currentThreadTimeMillis()
            val message = arrayOfNulls<Any>(1)
            decodeString(
                intArrayOf(),
                (if (millis < -1L) -1 else if (millis == -1L) 0 else 1) + 27,
                message
            )
            // intern returns the pooled instance of the decoded text before it is appended to the
            // class name.
            throw NotImplementedError(simpleName + (message[0] as String).intern())
        }
        return ContextHolder(resolved as Context)
    }

    /**
     * Function0 entry point. With stateIndex 0 on entry, nextStateIndex becomes 35, counter
     * becomes 35 + 109 = 144 and stateIndex becomes 16, and because 144 is even the holder is
     * returned.
     */
    override fun invoke(): ContextHolder {
        nextStateIndex = (stateIndex + 35) % 128
        val holder = createHolder()
        val counter = nextStateIndex + 109
        stateIndex = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return holder
    }

    // Decodes the packed blocks in encoded and stores the first count chars as a string in out[0]
    private fun decodeString(encoded: IntArray, count: Int, out: Array<Any?>) {
        // state carries the two 32-bit halves and the int position of the current block, and is
        // handed to the reflective calls below.
        val state = CipherState()
        val block = CharArray(4)
        // Each int yields two 16-bit chars, so result has room for the whole decoded text.
        val result = CharArray(encoded.size * 2)
        var keys = encodedInts
        if (keys != null) {
            val size = keys.size
            val converted = IntArray(size)
            var i = 0
            while (i < size) {
                // The parity of the counter chooses between two lookups that build the same
                // reflective method; both store it under the same cache id, so whichever runs
                // first serves the other.
                val counter = tokenIndex + 91
                nextTokenIndex = counter % 128
                if (counter % 2 == 0) {
                    val key = keys[i]
                    val value = try {
                        var method = ReflectionCache.cache.get(317792223)
                        if (method == null) {
                            // complexToFloat(0) and convertQuartSecToDecDegrees(0) both give zero,
                            // so the sign comparisons add 0, and indexOf of empty strings gives
                            // char 0.
                            val complex = TypedValue.complexToFloat(0)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = ReflectionCache.loadClass(
                                (if (complex > 0f) 1 else if (complex == 0f) 0 else -1) + 52,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2123,
                                TextUtils.indexOf("", "", 0, 0).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            // Gets the method name from decodeName, then resolves a static method
                            // that takes one int.
                            decodeName(0, 0, 1, name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.cache.put(317792223, method)
                        }
                        (method as Method).invoke(null, key) as Int
                    } catch (e: Throwable) {
                        // Rethrows the cause so callers see the exception raised inside the
                        // invoked method rather than the reflective wrapper; if there is no cause,
                        // the throwable itself is rethrown.
                        throw e.cause ?: e
                    }
                    converted[i] = value
                    continue
                }
                val key = keys[i]
                val value = try {
                    var method = ReflectionCache.cache.get(317792223)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            52 - ExpandableListView.getPackedPositionGroup(0L),
                            2123 - (KeyEvent.getMaxKeyCode() shr 16),
                            (ViewConfiguration.getTouchSlop() shr 8).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.cache.put(317792223, method)
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                converted[i] = value
                i++
            }
            // Only the length of the converted keys is used from here on.
            keys = converted
        }
        val length = keys!!.size
        val roundKeys = IntArray(length)
        // encodedInts is converted a second time into a fresh array, and its first length entries
        // are copied into roundKeys.
        var keyCopy = encodedInts
        if (keyCopy != null) {
            val size = keyCopy.size
            val converted = IntArray(size)
            for (i in 0 until size) {
                val key = keyCopy[i]
                val value = try {
                    var method = ReflectionCache.cache.get(317792223)
                    if (method == null) {
                        val first = 52 - (ViewConfiguration.getTouchSlop() shr 8)
                        val second = 2123 - Color.alpha(0)
                        val pointLength = PointF.length(0f, 0f)
                        val cls = ReflectionCache.loadClass(
                            first, second,
                            (if (pointLength > 0f) 1 else if (pointLength == 0f) 0 else -1).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 1, name)
                        method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.cache.put(317792223, method)
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                converted[i] = value
            }
            keyCopy = converted
        }
        System.arraycopy(keyCopy, 0, roundKeys, 0, length)
        // Nothing in this loop body advances state.index except through the reflective call at the
        // end of each block, which receives state.
        state.index = 0
        while (state.index < encoded.size) {
            // Splits two ints into four chars: shr 16 keeps each high half, and toChar keeps the
            // low 16 bits. For example, 0x00410042 gives 0x0041 and 0x0042.
            block[0] = (encoded[state.index] shr 16).toChar()
            block[1] = encoded[state.index].toChar()
            block[2] = (encoded[state.index + 1] shr 16).toChar()
            block[3] = encoded[state.index + 1].toChar()
            // Chars are unsigned 16-bit values, so the high half shifted left plus the low half
            // rebuilds the original int, for example 0x0041 shl 16 + 0x0042 = 0x00410042.
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // The key schedule is transformed here before the rounds and again after the block is
            // written out.
            CipherState.transformKeys(roundKeys)
            var round = 0
            // In each round, left is XORed with that round's key and passed through roundFunction;
            // the reflective call then combines the mixed value with state to give the new right
            // half, while the old right half becomes left.
            while (round < 16) {
                val counter = tokenIndex + 43
                nextTokenIndex = counter % 128
                if (counter % 2 == 0) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.roundFunction(state.left)
                    val next = try {
                        var method = ReflectionCache.cache.get(2090314269)
                        if (method == null) {
                            val first = 46 - (ViewConfiguration.getScrollBarSize() shr 8)
                            val pointLength = PointF.length(0f, 0f)
                            val cls = ReflectionCache.loadClass(
                                first,
                                (if (pointLength > 0f) 1 else if (pointLength == 0f) 0 else -1) + 1939,
                                (MotionEvent.axisFromString("") + 61821).toChar()
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = cls.getMethod(
                                name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            ReflectionCache.cache.put(2090314269, method)
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                    round += 126
                    continue
                }
                state.left = state.left xor roundKeys[round]
                val mixed = CipherState.roundFunction(state.left)
                val next = try {
                    var method = ReflectionCache.cache.get(2090314269)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            46 - View.MeasureSpec.getSize(0),
                            TextUtils.indexOf("", "") + 1939,
                            ((ViewConfiguration.getFadingEdgeLength() shr 16) + 61820).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        method = cls.getMethod(
                            name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                            Any::class.java, Any::class.java
                        )
                        ReflectionCache.cache.put(2090314269, method)
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = next
                round++
            }

            // Undoes the half swap made by the final round.
            val tmp = state.left
            state.left = state.right
            state.right = tmp

            // Round keys 16 and 17 are XORed into the halves after the sixteen rounds.
            state.right = state.right xor roundKeys[16]
            state.left = state.left xor roundKeys[17]
            // ushr moves each high half down without sign extension before the split back into
            // four chars.
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()
            CipherState.transformKeys(roundKeys)
            // The block's chars start at state.index * 2, so the block at index 2 fills result[4]
            // to result[7].
            result[state.index * 2] = block[0]
            result[state.index * 2 + 1] = block[1]
            result[state.index * 2 + 2] = block[2]
            result[state.index * 2 + 3] = block[3]
            try {
                // A separate cached method, stored under its own id, receives state twice after
                // each block.
                var method = ReflectionCache.cache.get(-354853043)
                if (method == null) {
                    val complex = TypedValue.complexToFloat(0)
                    method = (ReflectionCache.loadClass(
                        61 - (if (complex > 0f) 1 else if (complex == 0f) 0 else -1),
                        (ViewConfiguration.getEdgeSlop() shr 16) + 3289,
                        (View.combineMeasuredStates(0, 0) + 43519).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionCache.cache.put(-354853043, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first count chars become the string, so count must not exceed result's size.
        out[0] = String(result, 0, count)
    }

    private fun initEncodedInts() {
        encodedInts = intArrayOf()
    }

    // Builds a name from encodedBytes and stores it in out[0]
    private fun decodeName(first: Short, second: Short, third: Int, out: Array<Any?>) {
        // The first byte is 118 - 3 * third, the name holds 3 * second + 1 bytes, and reading
        // starts at 4 * first + 4.
        var value = 118 - third * 3
        var position = first * 4 + 4
        val length = second * 3 + 1
        val source = encodedBytes
        val nameBytes = ByteArray(length)
        var written: Int
        // With no table, the start value is offset by the position and the position moves one step
        // ahead.
        if (source == null) {
            val nextPosition = position + 1
            written = 0
            value = position + value
            position = nextPosition
        } else {
            written = 0
        }
        // Writes one byte per pass and returns once length bytes are written, so a length of 1
        // returns before source is read.
        while (true) {
            val next = written + 1
            nameBytes[written] = value.toByte()
            if (next == length) {
                // The String(bytes, hibyte) constructor with hibyte 0 maps each byte to a char
                // with a zero high byte.
                out[0] = java.lang.String(nameBytes, 0).toString()
                return
            }
            val step = source!![position]
            position++
            written = next
            // The running value can leave the byte range; toByte keeps only its low 8 bits when it
            // is stored.
            value += step
        }
    }

    /**
     * Sets the byte table that decodeName reads, and sets byteOffset to 69.
     */
    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        byteOffset = 69
    }
}
