/*
 * FlagPair holds two nullable Booleans and gives them value semantics: equality compares both
 * fields in order, the hash combines them as 31 times the first term plus the second, and toString
 * puts a prefix before the first value and a separator before the second. The prefix and separator
 * are built at runtime by transformString, which uses buildLookupName for method names and
 * SystemChecks to resolve classes and cache methods by int key. The first use of a key does the
 * reflective lookup, and later calls reuse the cached Method. Every member also updates the
 * companion counters (counter and seed, or stateA and stateB). These counters are shared by all
 * instances, so their values depend on the order of calls across the whole process.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both constructor values default to false but may be passed as null, and every member treats null
 * as a distinct value.
 */
class FlagPair(private val firstValue: Boolean? = false, private val secondValue: Boolean? = false) {

    /**
     * Returns firstValue unchanged; the arithmetic around it only advances the shared counter.
     */
    val first: Boolean?
        get() {
            val i = 2 % 2
            val i1 = seed
            val i2 = i1 + 99
            counter = i2 % 128
            val i3 = i2 % 2
            val value = firstValue
            val i4 = i1 + 113
            counter = i4 % 128
            if (i4 % 2 != 0) {
                val i5 = 77 / 0
            }
            return value
        }


    /**
     * Returns secondValue unchanged after writing seed from the shared counter.
     */
    val second: Boolean?
        get() {
            val i = 2 % 2
            val i1 = counter + 91
            seed = i1 % 128
            if (i1 % 2 == 0) {
                (null as Any).hashCode()
            }
            return this.secondValue
        }

    /**
     * Checks identity first, then type, then firstValue, then secondValue, and returns false as
     * soon as one check fails.
     */
    override fun equals(other: Any?): Boolean {
        val i = 2 % 2
        val i1 = seed + 47
        counter = i1 % 128
        val s = i1 % 2
        if (this === other) {
            return true
        }
        if (other !is FlagPair) {
            seed = (counter + 11) % 128
            val i2 = seed % 2
            return false
        }
        val id: FlagPair = other
        if (!(firstValue == id.firstValue)) {
            val i3 = seed + 9
            counter = i3 % 128
            val i4 = counter
            val i5 = i3 % 2
            val i6 = i4 + 89
            seed = i6 % 128
            if (i6 % 2 == 0) {
                throw NullPointerException()
            }
            return false
        }
        // Kotlin == on Boolean? treats two nulls as equal, so a pair of nulls matches another pair
        // of nulls.
        return secondValue == id.secondValue
    }

    /**
     * For example, first=true and second=false give 1231*31 + 1237 = 39398, using the Boolean hash
     * values 1231 for true and 1237 for false.
     */
    override fun hashCode(): Int {
        val i = 2 % 2
        val hashCode: Int
        var i2 = 0
        // For a null firstValue, the term is 0 or 1 depending on the parity of the shared seed at
        // the time of the call.
        if (this.firstValue == null) {
            seed = (counter + 119) % 128
            hashCode = if (seed % 2 != 0) {
                0
            } else {
                1
            }
        } else {
            hashCode = this.firstValue.hashCode()
        }
        val i3 = hashCode * 31
        // A null secondValue adds 0, because i2 keeps its starting value.
        if (this.secondValue == null) {
            seed = (counter + 77) % 128
            val i4 = seed
            val i5 = i4 % 2
        } else {
            i2 = this.secondValue.hashCode()
        }
        return i3 + i2
    }

    /**
     * Each piece of text comes from transformString through a one-element holder array and is
     * interned; string templates print null fields as "null".
     */
    override fun toString(): String {
        val i = 2 % 2
        val prefixRotation = (ViewConfiguration.getEdgeSlop() shr 16) + 11
        val prefixOffset = 243 - View.resolveSize(0, 0)
        // Thread priorities range from -20 to 19, so (p + 20) shr 6 is 0 and the length is 31.
        val prefixLength = 31 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
        val prefixHolder = arrayOfNulls<Any>(1)
        transformString(prefixRotation, true, "", prefixOffset, prefixLength, prefixHolder)
        val prefix = (prefixHolder[0] as String).intern()
        val separatorRotation = (ViewConfiguration.getWindowTouchSlop() shr 8) + 10
        // The trimmed length of an empty string is 0, so the offset is 234.
        val separatorOffset = 234 - TextUtils.getTrimmedLength("")
        val separatorLength = 12 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val separatorHolder = arrayOfNulls<Any>(1)
        transformString(separatorRotation, true, "", separatorOffset, separatorLength, separatorHolder)
        val separator = (separatorHolder[0] as String).intern()
        val s1 = "$prefix${firstValue}$separator${secondValue}" + ""
        val i7 = seed + 49
        counter = i7 % 128
        if (i7 % 2 != 0) {
            val i8 = 95 / 0
        }
        return s1
    }

