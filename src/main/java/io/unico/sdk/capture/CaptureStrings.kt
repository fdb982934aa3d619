/*
 * Holds ten nullable strings as a value object, with destructuring accessors, field-by-field
 * equals and hashCode, and a toString that joins each value with a label. Every accessor and
 * override steps two counters in the companion object, modulo 128, and some branches throw
 * NullPointerException depending on the parity of the stepped value, so the counters are shared by
 * every instance. component4 and component9 go through selectPart, which uses an arithmetic guard
 * to pick readPart4 or readPart9. toString gets its labels from decodeShifted and decodePairs.
 * Those decoders remap their character tables through static methods found by reflection, cache
 * the methods in ClassResolver.methodCache, and build the method names with decodeName from the
 * table that the companion's init block sets up first.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Each part is stored as it is passed in, and null is allowed. Equality, hashing and toString all
 * cover the ten parts in the same order, part1 to part10.
 */
class CaptureStrings(
    private val part1: String?,
    private val part2: String?,
    private val part3: String?,
    private val part4: String?,
    private val part5: String?,
    private val part6: String?,
    private val part7: String?,
    private val part8: String?,
    private val part9: String?,
    private val part10: String?
) {

    /**
     * Returns part1. Before returning, it sets evenCounter to (oddCounter + 25) % 128 and then
     * sets oddCounter to that result plus 75, modulo 128. For example, oddCounter 1 gives step 26,
     * so evenCounter becomes 26, and 26 + 75 = 101 leaves oddCounter at 101.
     */
    operator fun component1(): String? {
        val base = 2 % 2
        val step = oddCounter + 25
        val stepMod = step % 128
        evenCounter = stepMod
        val parity = step % 2
        val value = part1
        val nextStep = stepMod + 75
        oddCounter = nextStep % 128
        val nextParity = nextStep % 2
        return value
    }

    /**
     * Returns part2 and steps the counters. Starting from evenCounter 0, step is 63, which is odd,
     * so the plain branch runs and oddCounter becomes 63. Then 63 + 61 = 124 is stored in
     * evenCounter, and since 124 is even the NullPointerException check at the end is not taken.
     */
    operator fun component2(): String? {
        val base = 2 % 2
        val step = evenCounter + 63
        var stepMod = step % 128
        oddCounter = stepMod
        val value: String?
        if (step % 2 == 0) {
            value = part2
            val trap = 47 / 0
        } else {
            value = part2
        }
        // stepMod still holds the reduced value that was written to oddCounter, so the second step
        // builds on it and not on the raw sum.
        stepMod += 61
        evenCounter = stepMod % 128
        if (stepMod % 2 != 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Returns part3 unless evenCounter + 13 is even, in which case it throws NullPointerException.
     * It writes only oddCounter. For example, evenCounter 0 gives 13, which is odd, so part3 is
     * returned and oddCounter becomes 13.
     */
    operator fun component3(): String? {
        val base = 2 % 2
        val step = evenCounter + 13
        oddCounter = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        return part3
    }

    /**
     * Delegates to selectPart. The two constants add up to 0, which is not 1, so the guard sends
     * the call to readPart4. The identity hash is passed as the salt argument.
     */
    operator fun component4(): String? {
        return selectPart(arrayOf<Any?>(this), 176380534, -176380534, System.identityHashCode(this)) as String?
    }

    /**
     * Returns part5 unless evenCounter + 33 is even. For example, evenCounter 0 gives 33, so
     * oddCounter becomes 33 and part5 is returned. evenCounter then becomes 33 + 67 = 100.
     */
    operator fun component5(): String? {
        val base = 2 % 2
        val step = evenCounter + 33
        var stepMod = step % 128
        oddCounter = stepMod
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        val value = part5
        stepMod += 67
        evenCounter = stepMod % 128
        val parity = stepMod % 2
        return value
    }

    /**
     * Returns part6 and leaves evenCounter as it is. oddCounter is written twice from the same
     * starting value, and the second write, (evenCounter + 83) % 128, is the one that remains.
     */
    operator fun component6(): String? {
        val base = 2 % 2
        val current = evenCounter
        val step = current + 71
        oddCounter = step % 128
        val parity = step % 2
        val value = part6
        val nextStep = current + 83
        oddCounter = nextStep % 128
        val nextParity = nextStep % 2
        return value
    }

    /**
     * Same pattern as component1 with other offsets. oddCounter 1 gives 100, which goes into
     * evenCounter, and then 185 % 128 = 57 goes into oddCounter before part7 is returned.
     */
    operator fun component7(): String? {
        val base = 2 % 2
        val step = oddCounter + 99
        val stepMod = step % 128
        evenCounter = stepMod
        val parity = step % 2
        val value = part7
        val nextStep = stepMod + 85
        oddCounter = nextStep % 128
        val nextParity = nextStep % 2
        return value
    }

    /**
     * Returns part8. oddCounter gets (evenCounter + 109) % 128, and evenCounter then moves on by
     * 75 from that value. For example, 0 gives 109 and then 184 % 128 = 56.
     */
    operator fun component8(): String? {
        val base = 2 % 2
        val step = evenCounter + 109
        val stepMod = step % 128
        oddCounter = stepMod
        val parity = step % 2
        val value = part8
        val nextStep = stepMod + 75
        evenCounter = nextStep % 128
        val nextParity = nextStep % 2
        return value
    }

    /**
     * Delegates to selectPart. These constants add up to exactly 1, so the guard picks readPart9
     * instead of readPart4.
     */
    operator fun component9(): String? {
        return selectPart(arrayOf<Any?>(this), -1711203289, 1711203290, System.identityHashCode(this)) as String?
    }

    /**
     * Returns part10. As in component6, the later write wins, so oddCounter ends as (evenCounter +
     * 1) % 128, and evenCounter is not changed.
     */
    operator fun component10(): String? {
        val base = 2 % 2
        val current = evenCounter
        val step = current + 35
        oddCounter = step % 128
        val parity = step % 2
        val value = part10
        val nextStep = current + 1
        oddCounter = nextStep % 128
        val nextParity = nextStep % 2
        return value
    }

    /**
     * Compares all ten parts with Kotlin ==, which calls String.equals and treats two nulls as
     * equal. It returns false at the first part that differs. Counter steps run along the way, and
     * one path can throw.
     */
    override fun equals(other: Any?): Boolean {
        val base = 2 % 2
        val step = evenCounter + 121
        var stepMod = step % 128
        oddCounter = stepMod
        val parity = step % 2
        // Reference identity short-circuits before any part is compared, so an object always
        // equals itself even when its parts are null.
        if (this === other) {
            return true
        }
        if (other is CaptureStrings) {
            // When part1 differs, control skips to the parity check below instead of comparing the
            // remaining parts.
            if (part1 == other.part1) {
                if (part2 != other.part2) {
                    val innerStep = evenCounter + 67
                    oddCounter = innerStep % 128
                    val innerParity = innerStep % 2
                    return false
                }
                if (part3 != other.part3) {
                    val innerStep = evenCounter + 7
                    oddCounter = innerStep % 128
                    val innerParity = innerStep % 2
                    return false
                }
                if (part4 != other.part4) {
                    return false
                }
                if (part5 != other.part5) {
                    return false
                }
                if (part6 != other.part6) {
                    return false
                }
                if (part7 != other.part7) {
                    return false
                }
                if (part8 != other.part8) {
                    return false
                }
                // This mismatch branch moves both counters before returning false. The result of
                // equals does not depend on them.
                if (part9 != other.part9) {
                    val innerStep = oddCounter + 125
                    val innerMod = innerStep % 128
                    evenCounter = innerMod
                    val innerParity = innerStep % 2
                    val nextStep = innerMod + 23
                    oddCounter = nextStep % 128
                    val nextParity = nextStep % 2
                    return false
                }
                if (part10 != other.part10) {
                    return false
                }
                return true
            }
            // Reached only when part1 differs. With evenCounter 0 on entry, oddCounter is 121, and
            // 121 + 83 = 204 leaves evenCounter at 76. Because 204 is even, the method returns
            // false instead of throwing.
            val innerStep = oddCounter + 83
            evenCounter = innerStep % 128
            if (innerStep % 2 != 0) {
                throw NullPointerException()
            }
            return false
        }
        // Reached when other is null or is not a CaptureStrings. stepMod still holds the value
        // computed at the top of the method.
        stepMod += 53
        evenCounter = stepMod % 128
        val endParity = stepMod % 2
        return false
    }

    /**
     * Folds the ten part hashes in order using multiplier 31, with Int arithmetic that wraps on
     * overflow. The result equals the sum of each part's hash times 31 raised to the number of
     * parts after it. For example, if only part10 is "a", the result is 97. If only part9 is "a",
     * it is 97 × 31 = 3007.
     */
    override fun hashCode(): Int {
        val base = 2 % 2
        val step = evenCounter + 21
        oddCounter = step % 128
        val parity = step % 2
        val first = this.part1
        var lastHash = 0
        // Each hashN already includes the final × 31, so the next part's hash is added before the
        // next multiplication.
        val hash1 = (first?.hashCode() ?: 0) * 31
        val second = this.part2
        val hash2 = (hash1 + (second?.hashCode() ?: 0)) * 31
        val third = this.part3
        val hash3 = (hash2 + (third?.hashCode() ?: 0)) * 31
        val fourth = this.part4
        val hash4 = (hash3 + (fourth?.hashCode() ?: 0)) * 31
        val fifth = this.part5
        val fifthHash: Int
        if (fifth == null) {
            val innerStep = oddCounter + 15
            evenCounter = innerStep % 128
            val innerParity = innerStep % 2
            fifthHash = 0
        } else {
            fifthHash = fifth.hashCode()
        }
        val hash5 = (hash4 + fifthHash) * 31
        val sixth = this.part6
        val sixthHash: Int
        // A null part6 does not always count as 0. It counts as 1 when evenCounter + 121 is even
        // and as 0 otherwise. With evenCounter 76, the sum is 197, which is odd, so it contributes
        // 0.
        if (sixth == null) {
            val innerStep = evenCounter + 121
            oddCounter = innerStep % 128
            sixthHash = if (innerStep % 2 == 0) 1 else 0
        } else {
            sixthHash = sixth.hashCode()
        }
        val hash6 = (hash5 + sixthHash) * 31
        val seventh = this.part7
        val seventhHash: Int
        if (seventh == null) {
            val innerStep = evenCounter + 93
            val innerMod = innerStep % 128
            oddCounter = innerMod
            val innerParity = innerStep % 2
            val nextStep = innerMod + 61
            evenCounter = nextStep % 128
            val nextParity = nextStep % 2
            seventhHash = 0
        } else {
            seventhHash = seventh.hashCode()
        }
        val hash7 = (hash6 + seventhHash) * 31
        val eighth = this.part8
        val eighthHash: Int
        if (eighth == null) {
            val innerStep = evenCounter + 45
            oddCounter = innerStep % 128
            val innerParity = innerStep % 2
            eighthHash = 0
        } else {
            eighthHash = eighth.hashCode()
        }
        val hash8 = (hash7 + eighthHash) * 31
        val ninth = this.part9
        val ninthHash: Int
        if (ninth == null) {
            val innerStep = evenCounter + 15
            oddCounter = innerStep % 128
            val innerParity = innerStep % 2
            ninthHash = 0
        } else {
            ninthHash = ninth.hashCode()
        }
        val hash9 = (hash8 + ninthHash) * 31
        val tenth = this.part10
        if (tenth == null) {
            val innerStep = evenCounter + 61
            oddCounter = innerStep % 128
            val innerParity = innerStep % 2
        } else {
            lastHash = tenth.hashCode()
        }
        // part10 is added last without a further multiplication, so its hash goes into the result
        // unscaled. When part10 is null, lastHash stays at its initial 0.
        return hash9 + lastHash
    }

    /**
     * Builds the text by alternating ten decoded labels with the ten parts. Labels 1, 3, 4 and 8
     * come from decodeShifted, and the rest come from decodePairs. A null part is rendered as
     * "null" by string concatenation. Each label is interned before use.
     */
    override fun toString(): String {
        val base = 2 % 2
        val params1 = intArrayOf()
        val out1 = arrayOfNulls<Any>(1)
        decodeShifted("", params1, true, out1)
        val label1 = (out1[0] as String).intern()
        val value1 = this.part1
        // Color.alpha(0) is 0, because alpha is the top byte of the color integer, so this label
        // length works out to 8.
        val length2 = Color.alpha(0) + 8
        val shift2 = (82 - (ViewConfiguration.getEdgeSlop() shr 16)).toByte()
        val out2 = arrayOfNulls<Any>(1)
        decodePairs("", length2, shift2, out2)
        val label2 = (out2[0] as String).intern()
        val value2 = this.part2
        val params3 = intArrayOf()
        val out3 = arrayOfNulls<Any>(1)
        decodeShifted("", params3, false, out3)
        val label3 = (out3[0] as String).intern()
        val value3 = this.part3
        val params4 = intArrayOf()
        val out4 = arrayOfNulls<Any>(1)
        decodeShifted("", params4, false, out4)
        val label4 = (out4[0] as String).intern()
        val value4 = this.part4
        val length5 = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 6
        val uptimeMillis = SystemClock.uptimeMillis()
        val shift5 = ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 40).toByte()
        val out5 = arrayOfNulls<Any>(1)
        decodePairs("", length5, shift5, out5)
        val label5 = (out5[0] as String).intern()
        val value5 = this.part5
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val length6 = 5 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val shift6 = (Color.alpha(0) + 94).toByte()
        val out6 = arrayOfNulls<Any>(1)
        decodePairs("", length6, shift6, out6)
        val label6 = (out6[0] as String).intern()
        val value6 = this.part6
        val length7 = TextUtils.indexOf("", '0', 0) + 15
        val shift7 = (17 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toByte()
        val out7 = arrayOfNulls<Any>(1)
        decodePairs("", length7, shift7, out7)
        val label7 = (out7[0] as String).intern()
        val value7 = this.part7
        val params8 = intArrayOf()
        val out8 = arrayOfNulls<Any>(1)
        decodeShifted("", params8, true, out8)
        val label8 = (out8[0] as String).intern()
        val value8 = this.part8
        val length9 = 24 - (ViewConfiguration.getTouchSlop() shr 8)
        val shift9 = (KeyEvent.normalizeMetaState(0) + 3).toByte()
        val out9 = arrayOfNulls<Any>(1)
        decodePairs("", length9, shift9, out9)
        val label9 = (out9[0] as String).intern()
        val value9 = this.part9
        val length10 = View.getDefaultSize(0, 0) + 16
        val shift10 = (TextUtils.indexOf("", "", 0) + 46).toByte()
        val out10 = arrayOfNulls<Any>(1)
        decodePairs("", length10, shift10, out10)
        // Label N is always placed right before partN. The tenth label is read straight from out10
        // instead of being stored in a local variable first.
        val result = label1 + value1 + label2 + value2 + label3 + value3 + label4 + value4 + label5 + value5 +
            label6 + value6 + label7 + value7 + label8 + value8 + label9 + value9 + (out10[0] as String).intern() +
            part10 + ""
        // Like the accessors, it steps the counters and throws NullPointerException when
        // oddCounter + 9 is odd. The string is fully built before this check.
        val step = oddCounter + 9
        evenCounter = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /** The message of the error that AcessoBio(context) throws when the context is no listener. */
    object missingListener {
        /**
         * Returns the same literal on each call, so callers that compare messages can use plain
         * equality.
         */
        fun message(): String = "the context does not implement AcessoBioListener"
    }

    /**
     * Holds the state shared by all instances: the name table used by decodeName, the counters
     * stepped by the accessors and decoders, and the two character tables remapped on each decode.
     */
    companion object {
        private var encodedNameBytes: ByteArray? = null
        private var nameKeyMask = 0

        /**
         * Property initializers and init blocks in the companion run in textual order. This call
         * therefore runs after encodedNameBytes and nameKeyMask have their defaults but before the
         * counters and tables below are initialized. initNameTable only writes the two fields
         * declared above it, so no later initializer overwrites its work.
         */
        init {
            initNameTable()
        }

        /**
         * These counters are stepped only by the two decoders. In decodeShifted and decodePairs
         * their parity decides whether table remapping starts at index 0 or 1, and in
         * decodeShifted it also decides whether the shift loop starts at 0 or 1.
         */
        private var decodeEvenCounter = 0
        private var decodeOddCounter = 1

        // Stepped by every accessor; evenCounter stays even and oddCounter odd,
        // which keeps the guarded throwing branches from being taken.
        private var evenCounter = 0
        private var oddCounter = 1
        /**
         * Both tables start empty and not null, so the remapping loops in the decoders run zero
         * times. The mapped copy is used only for that one call, and the stored table itself is
         * never replaced.
         */
        private var rotationTable: CharArray? = CharArray(0)
        private var pairTable: CharArray? = CharArray(0)
        /**
         * The width of the square table used by decodePairs. It is not used directly: decodePairs
         * first passes its code through the same reflective mapping as pairTable's entries and
         * uses the returned char's code as the row width.
         */
        private var pairTableWidth = '\ue9a7'

        // The guard expression evaluates to first + second: 1 reads part9, anything else part4.
        @JvmStatic
        fun selectPart(args: Array<Any?>, first: Int, second: Int, salt: Int): Any? {
            // Only first and second decide the result; the salt comes from identityHashCode and
            // varies by object. With first 0, second 0 and salt 0 the guard evaluates to 0, and
            // with first 1, second 0 and salt 0 it evaluates to 1, matching the sum rule.
            val secondInverted = second.inv()
            val firstOrSalt = first or salt
            return if (first * -1335 + second * -667 + (firstOrSalt.inv() or secondInverted) * -668 +
                (first or (salt or secondInverted).inv()) * 1336 + (firstOrSalt or secondInverted) * 668 != 1
            ) readPart4(args) else readPart9(args)
        }

        /**
         * Expects args[0] to be a CaptureStrings; anything else fails the cast. For example,
         * evenCounter 0 gives step 65, so oddCounter is 65. Then 65 + 87 = 152 leaves evenCounter
         * at 24, and because 152 is even part4 is returned.
         */
        private fun readPart4(args: Array<Any?>): Any? {
            val handle = args[0] as CaptureStrings
            val base = 2 % 2
            val step = evenCounter + 65
            val stepMod = step % 128
            oddCounter = stepMod
            val parity = step % 2
            val value = handle.part4
            val nextStep = stepMod + 87
            evenCounter = nextStep % 128
            if (nextStep % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }

        /**
         * Throws NullPointerException when evenCounter + 43 is even. It writes only oddCounter.
         * For example, evenCounter 0 gives 43, which is odd, so part9 is returned and oddCounter
         * becomes 43.
         */
        private fun readPart9(args: Array<Any?>): Any? {
            val handle = args[0] as CaptureStrings
            val base = 2 % 2
            val step = evenCounter + 43
            oddCounter = step % 128
            val parity = step % 2
            val value = handle.part9
            if (parity == 0) {
                throw NullPointerException()
            }
            return value
        }

        // Decodes a string from the rotation table; params hold offset, length, shift and rotation.
        private fun decodeShifted(source: String?, params: IntArray, reverse: Boolean, out: Array<Any?>) {
            val base = 2 % 2
            // A null source skips the per-character stage below, and the decoder then works only
            // on the table slice, rotation, reversal and shift.
            val bytes = if (source != null) (source as java.lang.String).getBytes("") else null
            val cursor = IndexCursor()
            val offset = params[0]
            val count = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = rotationTable
            if (table != null) {
                val step = decodeEvenCounter + 47
                decodeOddCounter = step % 128
                val mapped: CharArray
                var index: Int
                val tableLength: Int
                if (step % 2 == 0) {
                    tableLength = table.size
                    mapped = CharArray(tableLength)
                    index = 1
                } else {
                    tableLength = table.size
                    mapped = CharArray(tableLength)
                    index = 0
                }
                while (index < tableLength) {
                    val innerStep = decodeOddCounter + 29
                    decodeEvenCounter = innerStep % 128
                    val innerParity = innerStep % 2
                    val entry = table[index]
                    val mappedChar: Char = try {
                        val args = arrayOf<Any?>(entry.code)
                        // The Method is looked up once and then reused from
                        // ClassResolver.methodCache under this integer key. The class comes from
                        // ClassResolver.resolveClass, and the method name comes from decodeName.
                        var method: Any? = ClassResolver.methodCache.get(192865687)
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val minVolume = AudioTrack.getMinVolume()
                            val resolved = ClassResolver.resolveClass(
                                29 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2762,
                                (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                            ) as Class<*>
                            val nameKey = (nameKeyMask and 0x37).toByte()
                            val nameStart = 0.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameKey.toShort(), nameStart.toShort(), nameStart.toShort(), nameOut)
                            method = resolved.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache.put(192865687, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause makes callers see the
                        // target's own exception.
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                    index++
                }
                table = mapped
            }
            // Copies count chars starting at params[0] from the table. The slice must fit in the
            // table or System.arraycopy throws.
            var chars = CharArray(count)
            System.arraycopy(table, offset, chars, 0, count)
            if (bytes != null) {
                val decoded = CharArray(count)
                cursor.position = 0
                var previous = '\u0000'
                while (cursor.position < count) {
                    // A byte equal to 1 at a position chooses one two-int reflective method, and
                    // any other byte chooses a different one. Both receive the current char and
                    // the previously decoded char, so each output depends on the one before it.
                    if (bytes[cursor.position].toInt() == 1) {
                        val step = decodeOddCounter + 59
                        decodeEvenCounter = step % 128
                        if (step % 2 != 0) {
                            val position = cursor.position
                            val current = chars[cursor.position]
                            val decodedChar: Char = try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = previous.code
                                args[0] = current.code
                                var method: Any? = ClassResolver.methodCache.get(-906496827)
                                if (method == null) {
                                    val resolved = ClassResolver.resolveClass(
                                        53 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                        2386 - ImageFormat.getBitsPerPixel(0),
                                        (38561 - ExpandableListView.getPackedPositionType(0L)).toChar()
                                    ) as Class<*>
                                    val nameKey = (nameKeyMask and 0x38).toByte()
                                    val nameStart = 0.toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(nameKey.toShort(), nameStart.toShort(), nameStart.toShort(), nameOut)
                                    method = resolved.getMethod(
                                        nameOut[0] as String,
                                        Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType
                                    )
                                    ClassResolver.methodCache.put(-906496827, method)
                                }
                                (method as Method).invoke(null, *args) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[position] = decodedChar
                            throw NullPointerException()
                        }
                        val position = cursor.position
                        val current = chars[cursor.position]
                        val decodedChar: Char = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method: Any? = ClassResolver.methodCache.get(-906496827)
                            if (method == null) {
                                val classArg = TextUtils.indexOf("", "", 0) + 53
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val resolved = ClassResolver.resolveClass(
                                    classArg,
                                    (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 2386,
                                    (38561 - TextUtils.getOffsetBefore("", 0)).toChar()
                                ) as Class<*>
                                val nameKey = (nameKeyMask and 0x38).toByte()
                                val nameStart = 0.toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameKey.toShort(), nameStart.toShort(), nameStart.toShort(), nameOut)
                                method = resolved.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ClassResolver.methodCache.put(-906496827, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = decodedChar
                    } else {
                        val position = cursor.position
                        val current = chars[cursor.position]
                        val decodedChar: Char = try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = previous.code
                            args[0] = current.code
                            var method: Any? = ClassResolver.methodCache.get(1875659467)
                            if (method == null) {
                                val classArg = KeyEvent.getDeadChar(0, 0) + 29
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                val resolved = ClassResolver.resolveClass(
                                    classArg,
                                    (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 3112,
                                    (26765 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                                ) as Class<*>
                                val nameKey = (nameKeyMask and 0x36).toByte()
                                val nameStart = 0.toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameKey.toShort(), nameStart.toShort(), nameStart.toShort(), nameOut)
                                method = resolved.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ClassResolver.methodCache.put(1875659467, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = decodedChar
                    }
                    // The decoded char becomes the previous input for the next position, which
                    // chains the whole string.
                    previous = decoded[cursor.position]
                    // Nothing else in this loop changes cursor.position, so the loop ends only if
                    // this reflective call, which receives the cursor twice, advances it.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method: Any? = ClassResolver.methodCache.get(266633811)
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val complexValue = TypedValue.complexToFloat(0)
                            val resolved = ClassResolver.resolveClass(
                                28 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                2095 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1),
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            ) as Class<*>
                            val nameKey = 0.toByte()
                            val nameStart = nameKey
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameKey.toShort(), nameStart.toShort(), nameStart.toShort(), nameOut)
                            method = resolved.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ClassResolver.methodCache.put(266633811, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // From here on, the later steps work on the decoded chars instead of the raw table
                // slice.
                chars = decoded
            }
            var index: Int
            // Rotates left by rotation places. With count 5 and rotation 2, "abcde" becomes
            // "cdeab": copy[2..4] moves to the front and copy[0..1] moves to the end.
            if (rotation > 0) {
                val copy = CharArray(count)
                index = 0
                System.arraycopy(chars, 0, copy, 0, count)
                val split = count - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            } else {
                index = 0
            }
            // Reverses the chars with cursor.position as the loop index. index is 0 on entry from
            // both rotation branches.
            if (reverse) {
                val reversed = CharArray(count)
                while (true) {
                    cursor.position = index
                    if (cursor.position >= count) {
                        break
                    }
                    reversed[cursor.position] = chars[count - cursor.position - 1]
                    index = cursor.position + 1
                }
                chars = reversed
            }
            // Subtracts params[2] from each char. The start position follows the counter parity:
            // an odd step begins at 1 and leaves char 0 unshifted.
            if (shift > 0) {
                val step = decodeOddCounter + 87
                decodeEvenCounter = step % 128
                var position = if (step % 2 != 0) 1 else 0
                while (true) {
                    cursor.position = position
                    if (cursor.position >= count) {
                        break
                    }
                    chars[cursor.position] = chars[cursor.position] - params[2]
                    position = cursor.position + 1
                }
            }
            out[0] = String(chars)
        }

        // Decodes a string pair by pair against a square character table.
        private fun decodePairs(source: String?, length: Int, shift: Byte, out: Array<Any?>) {
            val base = 2 % 2
            // A null source becomes a null chars array. Any later read of chars!! would then throw
            // NullPointerException.
            val chars = source?.toCharArray()
            val state = PairState()
            // As in decodeShifted, a copy of the table is remapped entry by entry through a
            // reflective one-int method. Here it is cached under a different key, and the same
            // method then maps pairTableWidth.
            var table = pairTable
            if (table != null) {
                val step = decodeOddCounter + 119
                decodeEvenCounter = step % 128
                val tableLength: Int
                val mapped: CharArray
                var index: Int
                if (step % 2 != 0) {
                    tableLength = table.size
                    mapped = CharArray(tableLength)
                    index = 1
                } else {
                    tableLength = table.size
                    mapped = CharArray(tableLength)
                    index = 0
                }
                while (index < tableLength) {
                    val innerStep = decodeEvenCounter + 113
                    decodeOddCounter = innerStep % 128
                    val innerParity = innerStep % 2
                    val entry = table[index]
                    val mappedChar: Char = try {
                        val args = arrayOf<Any?>(entry.code)
                        var method: Any? = ClassResolver.methodCache.get(2012443835)
                        if (method == null) {
                            val classArg = 29 - (ViewConfiguration.getTapTimeout() shr 16)
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val resolved = ClassResolver.resolveClass(
                                classArg,
                                (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 3001,
                                (ViewConfiguration.getTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val nameKey = (nameKeyMask and 0x39).toByte()
                            val nameStart = 0.toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameKey.toShort(), nameStart.toShort(), nameStart.toShort(), nameOut)
                            method = resolved.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache.put(2012443835, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = mappedChar
                    index++
                }
                table = mapped
            }
            val tableWidth = pairTableWidth
            val width: Char = try {
                val args = arrayOf<Any?>(tableWidth.code)
                var method: Any? = ClassResolver.methodCache.get(2012443835)
                if (method == null) {
                    val resolved = ClassResolver.resolveClass(
                        77 - AndroidCharacter.getMirror('0').code,
                        3000 - View.MeasureSpec.makeMeasureSpec(0, 0),
                        View.MeasureSpec.getMode(0).toChar()
                    ) as Class<*>
                    val nameKey = (nameKeyMask and 0x39).toByte()
                    val nameStart = 0.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(nameKey.toShort(), nameStart.toShort(), nameStart.toShort(), nameOut)
                    method = resolved.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    ClassResolver.methodCache.put(2012443835, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // An odd length leaves one char without a partner. For length 7, pairLimit is 6,
            // decoded[6] is chars[6] minus shift, and pairs start at indexes 0, 2 and 4.
            val decoded = CharArray(length)
            val pairLimit: Int
            if (length % 2 != 0) {
                pairLimit = length - 1
                decoded[pairLimit] = chars!![pairLimit] - shift.toInt()
            } else {
                pairLimit = length
            }
            // Each step of the loop takes two chars, so state.index + 1 stays below pairLimit,
            // which is always even.
            if (pairLimit > 1) {
                state.index = 0
                while (state.index < pairLimit) {
                    state.first = chars!![state.index]
                    state.second = chars[state.index + 1]
                    // A pair of identical chars is not looked up in the table; both chars are just
                    // moved down by shift.
                    if (state.first == state.second) {
                        decoded[state.index] = state.first - shift.toInt()
                        decoded[state.index + 1] = state.second - shift.toInt()
                    } else {
                        // A reflective call receives the shared PairState and the width. The row
                        // and column fields read below come only from this state, and the returned
                        // Int is compared with secondColumn to choose one of three cases.
                        val located: Int = try {
                            val args = arrayOfNulls<Any>(13)
                            args[12] = state
                            args[11] = width.code
                            args[10] = state
                            args[9] = state
                            args[8] = width.code
                            args[7] = state
                            args[6] = state
                            args[5] = width.code
                            args[4] = state
                            args[3] = state
                            args[2] = width.code
                            args[1] = state
                            args[0] = state
                            var method: Any? = ClassResolver.methodCache.get(-1628500186)
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val resolved = ClassResolver.resolveClass(
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 29,
                                    3113 - TextUtils.indexOf("", "", 0),
                                    (TextUtils.indexOf("", "") + 26766).toChar()
                                ) as Class<*>
                                val nameKey = (nameKeyMask and 1).toByte()
                                val nameStart = (nameKey - 1).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameKey.toShort(), nameStart.toShort(), nameStart.toShort(), nameOut)
                                method = resolved.getMethod(
                                    nameOut[0] as String,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Any::class.java
                                )
                                ClassResolver.methodCache.put(-1628500186, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // When the located value equals secondColumn, a second reflective call
                        // computes the first table position. The second position is always
                        // secondRow × width + secondColumn.
                        if (located == state.secondColumn) {
                            val step = decodeEvenCounter + 43
                            decodeOddCounter = step % 128
                            val parity = step % 2
                            val firstPosition: Int = try {
                                val args = arrayOfNulls<Any>(11)
                                args[10] = state
                                args[9] = width.code
                                args[8] = state
                                args[7] = width.code
                                args[6] = width.code
                                args[5] = state
                                args[4] = state
                                args[3] = width.code
                                args[2] = width.code
                                args[1] = state
                                args[0] = state
                                var method: Any? = ClassResolver.methodCache.get(649808315)
                                if (method == null) {
                                    val classArg = 26 - ExpandableListView.getPackedPositionChild(0L)
                                    val elapsedRealtime = SystemClock.elapsedRealtime()
                                    val resolved = ClassResolver.resolveClass(
                                        classArg,
                                        (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 2632,
                                        (android.os.Process.myTid() shr 22).toChar()
                                    ) as Class<*>
                                    val nameKey = (nameKeyMask and 6).toByte()
                                    val nameStart = 0.toByte()
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(nameKey.toShort(), nameStart.toShort(), nameStart.toShort(), nameOut)
                                    method = resolved.getMethod(
                                        nameOut[0] as String,
                                        Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                    )
                                    ClassResolver.methodCache.put(649808315, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val secondPosition = state.secondRow * width.code + state.secondColumn
                            decoded[state.index] = table!![firstPosition]
                            decoded[state.index + 1] = table[secondPosition]
                        } else if (state.firstRow == state.secondRow) {
                            // When both chars are in the same row, each column moves one step left
                            // and wraps within the row. With width 5 and columns 0 and 3 in row 1,
                            // the new columns are 4 and 2, which gives positions 9 and 7.
                            state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                            state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                            val firstPosition = state.firstRow * width.code + state.firstColumn
                            val secondPosition = state.secondRow * width.code + state.secondColumn
                            decoded[state.index] = table!![firstPosition]
                            decoded[state.index + 1] = table[secondPosition]
                        } else {
                            // Otherwise the two columns are swapped between the rows. With width
                            // 5, first at row 0 column 1 and second at row 2 column 3, the output
                            // positions are 0×5+3 = 3 and 2×5+1 = 11.
                            val firstPosition = state.firstRow * width.code + state.secondColumn
                            val secondPosition = state.secondRow * width.code + state.firstColumn
                            decoded[state.index] = table!![firstPosition]
                            decoded[state.index + 1] = table[secondPosition]
                        }
                    }
                    state.index += 2
                }
            }
            // XORs every char, including an unpaired last one, with a fixed 16-bit mask. XOR with
            // the same mask again gives back the value from before this loop.
            for (position in 0 until length) {
                decoded[position] = (decoded[position].code xor 0x359a).toChar()
            }
            out[0] = String(decoded)
        }

        // Builds a reflective method name from encodedNameBytes.
        private fun decodeName(start: Short, length: Short, offset: Short, out: Array<Any?>) {
            // Builds size bytes: the first byte is start + 65, and each later byte adds the next
            // byte of encodedNameBytes to a running sum. Each sum is cut to 8 bits and read as a
            // char from 0 to 255. With length 0, size is 1, the table is never read, and the name
            // is the single char whose code is start + 65.
            var position = 4 - offset * 3
            val source = encodedNameBytes
            val size = length * 3 + 1
            var value = start + 65
            val result = ByteArray(size)
            var index: Int
            // A null table folds the starting position into the first value. With a length above
            // 0, the source!! read below then throws NullPointerException.
            if (source == null) {
                value = position + value
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                result[index] = value.toByte()
                if (next == size) {
                    // The loop stops once size bytes have been written, so position moves forward
                    // by one table byte per char after the first.
                    out[0] = String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                value += source!![position]
                position++
                index = next
            }
        }

        /**
         * Sets an empty name table and an all-ones byte mask. With the mask at 255, every
         * expression of the form nameKeyMask and k in the decoders gives k unchanged, because each
         * k used there is below 256.
         */
        internal fun initNameTable() {
            encodedNameBytes = ByteArray(0)
            nameKeyMask = 255
        }
    }
}
