/*
 * Sets five tags on a SentryOptions instance: the keys are strings produced by decodeString, the
 * values come from the TagSource returned by the provider, plus the constructor's tagValue.
 * decodeString rebuilds chars from pairs of ints through 16 mixing rounds over a subkey array.
 * Some of its steps run through methods that ClassResolver finds by reflection and that are cached
 * in ClassResolver.methodCache under integer ids. The companion's init must run first: it fills
 * nameTable and keyTable, resets four shared counters, and stores five decoded keys in lateinit
 * fields. Those counters are rewritten with modular arithmetic on every applyTags and decodeString
 * call, and their parity picks branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import io.sentry.SentryOptions
import java.lang.reflect.Method

/**
 * Writes the values of a [TagSource] and the given tag value as tags on Sentry options.
 */
class SentryTagApplier(
    private val logoDescription: TagSourceProvider,
    private val tagValue: String
) {

    /**
     * Writes five tags in a fixed order: primary, secondary, dispatched, tertiary, then tagValue.
     * Null values from the source become empty strings, so setTag never receives null here.
     */
    fun applyTags(options: SentryOptions) {
        val unusedRemainder = 2 % 2
        // For example, flowCounter 0 gives counter 9, flowState 9 and branch 1, so the else branch
        // runs.
        val counter = flowCounter + 9
        flowState = counter % 128
        val branch = counter % 2
        var tertiaryText = ""
        val source: TagSource
        val primaryKey: String
        var primaryValue: String?
        if (branch == 0) {
            // The two branches differ only in the length passed to decodeString. Both fetch a
            // fresh TagSource from the provider, and all later values are read from that same
            // instance.
            source = logoDescription.tagSource()
            val primaryOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 127 ushr ExpandableListView.getPackedPositionGroup(0L), primaryOutput)
            // intern() returns the pooled instance of the decoded key, so equal keys share one
            // String object.
            primaryKey = (primaryOutput[0] as String).intern()
            primaryValue = source.primaryTagValue()
        } else {
            source = logoDescription.tagSource()
            val primaryOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), ExpandableListView.getPackedPositionGroup(0L) + 6, primaryOutput)
            primaryKey = (primaryOutput[0] as String).intern()
            primaryValue = source.primaryTagValue()
        }
        // A null primary value is replaced with "" before setTag. The counter update in this
        // branch only changes flowCounter.
        if (primaryValue == null) {
            val next = flowState + 97
            flowCounter = next % 128
            val nextBranch = next % 2
            primaryValue = ""
        }
        options.setTag(primaryKey, primaryValue)
        val maxVolume = AudioTrack.getMaxVolume()
        val secondaryOutput = arrayOfNulls<Any>(1)
        // compareTo returns -1, 0 or 1, so the length argument here is 11, 12 or 13, depending on
        // how the maximum volume compares with zero.
        decodeString(intArrayOf(), maxVolume.compareTo(0.0f) + 12, secondaryOutput)
        val secondaryKey = (secondaryOutput[0] as String).intern()
        val secondaryValue = source.secondaryTagValue()
        options.setTag(secondaryKey, secondaryValue ?: "")
        val dispatchedOutput = arrayOfNulls<Any>(1)
        // This is the only call in applyTags that passes a non-empty input. It supplies one pair
        // of ints, so decodeString runs exactly one block and produces four chars.
        decodeString(intArrayOf(1983075209, -208465093), View.getDefaultSize(0, 0) + 2, dispatchedOutput)
        val dispatchedKey = (dispatchedOutput[0] as String).intern()
        // The value comes from a static dispatch that receives the source in an argument array,
        // two integer constants whose sum is zero, and the source's identity hash code. The result
        // is cast to a nullable String.
        val dispatchedValue = TagSource.dispatch(
            arrayOf<Any?>(source), 176380534, -176380534,
            System.identityHashCode(source)
        ) as String?
        options.setTag(dispatchedKey, dispatchedValue ?: "")
        val tertiaryOutput = arrayOfNulls<Any>(1)
        // The edge slop shifted right by 16 is 0 for any slop below 65536, in which case the
        // length argument is 7.
        decodeString(intArrayOf(), 7 - (ViewConfiguration.getEdgeSlop() shr 16), tertiaryOutput)
        val tertiaryKey = (tertiaryOutput[0] as String).intern()
        val tertiaryValue = source.tertiaryTagValue()
        // tertiaryText starts as "" and is replaced only when the source returns a non-null value.
        // A null value therefore sets an empty tag.
        if (tertiaryValue == null) {
            val next = flowState + 107
            flowCounter = next % 128
            val nextBranch = next % 2
        } else {
            tertiaryText = tertiaryValue
        }
        options.setTag(tertiaryKey, tertiaryText)
        val valueOutput = arrayOfNulls<Any>(1)
        // The process id shifted right by 22 is 0 for any pid below 4194304, in which case the
        // length argument is 11.
        decodeString(intArrayOf(), 11 - (android.os.Process.myPid() shr 22), valueOutput)
        // Unlike the other four values, tagValue is the constructor argument and is passed through
        // without a null check.
        options.setTag((valueOutput[0] as String).intern(), tagValue)
        // The final counter step decides the outcome after all five tags are set. If flowCounter
        // is 1, last is 98, which is even, and the call throws NullPointerException.
        val last = flowCounter + 97
        flowState = last % 128
        if (last % 2 == 0) {
            throw NullPointerException()
        }
    }

    companion object {
        /**
         * Holds the byte table that decodeName reads. initNameTable assigns it, and the companion
         * init calls initNameTable before any decodeString call.
         */
        private var nameTable: ByteArray? = null
        private var nameSeed: Int = 0
        /**
         * Holds the key array that decodeString transforms into subkeys. If it were still null
         * when decodeString runs, the keys!! dereference would throw.
         */
        private var keyTable: IntArray? = null

        // Counters that only drive the obfuscated control flow
        private var decodeCounter: Int = 0
        private var decodeState: Int = 0
        /**
         * flowCounter and flowState are each written as (the other + a constant) % 128, so their
         * values stay in 0..127 and are shared by every SentryTagApplier instance.
         */
        private var flowCounter: Int = 0
        private var flowState: Int = 0

        /**
         * These five keys are assigned only in the companion init. Reading any of them before that
         * init completes throws UninitializedPropertyAccessException.
         */
        lateinit var valueTagKey: String
        lateinit var tertiaryTagKey: String
        lateinit var dispatchedTagKey: String
        lateinit var secondaryTagKey: String
        lateinit var primaryTagKey: String

        /**
         * initNameTable and initKeyTable must run before the first decodeString call, because
         * decodeString reads keyTable and decodeName reads nameTable.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeState = 1
            flowCounter = 0
            flowState = 1
            initKeyTable()
            val valueOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 11 - Color.argb(0, 0, 0, 0), valueOutput)
            valueTagKey = (valueOutput[0] as String).intern()
            val minVolume = AudioTrack.getMinVolume()
            val tertiaryOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), minVolume.compareTo(0.0f) + 7, tertiaryOutput)
            tertiaryTagKey = (tertiaryOutput[0] as String).intern()
            val dispatchedOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(1983075209, -208465093), View.resolveSizeAndState(0, 0, 0) + 2, dispatchedOutput)
            dispatchedTagKey = (dispatchedOutput[0] as String).intern()
            val secondaryOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), View.MeasureSpec.getSize(0) + 13, secondaryOutput)
            secondaryTagKey = (secondaryOutput[0] as String).intern()
            val primaryOutput = arrayOfNulls<Any>(1)
            decodeString(intArrayOf(), 6 - Gravity.getAbsoluteGravity(0, 0), primaryOutput)
            primaryTagKey = (primaryOutput[0] as String).intern()
            // With flowState reset to 1, next is 90 and flowCounter becomes 90. Because 90 is
            // even, the throw below is skipped on this path.
            val next = flowState + 89
            flowCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Decodes an obfuscated string: each pair of ints is a 64-bit block run through
         * 16 Feistel rounds with the key table; the first [length] chars go to [output].
         */
        private fun decodeString(input: IntArray, length: Int, output: Array<Any?>) {
            val unusedRemainder = 2 % 2
            // BlockState carries index, left and right between this method and the reflected
            // calls, which receive the state object itself.
            val state = BlockState()
            val block = CharArray(4)
            // Each input int yields two chars, so one pair of ints fills four slots.
            val decoded = CharArray(input.size * 2)
            var keys = keyTable
            if (keys != null) {
                val next = decodeCounter + 79
                var counter = next % 128
                decodeState = counter
                val size: Int
                val transformed: IntArray
                var position: Int
                // When next is even, position starts at 1, so slot 0 of transformed stays 0 rather
                // than holding a mapped key.
                if (next % 2 == 0) {
                    size = keys.size
                    transformed = IntArray(size)
                    position = 1
                } else {
                    size = keys.size
                    transformed = IntArray(size)
                    position = 0
                }
                counter += 73
                decodeCounter = counter % 128
                val parity = counter % 2
                while (position < size) {
                    val key = keys[position]
                    val value = try {
                        val arguments = arrayOf<Any?>(key)
                        // A cache miss resolves the class through ClassResolver.resolve and the
                        // method name through decodeName, then stores the Method under this id.
                        // Later calls skip the lookup.
                        var method = ClassResolver.methodCache[317792223]
                        if (method == null) {
                            val resolved = ClassResolver.resolve(
                                KeyEvent.getModifierMetaStateMask().toByte() + 53,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2123,
                                (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar()
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (-first).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second.toShort(), (second - 1).toByte().toShort(), name)
                            method = resolved.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[317792223] = method
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the invoked method. Rethrowing the
                        // cause surfaces the original exception instead of the wrapper.
                        throw e.cause ?: e
                    }
                    transformed[position] = value
                    position++
                }
                keys = transformed
            }
            // Only the size of this first transformed array is used. The subkeys themselves come
            // from the second pass over keyTable below.
            val size = keys!!.size
            val subkeys = IntArray(size)
            // This pass maps keyTable through the same cached method as the first pass. It
            // resolves that method with different argument expressions only if the cache is still
            // empty.
            var sourceKeys = keyTable
            if (sourceKeys != null) {
                val next = decodeCounter + 61
                decodeState = next % 128
                val sourceSize: Int
                val transformed: IntArray
                var position: Int
                if (next % 2 == 0) {
                    sourceSize = sourceKeys.size
                    transformed = IntArray(sourceSize)
                    position = 1
                } else {
                    sourceSize = sourceKeys.size
                    transformed = IntArray(sourceSize)
                    position = 0
                }
                while (position < sourceSize) {
                    val key = sourceKeys[position]
                    val value = try {
                        val arguments = arrayOf<Any?>(key)
                        var method = ClassResolver.methodCache[317792223]
                        if (method == null) {
                            val offset = 52 - Gravity.getAbsoluteGravity(0, 0)
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val resolved = ClassResolver.resolve(
                                offset,
                                2124 - scrollFriction.compareTo(0.0f),
                                (1 - elapsedCpuTime.compareTo(0L)).toChar()
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (-first).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second.toShort(), (second - 1).toByte().toShort(), name)
                            method = resolved.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[317792223] = method
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[position] = value
                    position++
                }
                sourceKeys = transformed
            }
            // Copies size entries, so the second transformed array must be at least as long as the
            // first.
            System.arraycopy(sourceKeys, 0, subkeys, 0, size)
            state.index = 0
            val next = decodeState + 69
            decodeCounter = next % 128
            val parity = next % 2
            // No statement in this loop body changes state.index directly. The loop relies on what
            // the reflected calls that receive state do with it.
            while (state.index < input.size) {
                // Each int is split into its high and low 16 bits. For example, 0x00410042 gives
                // chars 0x41 and 0x42, and left is rebuilt as 0x00410042.
                block[0] = (input[state.index] shr 16).toChar()
                block[1] = input[state.index].toChar()
                block[2] = (input[state.index + 1] shr 16).toChar()
                block[3] = input[state.index + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The same call is repeated after the rounds, so every block applies it twice in
                // total.
                BlockState.reverseKeys(subkeys)
                // Each round XORs left with a subkey, passes it through roundFunction, and
                // combines the result with state in a reflected call. It then moves right into
                // left and the result into right.
                for (round in 0 until 16) {
                    state.left = state.left xor subkeys[round]
                    val mixed = BlockState.roundFunction(state.left)
                    val result = try {
                        val arguments = arrayOfNulls<Any>(4)
                        arguments[3] = state
                        arguments[2] = state
                        arguments[1] = mixed
                        arguments[0] = state
                        var method = ClassResolver.methodCache[2090314269]
                        if (method == null) {
                            val resolved = ClassResolver.resolve(
                                46 - (ViewConfiguration.getTouchSlop() shr 8),
                                1939 - View.resolveSizeAndState(0, 0, 0),
                                ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 61820).toChar()
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first, second.toShort(), second.toShort(), name)
                            method = resolved.getMethod(
                                name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            ClassResolver.methodCache[2090314269] = method
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                }
                // Undoes the swap from the last round and then XORs in subkeys 16 and 17. The
                // subkey array must therefore hold at least 18 entries.
                val swapped = state.left
                state.left = state.right
                state.right = swapped
                state.right = state.right xor subkeys[16]
                state.left = state.left xor subkeys[17]
                val finalLeft = state.left
                val finalRight = state.right
                // ushr keeps the top half free of sign extension, and toChar keeps only the low 16
                // bits.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockState.reverseKeys(subkeys)
                // Writes the block at state.index * 2. Four chars per block need an input position
                // step of two between blocks to avoid overwriting.
                decoded[state.index * 2] = block[0]
                decoded[state.index * 2 + 1] = block[1]
                decoded[state.index * 2 + 2] = block[2]
                decoded[state.index * 2 + 3] = block[3]
                try {
                    val arguments = arrayOfNulls<Any>(2)
                    arguments[1] = state
                    arguments[0] = state
                    // This reflected call runs after every block with state as both arguments, and
                    // its return value is ignored.
                    var method = ClassResolver.methodCache[-354853043]
                    if (method == null) {
                        val offset = 61 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        method = (ClassResolver.resolve(
                            offset,
                            3290 - threadTime.compareTo(-1L),
                            (43519 - View.resolveSizeAndState(0, 0, 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ClassResolver.methodCache[-354853043] = method
                    }
                    (method as Method).invoke(null, *arguments)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars become the string. length must not exceed decoded.size,
            // which is twice input.size.
            output[0] = String(decoded, 0, length)
        }

        @JvmStatic
        internal fun initKeyTable() {
            // Replaces keyTable with a new array each time it is called. decodeString reads it on
            // every call.
            keyTable = intArrayOf()
        }

        /** Decodes a reflected method name from the name table. */
        private fun decodeName(first: Byte, second: Short, third: Short, output: Array<Any?>) {
            // The output string has 1 - third * 4 bytes. With third 0, as in both callers shown,
            // there is one byte, and the loop returns after its first store without reading the
            // table.
            val table = nameTable
            val span = third * 4
            var position = first + 4
            var value = 118 - second * 3
            val bytes = ByteArray(1 - span)
            val last = 0 - span
            var index = -1
            if (table == null) {
                // With no table, the start value becomes position plus span instead of 118 -
                // second * 3.
                value = position + -last
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                position++
                if (index == last) {
                    // Each byte becomes the char with the same unsigned code
                    output[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the table byte at the advanced
                // position, truncated to a byte when stored.
                value += -table!![position]
            }
        }

        @JvmStatic
        internal fun initNameTable() {
            // nameSeed is set to 29 together with the table. No code in this document reads
            // nameSeed.
            nameTable = byteArrayOf()
            nameSeed = 29
        }
    }
}
