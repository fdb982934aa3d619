/*
 * CaptureCommand holds three optional strings that Gson fills from the JSON keys "type",
 * "orientation" and "action", exposes them read-only, and compares and hashes instances by all
 * three. Its toString joins the values with labels produced at runtime by decodeString.
 * decodeString unmasks a key schedule through reflectively invoked methods, then runs 16 rounds
 * over each pair of ints, followed by a final swap and two extra key words. Each reflective Method
 * is looked up once under a fixed integer id and kept in ReflectionRegistry.methodCache, and
 * unwrapping rethrows the cause of an invocation failure.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class CaptureCommand {
    /**
     * The fields have no setters, so Gson assigns them by reflection, and a key missing from the
     * JSON leaves its field null.
     */
    @SerializedName("type")
    private var typeValue: String? = null

    @SerializedName("orientation")
    private var orientationValue: String? = null

    @SerializedName("action")
    private var actionValue: String? = null

    val type: String? get() = typeValue
    val action: String? get() = actionValue
    val orientation: String? get() = orientationValue

    /**
     * Two commands are equal when all three fields match by Kotlin ==, so two nulls count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CaptureCommand) return false
        if (typeValue != other.typeValue) return false
        if (actionValue != other.actionValue) return false
        if (orientationValue != other.orientationValue) return false
        return true
    }

    /**
     * This uses the usual multiply-by-31 fold, with null counting as 0, so equal commands always
     * hash alike. For example, when only typeValue is set and its hash is h, the result is h * 31
     * * 31.
     */
    override fun hashCode(): Int {
        var result = typeValue?.hashCode() ?: 0
        result = 31 * result + (actionValue?.hashCode() ?: 0)
        result = 31 * result + (orientationValue?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val prefix = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), AndroidCharacter.getMirror('0').code - 20, prefix)
        val typeText = typeValue
        val actionLabel = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), ImageFormat.getBitsPerPixel(0) + 10, actionLabel)
        val actionText = actionValue
        // Thread CPU time is never negative, so the sign expression below yields 1 and the
        // requested orientation label length is 14.
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        val orientationLabel = arrayOfNulls<Any>(1)
        decodeString(
            intArrayOf(),
            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 13,
            orientationLabel
        )
        // The labels are interned and joined with the raw field values, so a null field appears as
        // "null". The text ends with ")".
        return (prefix[0] as String).intern() + typeText + (actionLabel[0] as String).intern() + actionText +
            (orientationLabel[0] as String).intern() + orientationValue + ")"
    }

    companion object {
        /**
         * decodeName reads byte steps from this table and adds each step to a running value to
         * form the successive bytes of a method name.
         */
        private val nameTable: ByteArray? = byteArrayOf()
        /**
         * Masked key words. decodeString passes each one through unmaskKeyPart before use.
         */
        private val keySchedule = intArrayOf()

        // Rethrows the cause of a failed reflective call, or the failure itself when it has none.
        private inline fun <T> unwrapping(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                // Method.invoke wraps the callee's exception, so the cause is rethrown to surface
                // the callee's own error, and e itself is rethrown when there is no cause.
                throw e.cause ?: e
            }

        // Builds a method name from the name table.
        private fun decodeName(
            offsetSeed: Short,
            valueSeed: Int,
            lengthSeed: Short,
            out: Array<Any?>,
        ) {
            // The buffer size is 1 - 4 * lengthSeed, so a lengthSeed of 0 gives one byte and
            // negative seeds give longer names. The table position starts at 3 - 3 * offsetSeed
            // and advances by one before each read.
            var position = 3 - offsetSeed * 3
            val lengthTimesFour = lengthSeed * 4
            val table = nameTable
            var value = valueSeed * 3 + 115
            val buffer = ByteArray(1 - lengthTimesFour)
            val last = 0 - lengthTimesFour
            var index = 0
            if (table == null) value += position

            while (true) {
                buffer[index] = value.toByte()
                val next = index + 1
                // The loop stops right after writing the byte at index last, which is the final
                // slot of the buffer, so the table is read once per byte after the first.
                if (index == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                    return
                }
                position++
                val step = table!![position]
                index = next
                value += step
            }
        }

        /**
         * This invokes a static method that takes one int on the class that ReflectionRegistry
         * resolves from the three class arguments. The method is looked up only when the cache has
         * no entry for its id, and the boxed result is cast to Int.
         */
        private fun unmaskKeyPart(value: Int, classId: Int, classOffset: Int, classKey: Char): Int = unwrapping {
            var method: Any? = ReflectionRegistry.methodCache.get(317792223)
            if (method == null) {
                val type = ReflectionRegistry.loadClass(classId, classOffset, classKey) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 0, 0, name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionRegistry.methodCache.put(317792223, method)
            }
            (method as Method).invoke(null, value) as Int
        }

        private fun applyRound(state: CipherState, mixed: Int): Int = unwrapping {
            var method: Any? = ReflectionRegistry.methodCache.get(2090314269)
            if (method == null) {
                // Time since boot is positive on a running device, so this sign term adds 1 to the
                // class id.
                val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                val scrollFriction = ViewConfiguration.getScrollFriction()
                val type = ReflectionRegistry.loadClass(
                    (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 45,
                    (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 1938,
                    (61820 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                ) as Class<*>
                val name = arrayOfNulls<Any>(1)
                decodeName(0, 1, 0, name)
                method = type.getMethod(
                    name[0] as String,
                    Any::class.java,
                    Int::class.javaPrimitiveType,
                    Any::class.java,
                    Any::class.java
                )
                ReflectionRegistry.methodCache.put(2090314269, method)
            }
            (method as Method).invoke(null, state, mixed, state, state) as Int
        }

        // Moves the state on to the next encoded block.
        private fun advanceBlock(state: CipherState) {
            unwrapping {
                var method: Any? = ReflectionRegistry.methodCache.get(-354853043)
                if (method == null) {
                    // The shift terms reduce to 0 for platform values below 256 or 65536, which
                    // leaves the constants.
                    method = (ReflectionRegistry.loadClass(
                        61 - (ViewConfiguration.getTouchSlop() shr 8),
                        3289 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        ((KeyEvent.getMaxKeyCode() shr 16) + 43519).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionRegistry.methodCache.put(-354853043, method)
                }
                (method as Method).invoke(null, state, state)
            }
        }

        private fun decodeString(
            encoded: IntArray,
            length: Int,
            out: Array<Any?>,
        ) {
            val state = CipherState()
            val block = CharArray(4)
            // Each block reads two ints and writes four chars at index * 2, so the index must
            // advance by 2 per block for the output to line up with this array.
            val chars = CharArray(encoded.size * 2)

            // The first unmasked copy only sets the size of the working key.
            val sizingKeys = IntArray(keySchedule.size)
            for (i in keySchedule.indices) {
                sizingKeys[i] = unmaskKeyPart(
                    keySchedule[i],
                    View.combineMeasuredStates(0, 0) + 52,
                    2123 - TextUtils.getOffsetAfter("", 0),
                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                )
            }
            // keys takes its size from the first copy and its contents from the second, through
            // the arraycopy below.
            val keys = IntArray(sizingKeys.size)
            val unmaskedKeys = IntArray(keySchedule.size)
            for (i in keySchedule.indices) {
                unmaskedKeys[i] = unmaskKeyPart(
                    keySchedule[i],
                    Color.blue(0) + 52,
                    2123 - ExpandableListView.getPackedPositionGroup(0L),
                    (ViewConfiguration.getTouchSlop() shr 8).toChar()
                )
            }
            System.arraycopy(unmaskedKeys, 0, keys, 0, sizingKeys.size)

            state.index = 0
            while (state.index < encoded.size) {
                // Each int is split into its high and low 16-bit halves and then rebuilt
                // unchanged. For example, 0x12345678 gives the chars 0x1234 and 0x5678, and left
                // becomes 0x12345678 again.
                block[0] = (encoded[state.index] shr 16).toChar()
                block[1] = encoded[state.index].toChar()
                block[2] = (encoded[state.index + 1] shr 16).toChar()
                block[3] = encoded[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The keys are reordered in place before the rounds and again after them, and the
                // same array carries over to the next block.
                CipherState.permuteKeys(keys)
                // Rounds use keys[0] through keys[15], and keys[16] and keys[17] are applied after
                // the loop, so the schedule needs at least 18 words.
                for (round in 0 until 16) {
                    state.left = state.left xor keys[round]
                    val mixed = CipherState.roundFunction(state.left)
                    val next = applyRound(state, mixed)
                    state.left = state.right
                    state.right = next
                }
                // This swap undoes the exchange made in the last round before the two closing key
                // words are applied.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor keys[16]
                state.left = state.left xor keys[17]
                // The unsigned shift keeps the sign bit from spreading into the high char, and
                // toChar keeps the low 16 bits.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                CipherState.permuteKeys(keys)
                chars[state.index * 2] = block[0]
                chars[state.index * 2 + 1] = block[1]
                chars[state.index * 2 + 2] = block[2]
                chars[state.index * 2 + 3] = block[3]
                advanceBlock(state)
            }
            // Only the first length chars are kept, so length must not exceed twice the size of
            // the encoded array.
            out[0] = String(chars, 0, length)
        }
    }
}
