/*
 * CaptureData holds eleven nullable capture values: seven strings and four doubles, two of which
 * are private and read through accessor methods. equals and hashCode both walk all eleven fields
 * in declaration order, and toString emits a label before each value, with every label produced at
 * runtime by one of two companion decoding routines. The accessors, the overrides and the decoders
 * all read and write shared companion counters, branchState/branchToggle and
 * cipherState/cipherToggle, whose values pick the branch each call takes, so behaviour depends on
 * earlier calls on any instance. The decoders reach helper methods through reflection via
 * ClassResolver and store each Method in ClassResolver.methodCache under a fixed integer key, so
 * only the first lookup per key resolves a class and builds a name.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CaptureData private constructor(
    @JvmField var firstText: String? = null,
    @JvmField var firstNumber: Double? = null,
    @JvmField var secondText: String? = null,
    @JvmField var thirdText: String? = null,
    @JvmField var fourthText: String? = null,
    private val secondNumberValue: Double? = null,
    private val thirdNumberValue: Double? = null,
    @JvmField var fifthText: String? = null,
    @JvmField var sixthText: String? = null,
    @JvmField var fourthNumber: Double? = null,
    @JvmField var seventhText: String? = null
) {
    /**
     * This no-argument constructor is the only one callable from outside the class, so every
     * instance built there starts with all eleven values null, and the two private numbers stay
     * null for its lifetime because they are vals.
     */
    constructor() : this(null, null, null, null, null, null, null, null, null, null, null)

    /**
     * Returns secondNumberValue unchanged; the surrounding arithmetic only advances branchToggle
     * from branchState. With branchState 0, branchToggle is first set to 59 and then to 37, and
     * the later write is the one that remains.
     */
    fun secondNumber(): Double? {
        val counter = branchState
        val first = counter + 59
        branchToggle = first % 128
        val value = secondNumberValue
        val second = counter + 37
        branchToggle = second % 128
        if (second % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val fail = 93 / 0
        }
        return value
    }

    /**
     * Returns thirdNumberValue, reading branchToggle and writing branchState, the reverse of
     * secondNumber. With branchToggle 1, branchState becomes 112 and then 80.
     */
    fun thirdNumber(): Double? {
        val counter = branchToggle
        val first = counter + 111
        branchState = first % 128
        val value = thirdNumberValue
        val second = counter + 79
        branchState = second % 128
        if (second % 2 != 0) {
            throw NullPointerException()
        }
        return value
    }

    /**
     * Compares the eleven fields in declaration order and returns at the first mismatch, so the
     * cheaper string comparisons on the leading fields run before the later fields are touched.
     * The first step derives parity from branchToggle, stores it in branchState, and checks it
     * before any field is compared.
     */
    override fun equals(other: Any?): Boolean {
        val forCheck = branchToggle + 55
        var parity = forCheck % 128
        branchState = parity
        if (forCheck % 2 != 0) {
            throw NullPointerException()
        }
        // The identity shortcut result comes from the counters. Example: with branchToggle 1,
        // forCheck is 56 and parity is 56; adding 91 gives 147, branchToggle becomes 19, and 147
        // is odd, so true is returned.
        if (this === other) {
            parity += 91
            branchToggle = parity % 128
            return parity % 2 != 0
        }
        // Anything that is not a CaptureData, including null, is unequal.
        if (other !is CaptureData) return false
        if (firstText != other.firstText) return false
        // Casting to Any? makes Kotlin call Double.equals instead of the IEEE comparison it uses
        // for values statically typed as Double?. As a result NaN equals NaN, while 0.0 and -0.0
        // are unequal. The same rule applies to the other three number fields.
        if ((firstNumber as Any?) != (other.firstNumber as Any?)) return false
        if (secondText != other.secondText) return false
        if (thirdText != other.thirdText) {
            val forCheck1 = branchToggle + 21
            branchState = forCheck1 % 128
            return forCheck1 % 2 != 0
        }
        if (fourthText != other.fourthText) {
            val forCheck1 = branchToggle + 91
            branchState = forCheck1 % 128
            return forCheck1 % 2 != 0
        }
        if ((secondNumberValue as Any?) != (other.secondNumberValue as Any?)) return false
        // A mismatch on thirdNumberValue, and likewise on seventhText further down, advances
        // branchToggle from branchState before returning false.
        if ((thirdNumberValue as Any?) != (other.thirdNumberValue as Any?)) {
            val forCheck2 = branchState + 37
            branchToggle = forCheck2 % 128
            return false
        }
        if (fifthText != other.fifthText) return false
        if (sixthText != other.sixthText) return false
        if ((fourthNumber as Any?) != (other.fourthNumber as Any?)) return false
        if (seventhText != other.seventhText) {
            val forCheck3 = branchState + 9
            branchToggle = forCheck3 % 128
            return false
        }
        return true
    }

    /**
     * Combines the field hashes with the usual multiply-by-31 polynomial in the same field order
     * as equals. After each field is added, the running total is multiplied by 31, and Int
     * overflow wraps silently. A null field otherwise adds 0.
     */
    override fun hashCode(): Int {
        val forCheck = branchState + 77
        branchToggle = forCheck % 128
        if (forCheck % 2 == 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val fail = 93 / 0
        }
        // Example: if firstText is "a", its hash is 97, and result is 3007 after this step.
        val hashCode = firstText?.hashCode() ?: 0
        var result = hashCode * 31
        result = (result + (firstNumber?.hashCode() ?: 0)) * 31
        result = (result + (secondText?.hashCode() ?: 0)) * 31
        result = (result + (thirdText?.hashCode() ?: 0)) * 31
        result = (result + (fourthText?.hashCode() ?: 0)) * 31
        result = (result + (secondNumberValue?.hashCode() ?: 0)) * 31
        val thirdNumberHash: Int
        // When thirdNumberValue is null, this adds 0 and moves branchState on from branchToggle;
        // sixthText below follows the same pattern.
        if (thirdNumberValue == null) {
            val step = branchToggle + 69
            branchState = step % 128
            thirdNumberHash = 0
        } else {
            thirdNumberHash = thirdNumberValue.hashCode()
        }
        result = (result + thirdNumberHash) * 31
        val fifthTextValue = fifthText
        val fifthTextHash: Int
        if (fifthTextValue == null) {
            val step = branchToggle + 75
            branchState = step % 128
            fifthTextHash = if (step % 2 != 0) 1 else 0
        } else {
            fifthTextHash = fifthTextValue.hashCode()
        }
        result = (result + fifthTextHash) * 31
        val sixthTextValue = sixthText
        val sixthTextHash: Int
        if (sixthTextValue == null) {
            val step = branchToggle + 41
            branchState = step % 128
            sixthTextHash = 0
        } else {
            sixthTextHash = sixthTextValue.hashCode()
        }
        result = (result + sixthTextHash) * 31
        result = (result + (fourthNumber?.hashCode() ?: 0)) * 31
        val seventhTextValue = seventhText
        var seventhTextHash = 0
        if (seventhTextValue == null) {
            val step = branchState + 71
            branchToggle = step % 128
            if (step % 2 == 0) {
                seventhTextHash = 1
            }
        } else {
            seventhTextHash = seventhTextValue.hashCode()
        }
        // The last field is added without a trailing multiplication, so the value has the form
        // ((h1*31 + h2)*31 + ...)*31 + h11.
        return result + seventhTextHash
    }

    /**
     * Builds one line of label plus value for each field, in the order firstText, firstNumber,
     * secondText, thirdText, fourthText, secondNumberValue, thirdNumberValue, fifthText,
     * sixthText, fourthNumber, seventhText, and ends with ')'. Each label is decoded into slot 0
     * of a one-element array, cast to String and interned. Null values are appended as "null" by
     * StringBuilder.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val firstLabel = arrayOfNulls<Any>(1)
        // The length passed to decodeBlocks is a platform call's result plus a constant. Every
        // later label's arguments are built the same way, with a constant adjusted by a sign test
        // or a shifted platform value.
        decodeBlocks(intArrayOf(), KeyEvent.getDeadChar(0, 0) + 20, firstLabel)
        builder.append((firstLabel[0] as String).intern()).append(firstText)
        val secondLabel = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), Color.green(0) + 11, secondLabel)
        builder.append((secondLabel[0] as String).intern()).append(firstNumber)
        // Here start is 1 minus the sign of the CPU time, so a positive elapsed time gives start
        // 0. The fade duration shifted right by 16 adds 0 for any value below 65536.
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val thirdLabel = arrayOfNulls<Any>(1)
        decodeWithSeed(
            1 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
            ((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 13441).toChar(),
            7 - Drawable.resolveOpacity(0, 0),
            thirdLabel
        )
        builder.append((thirdLabel[0] as String).intern()).append(secondText)
        // The sign of the minimum volume, -1, 0 or 1, is added to 10 to form this label's length.
        val minVolume = AudioTrack.getMinVolume()
        val fourthLabel = arrayOfNulls<Any>(1)
        decodeBlocks(
            intArrayOf(),
            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 10,
            fourthLabel
        )
        builder.append((fourthLabel[0] as String).intern()).append(thirdText)
        val fifthLabel = arrayOfNulls<Any>(1)
        // A process id below 2^22 shifts to 0, so the length stays at 10. The thread id in the
        // eleventh label works the same way with base 8.
        decodeBlocks(intArrayOf(), 10 - (android.os.Process.myPid() shr 22), fifthLabel)
        builder.append((fifthLabel[0] as String).intern()).append(fourthText)
        val sixthStart = (ViewConfiguration.getTapTimeout() shr 16) + 7
        val maxVolume = AudioTrack.getMaxVolume()
        // The sign of the maximum volume moves the seed by one, so a positive maximum gives 18651.
        val sixthSeed = ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 18650).toChar()
        val minVolume1 = AudioTrack.getMinVolume()
        val sixthLength = (if (minVolume1 > 0.0f) 1 else if (minVolume1 == 0.0f) 0 else -1) + 11
        val sixthLabel = arrayOfNulls<Any>(1)
        decodeWithSeed(sixthStart, sixthSeed, sixthLength, sixthLabel)
        builder.append((sixthLabel[0] as String).intern()).append(secondNumberValue)
        // View.getDefaultSize(0, 0) returns the size 0 for an unspecified measure spec, so start
        // is 18 here.
        val seventhStart = 18 - View.getDefaultSize(0, 0)
        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
        // The sign of the packed position becomes the seed char; a sign of -1 would convert to
        // char code 0xFFFF.
        val seventhSeed =
            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1).toChar()
        val seventhLength = 12 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val seventhLabel = arrayOfNulls<Any>(1)
        decodeWithSeed(seventhStart, seventhSeed, seventhLength, seventhLabel)
        builder.append((seventhLabel[0] as String).intern()).append(thirdNumberValue)
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction of 0 is 0.0, whose sign is 0, so start is 30.
        val eighthStart = 30 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        // Android thread priorities run from -20 to 19, so priority + 20 lies between 0 and 39 and
        // shifts right by 6 to 0. That leaves the seed at 14355 and the length at 7.
        val eighthSeed = (14355 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)).toChar()
        val eighthLength = 7 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
        val eighthLabel = arrayOfNulls<Any>(1)
        decodeWithSeed(eighthStart, eighthSeed, eighthLength, eighthLabel)
        builder.append((eighthLabel[0] as String).intern()).append(fifthText)
        val ninthLabel = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), TextUtils.getCapsMode("", 0, 0) + 13, ninthLabel)
        builder.append((ninthLabel[0] as String).intern()).append(sixthText)
        // A touch slop below 256 shifts to 0, giving start 37.
        val tenthStart = (ViewConfiguration.getWindowTouchSlop() shr 8) + 37
        val tenthSeed = KeyEvent.keyCodeFromString("").toChar()
        val tenthLength = View.combineMeasuredStates(0, 0) + 12
        val tenthLabel = arrayOfNulls<Any>(1)
        decodeWithSeed(tenthStart, tenthSeed, tenthLength, tenthLabel)
        builder.append((tenthLabel[0] as String).intern()).append(fourthNumber)
        val eleventhLabel = arrayOfNulls<Any>(1)
        decodeBlocks(intArrayOf(), 8 - (android.os.Process.myTid() shr 22), eleventhLabel)
        // ')' closes the text after the last value.
        builder.append((eleventhLabel[0] as String).intern()).append(seventhText).append(')')
        val s = builder.toString()
        // Building the string also advances branchState from branchToggle before the result is
        // returned.
        val forCheck = branchToggle + 57
        branchState = forCheck % 128
        return s
    }

    /**
     * State here is shared by every CaptureData instance and by both decoders. All of it is
     * mutable except cipherSeed.
     */
    private companion object {
        private var decodeTable: ByteArray? = null
        private var decodeOffset: Int = 0

        init {
            // decodeTable is the only table decodeName reads its running byte deltas from.
            decodeTable = byteArrayOf()
            decodeOffset = 28
        }

        // Counters that drive the branch selection of the decoding routines.
        private var cipherState = 0
        private var cipherToggle = 1

        // Counters that drive the branch selection of the accessors and overrides.
        private var branchState = 0
        private var branchToggle = 1

        /**
         * Each decodeBlocks call runs every element of cipherKey through a reflective int-to-int
         * method, making two independent transformed copies. The original array itself is never
         * replaced.
         */
        private var cipherKey: IntArray? = intArrayOf()
        /**
         * decodeWithSeed reads chars from here starting at its start argument. start plus length
         * must stay within the array.
         */
        private var cipherChars: CharArray = charArrayOf()
        /**
         * This is passed unchanged as the third argument of the four-argument mixing method in
         * decodeWithSeed.
         */
        private const val cipherSeed: Long = -4094300301553230823L

        // Decodes `length` chars of the char table starting at `start`, mixed with `seed`.
        private fun decodeWithSeed(start: Int, seed: Char, length: Int, out: Array<Any?>) {
            // holder.index is the loop position for both passes. The loops never increment it
            // themselves; they rely on the reflective two-argument call that receives holder to
            // advance it.
            val holder = IndexHolder()
            // The first pass stores one Long per output char here, and the second pass narrows
            // these Longs to chars.
            val values = LongArray(length)
            holder.index = 0
            while (holder.index < length) {
                val forCheck = cipherToggle + 1
                cipherState = forCheck % 128
                if (forCheck % 2 != 0) {
                    val index = holder.index
                    val ch = cipherChars[start % holder.index]
                    val charValue = try {
                        val arguments = arrayOf<Any?>(ch.code)
                        // The method is looked up in the cache by key; on a miss the class is
                        // resolved from three computed arguments, the method name is built by
                        // decodeName, getMethod is called with a single int parameter, and the
                        // result is stored so later calls skip all of this.
                        var method = ClassResolver.methodCache[1526814333]
                        if (method == null) {
                            val type = ClassResolver.resolveClass(
                                TextUtils.indexOf("", '0', 0, 0) + 52,
                                TextUtils.getCapsMode("", 0, 0) + 867,
                                (ExpandableListView.getPackedPositionChild(0L) + 30726).toChar()
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // Here b is -1 and b1 is 0, so decodeName receives offset -1, half 0
                            // and base 0x11. Because half is 0, last is 0, so decodeName writes a
                            // single byte equal to 118 minus base and returns without reading
                            // decodeTable.
                            decodeName(b.toShort(), b1.toShort(), (b1.toInt() or 0x11).toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[1526814333] = method
                        }
                        (method as Method).invoke(null, *arguments) as Long
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target in
                        // InvocationTargetException. Rethrowing the cause lets the caller see the
                        // original exception, and the exception itself is rethrown when there is
                        // no cause.
                        throw e.cause ?: e
                    }
                    val position = holder.index.toLong()
                    val seedKey = cipherSeed
                    val mixed = try {
                        val arguments = arrayOfNulls<Any>(4)
                        arguments[3] = seed.code
                        arguments[2] = seedKey
                        arguments[1] = position
                        // Arguments are passed as (char value, position, cipherSeed, seed code),
                        // which matches the long, long, long, int parameter list requested from
                        // getMethod.
                        arguments[0] = charValue
                        var method = ClassResolver.methodCache[790308448]
                        if (method == null) {
                            val maxVolume = AudioTrack.getMaxVolume()
                            val type = ClassResolver.resolveClass(
                                (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 46,
                                ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 645,
                                (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toShort(), (b1.toInt() or 0x15).toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ClassResolver.methodCache[790308448] = method
                        }
                        (method as Method).invoke(null, *arguments) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Each mixed Long is stored at the position read before the advancing call, so
                    // the write lands in the correct slot even after holder.index changes.
                    values[index] = mixed
                    try {
                        val arguments = arrayOfNulls<Any>(2)
                        arguments[1] = holder
                        arguments[0] = holder
                        var method = ClassResolver.methodCache[-1779552714]
                        if (method == null) {
                            method = (ClassResolver.resolveClass(
                                55 - TextUtils.getTrimmedLength(""),
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 52,
                                (16897 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ClassResolver.methodCache[-1779552714] = method
                        }
                        (method as Method).invoke(null, *arguments)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val index = holder.index
                    // In this branch, chars are read from cipherChars at start + index.
                    val ch = cipherChars[start + holder.index]
                    val charValue = try {
                        val arguments = arrayOf<Any?>(ch.code)
                        var method = ClassResolver.methodCache[1526814333]
                        if (method == null) {
                            val type = ClassResolver.resolveClass(
                                TextUtils.getCapsMode("", 0, 0) + 51,
                                867 - (ViewConfiguration.getTouchSlop() shr 8),
                                (30725 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar()
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toShort(), (b1.toInt() or 0x11).toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[1526814333] = method
                        }
                        (method as Method).invoke(null, *arguments) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val position = holder.index.toLong()
                    val seedKey = cipherSeed
                    val mixed = try {
                        val arguments = arrayOfNulls<Any>(4)
                        arguments[3] = seed.code
                        arguments[2] = seedKey
                        arguments[1] = position
                        arguments[0] = charValue
                        var method = ClassResolver.methodCache[790308448]
                        if (method == null) {
                            val type = ClassResolver.resolveClass(
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 47,
                                645 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (ImageFormat.getBitsPerPixel(0) + 1).toChar()
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toShort(), (b1.toInt() or 0x15).toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ClassResolver.methodCache[790308448] = method
                        }
                        (method as Method).invoke(null, *arguments) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[index] = mixed
                    try {
                        val arguments = arrayOfNulls<Any>(2)
                        arguments[1] = holder
                        arguments[0] = holder
                        var method = ClassResolver.methodCache[-1779552714]
                        if (method == null) {
                            val first = (android.os.Process.myTid() shr 22) + 55
                            val second = 52 - Color.blue(0)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            method = (ClassResolver.resolveClass(
                                first,
                                second,
                                ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 16896).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ClassResolver.methodCache[-1779552714] = method
                        }
                        (method as Method).invoke(null, *arguments)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass starts over at index 0 and converts each stored Long into one char.
            val chars = CharArray(length)
            holder.index = 0
            val entry = cipherState + 97
            cipherToggle = entry % 128
            while (holder.index < length) {
                val step = cipherState + 95
                cipherToggle = step % 128
                // toInt() keeps the low 32 bits and toChar() the low 16. Example: 0x10041 becomes
                // 65601 and then char code 65.
                chars[holder.index] = values[holder.index].toInt().toChar()
                try {
                    val arguments = arrayOfNulls<Any>(2)
                    arguments[1] = holder
                    arguments[0] = holder
                    var method = ClassResolver.methodCache[-1779552714]
                    if (method == null) {
                        method = (ClassResolver.resolveClass(
                            55 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            52 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (-16760319 - Color.rgb(0, 0, 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ClassResolver.methodCache[-1779552714] = method
                    }
                    (method as Method).invoke(null, *arguments)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The decoded text goes into out[0] for the caller to cast.
            out[0] = String(chars)
        }

        // Decodes the packed int pairs of `input` with the round keys and keeps `length` chars.
        private fun decodeBlocks(input: IntArray, length: Int, out: Array<Any?>) {
            // state holds the two 32-bit halves being processed and the block position, and it is
            // passed to the reflective helpers, which may read or change it.
            val state = BlockCipherState()
            val block = CharArray(4)
            val chars = CharArray(input.size * 2)
            // If cipherKey is null this copy stays null, and the !! below then throws
            // NullPointerException. A non-null cipherKey is therefore a precondition of
            // decodeBlocks.
            var keys = cipherKey
            if (keys != null) {
                val size = keys.size
                val transformed = IntArray(size)
                var i = 0
                while (i < size) {
                    val forCheck = cipherToggle + 109
                    cipherState = forCheck % 128
                    if (forCheck % 2 != 0) {
                        val key = keys[i]
                        val value = try {
                            val arguments = arrayOf<Any?>(key)
                            var method = ClassResolver.methodCache[317792223]
                            if (method == null) {
                                val type = ClassResolver.resolveClass(
                                    52 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                    2122 - TextUtils.indexOf("", '0', 0),
                                    (AndroidCharacter.getMirror('0').code - 48).toChar()
                                ) as Class<*>
                                val b: Byte = -1
                                val b1 = (b + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toShort(), b1.toShort(), (b1 + 3).toByte().toShort(), name)
                                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ClassResolver.methodCache[317792223] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        transformed[i] = value
                        i = i shr 1
                        continue
                    }
                    val key = keys[i]
                    val value = try {
                        val arguments = arrayOf<Any?>(key)
                        var method = ClassResolver.methodCache[317792223]
                        if (method == null) {
                            val first = TextUtils.indexOf("", "", 0) + 52
                            val second = TextUtils.lastIndexOf("", '0') + 2124
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ClassResolver.resolveClass(
                                first,
                                second,
                                (1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar()
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toShort(), (b1 + 3).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[317792223] = method
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformed[i] = value
                    i++
                }
                keys = transformed
            }
            // size comes from the first transformed copy, which has the same length as cipherKey.
            val size = keys!!.size
            val roundKeys = IntArray(size)
            // A second transformed copy of cipherKey is built independently of the first, and its
            // first size entries become roundKeys.
            var sourceKeys = cipherKey
            if (sourceKeys != null) {
                val sourceSize = sourceKeys.size
                val transformedSource = IntArray(sourceSize)
                for (j in 0 until sourceSize) {
                    val key = sourceKeys[j]
                    val value = try {
                        val arguments = arrayOf<Any?>(key)
                        var method = ClassResolver.methodCache[317792223]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val type = ClassResolver.resolveClass(
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 52,
                                2123 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                (-1 - MotionEvent.axisFromString("")).toChar()
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toShort(), (b1 + 3).toByte().toShort(), name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[317792223] = method
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    transformedSource[j] = value
                }
                sourceKeys = transformedSource
            }
            System.arraycopy(sourceKeys, 0, roundKeys, 0, size)
            state.position = 0
            val entry = cipherToggle + 79
            cipherState = entry % 128
            // Input is read two ints per block (position and position + 1), so input needs an even
            // length. state.position is advanced only by the reflective call near the end of the
            // loop body.
            while (state.position < input.size) {
                // Splitting each int into high and low 16-bit chars and recombining them gives
                // back the same int. toChar() keeps only the low 16 bits, so the sign extension
                // from shr is dropped. Example: 0x00410042 gives block[0] 0x0041, block[1] 0x0042,
                // and left 0x00410042.
                block[0] = (input[state.position] shr 16).toChar()
                block[1] = input[state.position].toChar()
                block[2] = (input[state.position + 1] shr 16).toChar()
                block[3] = input[state.position + 1].toChar()
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // transformKeys is called on roundKeys once before and once after each block's
                // rounds. Because roundKeys is shared across blocks, these calls alter the keys
                // the next block sees.
                BlockCipherState.transformKeys(roundKeys)
                var round = 0
                while (round < 16) {
                    val forCheck = cipherToggle + 113
                    cipherState = forCheck % 128
                    if (forCheck % 2 != 0) {
                        // In each round, left is XORed with the round key and passed through
                        // roundFunction. The reflective helper then combines that output with
                        // state to give the new right, while the old right becomes left.
                        state.left = state.left xor roundKeys[round]
                        val mixed = BlockCipherState.roundFunction(state.left)
                        val result = try {
                            val arguments = arrayOfNulls<Any>(4)
                            arguments[3] = state
                            arguments[2] = state
                            arguments[1] = mixed
                            arguments[0] = state
                            var method = ClassResolver.methodCache[2090314269]
                            if (method == null) {
                                val type = ClassResolver.resolveClass(
                                    45 - TextUtils.indexOf("", '0', 0, 0),
                                    MotionEvent.axisFromString("") + 1940,
                                    (61820 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                                ) as Class<*>
                                val b: Byte = -1
                                val b1 = (b + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(b.toShort(), b1.toShort(), b1.toShort(), name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                ClassResolver.methodCache[2090314269] = method
                            }
                            (method as Method).invoke(null, *arguments) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = result
                        round += 66
                        continue
                    }
                    state.left = state.left xor roundKeys[round]
                    val mixed = BlockCipherState.roundFunction(state.left)
                    val result = try {
                        val arguments = arrayOfNulls<Any>(4)
                        arguments[3] = state
                        arguments[2] = state
                        arguments[1] = mixed
                        arguments[0] = state
                        var method = ClassResolver.methodCache[2090314269]
                        if (method == null) {
                            val type = ClassResolver.resolveClass(
                                46 - TextUtils.getOffsetAfter("", 0),
                                View.combineMeasuredStates(0, 0) + 1939,
                                (61820 - TextUtils.getOffsetBefore("", 0)).toChar()
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(b.toShort(), b1.toShort(), b1.toShort(), name)
                            method = type.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ClassResolver.methodCache[2090314269] = method
                        }
                        (method as Method).invoke(null, *arguments) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                    round++
                }
                // After the rounds, swapping left and right again reverses the exchange made in
                // the last round. Then right is XORed with roundKeys[16] and left with
                // roundKeys[17], so roundKeys must hold at least 18 entries.
                val left = state.left
                state.left = state.right
                state.right = left
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                // ushr and toChar() split each half back into two 16-bit chars in the same
                // high-then-low order the input used.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockCipherState.transformKeys(roundKeys)
                // The four chars of each block are written at position*2 through position*2 + 3 in
                // chars, which has 2 * input.size slots.
                chars[state.position * 2] = block[0]
                chars[state.position * 2 + 1] = block[1]
                chars[state.position * 2 + 2] = block[2]
                chars[state.position * 2 + 3] = block[3]
                // This reflective call receives state twice and is the only step in the loop that
                // advances state.position.
                try {
                    val arguments = arrayOfNulls<Any>(2)
                    arguments[1] = state
                    arguments[0] = state
                    var method = ClassResolver.methodCache[-354853043]
                    if (method == null) {
                        val first = 61 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        method = (ClassResolver.resolveClass(
                            first,
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 3288,
                            (43519 - Drawable.resolveOpacity(0, 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ClassResolver.methodCache[-354853043] = method
                    }
                    (method as Method).invoke(null, *arguments)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val step = cipherState + 57
                cipherToggle = step % 128
            }
            // Only the first length chars are kept. A length larger than 2 * input.size makes the
            // String constructor throw StringIndexOutOfBoundsException.
            out[0] = String(chars, 0, length)
        }

        // Builds a method name from the byte table by running sums.
        private fun decodeName(offset: Short, half: Short, base: Short, out: Array<Any?>) {
            // Each output byte is a running sum. Byte 0 is 118 minus base, and byte k adds
            // decodeTable entries offset+5 through offset+4+k. Byte values wrap modulo 256 when
            // they are stored.
            var value = 118 - base
            // last is the final byte index, so the name is half * 2 + 1 bytes long.
            val last = half * 2
            val table = decodeTable
            var position = offset + 4
            val bytes = ByteArray(last + 1)
            var index: Int
            // With a null table, the starting value becomes position + last. The table is read
            // only when more than one byte is needed, so with half 0 a null table is never
            // dereferenced.
            if (table == null) {
                index = 0
                value = position + last
            } else {
                index = 0
            }
            // The loop stops right after writing index last, so the table is read once per byte
            // after the first.
            while (true) {
                position++
                bytes[index] = value.toByte()
                val next = index + 1
                if (index == last) {
                    // ISO-8859-1 maps each byte to exactly one char from 0 to 255, with negative
                    // bytes landing in 128 to 255, so the name has as many chars as bytes.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // position is incremented before each read, so the first table entry read is at
                // offset + 5.
                val b = table!![position]
                index = next
                value = b + value
            }
        }
    }
}