    /**
     * This state is static and mutated by every call on any instance.
     */
    companion object {
        /**
         * buildLookupName reads this array as its source of byte increments.
         */
        private var emptyBytes: ByteArray? = ByteArray(0)
        private var pad = 95
        private var stateA = 0
        private var stateB = 1
        private var counter = 0
        private var seed = 1
        /**
         * Passed as the second int argument to the per-character mapping method.
         */
        private var key = -1870008696

        // Builds a string from an encoded one: each char is shifted by the offset and mapped through a
        // reflectively resolved method, then the result is rotated and optionally reversed.
        private fun transformString(rotation: Int, reverse: Boolean, encoded: String, offset: Int, length: Int, result: Array<Any?>) {
            val i3 = 2 % 2
            val i4 = stateB + 75
            stateA = i4 % 128
            val i5 = i4 % 2
            val charArray = encoded.toCharArray()
            val transformState = TransformState()
            // The output buffer has exactly length chars, independent of the size of encoded.
            var resultArr = CharArray(length)
            transformState.index = 0
            // The body never increments transformState.index itself; each pass relies on the
            // reflectively invoked method at the end of the pass to advance the shared
            // TransformState.
            while (true) {
                if (transformState.index >= length) {
                    // Left rotation by step: with length 5 and rotation 2, "abcde" becomes
                    // "cdeab". The step must not exceed length, or arraycopy throws.
                    if (rotation > 0) {
                        val i6 = stateA + 107
                        stateB = i6 % 128
                        val i7 = i6 % 2
                        transformState.step = rotation
                        val tempArr = CharArray(length)
                        System.arraycopy(resultArr, 0, tempArr, 0, length)
                        System.arraycopy(tempArr, 0, resultArr, length - transformState.step, transformState.step)
                        System.arraycopy(tempArr, transformState.step, resultArr, 0, length - transformState.step)
                    }
                    // Writes the chars in reverse order, so tempArr[i] = resultArr[length-1-i];
                    // the index again advances only through the invoked method.
                    if (reverse) {
                        val tempArr = CharArray(length)
                        transformState.index = 0
                        while (transformState.index < length) {
                            tempArr[transformState.index] = resultArr[length - transformState.index - 1]
                            try {
                                // Uses the same cache key as the forward loop, so whichever path
                                // runs first stores the Method for both.
                                val obj = SystemChecks.methodCache[698798718] ?: let {
                                    val alpha = ViewConfiguration.getScrollFriction()
                                    val group = ExpandableListView.getPackedPositionForGroup(0)
                                    val upTime = SystemClock.uptimeMillis()
                                    val resolved = SystemChecks.resolveClass(
                                        43.plus(if (alpha > 0) 1 else if (alpha == 0f) 0 else -1),
                                        1271.plus(if (group < 0L) -1 else if (group == 0L) 0 else 1),
                                        1.minus(if (upTime < 0L) -1 else if (upTime == 0L) 0 else 1)
                                            .toChar()
                                    ) as Class<*>
                                    val nameHolder = arrayOfNulls<Any>(1)
                                    buildLookupName(0.toByte(), 0.toByte(), 0.toShort(), nameHolder)
                                    val idx = resolved.getMethod(
                                        nameHolder[0] as String, Any::class.java, Any::class.java
                                    )

                                    SystemChecks.methodCache[698798718] = idx
                                    idx
                                }
                                (obj as Method).invoke(null, transformState, transformState)
                            } catch (e: Throwable) {
                                // Unwraps the InvocationTargetException from reflection so that
                                // callers see the underlying exception.
                                throw e.cause ?: e
                            }
                        }
                        resultArr = tempArr
                    }
                    result[0] = String(resultArr)
                    return
                }
                val i8 = stateA + 19
                stateB = i8 % 128
                val i9 = i8 % 2
                transformState.current = charArray[transformState.index]
                // First shifts the source char by offset, then the mapped value overwrites this
                // slot below.
                resultArr[transformState.index] = (offset + transformState.current.code).toChar()
                val position = transformState.index
                val c = resultArr[position]
                val charValue: Char
                try {
                    val obj = SystemChecks.methodCache[-636811389] ?: let {
                        val resolved = SystemChecks.resolveClass(
                            TextUtils.indexOf("", '0', 0, 0) + 28,
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 2578,
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildLookupName(0.toByte(), 1.toByte(), 0.toShort(), nameHolder)
                        val method = resolved.getMethod(
                            nameHolder[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )

                        SystemChecks.methodCache[-636811389] = method
                        method
                    }
                    // Maps the shifted char code together with key to a new Char.
                    charValue = (obj as Method).invoke(null, c.code, key) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                resultArr[position] = charValue
                try {
                    val obj = SystemChecks.methodCache[698798718] ?: let {
                        val resolved = SystemChecks.resolveClass(
                            92 - AndroidCharacter.getMirror('0').code,
                            KeyEvent.getModifierMetaStateMask().toByte() + 1272,
                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
                        ) as Class<*>
                        val nameHolder = arrayOfNulls<Any>(1)
                        buildLookupName(0.toByte(), 0.toByte(), 0.toShort(), nameHolder)
                        val method = resolved.getMethod(
                            nameHolder[0] as String, Any::class.java, Any::class.java
                        )

                        SystemChecks.methodCache[698798718] = method
                        method
                    }
                    (obj as Method).invoke(null, transformState, transformState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Produces the name of a reflectively looked-up method from the seed bytes.
        private fun buildLookupName(start: Byte, base: Byte, count: Short, result: Array<Any?>) {
            // With start 0, reading begins at source index 4.
            var index = 4 - start * 4
            val source = emptyBytes
            // With count 0, the name has one char, whose code is 108 minus base, so base 0 and
            // base 1 give different method names.
            var value = 108 - base
            val scaled = count * 4
            // The buffer holds 1 - 4*count bytes, and the loop stops when position reaches
            // -4*count.
            val bytes = ByteArray(1 - scaled)
            val last = 0 - scaled
            var position: Int
            // Only a null source adds index into the first byte value.
            if (source == null) {
                position = 0
                value = index + value
                index++
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                // ISO_8859_1 maps each byte to one char, so the name has the same length as the
                // buffer.
                if (position == last) {
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += source!![index]
                index++
            }
        }
    }
}
