/*
 * Builds constant strings by running encrypted int blocks through a 16-round routine with 18 keys.
 * The routine's key conversion, round step and index advance are static methods found by
 * reflection and cached in ReflectiveLoader.methodCache. The companion init seeds four counters,
 * fills the key table and the byte table, then decodes the three deprecated string fields, so both
 * tables must be set before decode runs. selectString uses its three flags to pick the length to
 * decode. The names of the reflected methods are rebuilt byte by byte from encodedBytes by
 * decodeBytesToString, and the counters change on each call only to choose branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

@Suppress("unused")
class SystemChecks {

    /**
     * Holds all state and logic statically; the class itself has no instance members.
     */
    companion object {
        // FlagPair loads hidden classes under this name: see HiddenClasses.
        @JvmField
        val methodCache: MutableMap<Any, Any?> = HashMap()

        /**
         * Passes the char argument to HiddenClasses.resolve as its integer code.
         */
        @JvmStatic
        fun resolveClass(a: Int, b: Int, c: Char): Class<*> = HiddenClasses.resolve(a, b, c.code)

        /**
         * Byte table read by decodeBytesToString; its first entry also supplies the length and
         * offset arguments for every reflected method name, so it must hold at least one byte
         * before any uncached lookup.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedLength = 0
        /**
         * Key table; decode converts each entry through a reflected int method, and any non-empty
         * input needs at least 18 converted entries: 16 round keys plus keys[16] and keys[17].
         */
        private var intTable: IntArray? = null

        // Counters driving the opaque branches of the decoder and selector.
        private var decodeSeed = 0
        private var decodeStep = 0
        private var selectorSeed = 0
        private var selectorStep = 0

        /**
         * The three decoded strings are interned, so equal strings share one instance.
         */
        @JvmField
        @Deprecated("")
        val decodedFirst: String

        @JvmField
        @Deprecated("")
        val decodedSecond: String

        @JvmField
        @Deprecated("")
        val decodedThird: String

        /**
         * Order matters: both tables must exist and the counters must be seeded before the three
         * decode calls below.
         */
        init {
            initEncodedBytes()
            decodeSeed = 0
            decodeStep = 1
            selectorSeed = 0
            selectorStep = 1
            initIntTable()
            // makeMeasureSpec(0, 0) yields 0, so this asks for 5 chars.
            decodedFirst = decode(
                intArrayOf(),
                5 - View.MeasureSpec.makeMeasureSpec(0, 0),
            ).intern()
            // A zero complex value gives a fraction of 0.0, so the sign test yields 0 and the
            // length is 9.
            val complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F)
            decodedSecond = decode(
                intArrayOf(),
                9 - (if (complexToFraction > 0.0F) 1 else if (complexToFraction == 0.0F) 0 else -1),
            ).intern()
            // Only the sign of the clock reading is used; a positive uptime gives 1 + 5 = 6 chars.
            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            decodedThird = decode(
                intArrayOf(),
                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 5,
            ).intern()
            // With selectorStep seeded to 1, step is 26, selectorSeed becomes 26 and the even step
            // skips the throw.
            val step = selectorStep + 25
            selectorSeed = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        /**
         * Returns one of the decoded strings depending on the given flags.
         */
        @JvmStatic
        fun selectString(primaryFlag: Boolean, secondaryFlag: Boolean, fallbackFlag: Boolean): String {
            val entry = selectorSeed + 61
            selectorStep = entry % 128
            // Default result: getSize(0) is 0, so it is 6 chars long.
            var result = decode(intArrayOf(), 6 - View.MeasureSpec.getSize(0)).intern()
            // The method returns early only when both secondaryFlag and primaryFlag are false. It
            // then gives the 6-char default or, if fallbackFlag is set, a string whose length
            // depends on getGidForName; every other flag combination falls through to the
            // min-volume case.
            if (!secondaryFlag) {
                val step = selectorStep + 91
                selectorSeed = step % 128
                if (!primaryFlag) {
                    if (fallbackFlag) {
                        result = decode(intArrayOf(), Process.getGidForName("") + 6).intern()
                    }
                    return result
                }
            }
            // getMinVolume is 0.0, so the sign term is 0 and the length is 9.
            val minVolume = AudioTrack.getMinVolume()
            result = decode(
                intArrayOf(),
                (if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1) + 9,
            ).intern()
            return result
        }

        /**
         * Decrypts [input] block by block with the key table, whose entries and round
         * helpers are resolved reflectively, and returns the first [fieldF2] chars.
         */
        private fun decode(input: IntArray, fieldF2: Int): String {
            // worker carries the block index and the left and right 32-bit halves between rounds
            // and the reflected helpers.
            val worker = CipherState()
            val customCharset = CharArray(4)
            // Each input int yields two 16-bit chars, so the output buffer is twice the input
            // length.
            val decodeArray = CharArray(input.size * 2)
            var atomicIntToWrite = intTable
            if (atomicIntToWrite != null) {
                val size = atomicIntToWrite.size
                val converted = IntArray(size)
                var i = 0
                while (i < size) {
                    // On the first call decodeSeed is 0, so step is 97; decodeSeed is not changed
                    // inside this loop, so the odd lower path runs for every entry.
                    val step = decodeSeed + 97
                    decodeStep = step % 128
                    if (step % 2 == 0) {
                        val entry = atomicIntToWrite[i]
                        val value = try {
                            val args = arrayOf<Any?>(entry)
                            // The method is resolved once: the owner class comes from loadClass,
                            // the name from decodeBytesToString, and the result is cached so later
                            // entries skip the lookup.
                            var method = ReflectiveLoader.methodCache[317792223]
                            if (method == null) {
                                // Each argument is an API call that returns 0 for these inputs,
                                // giving ids 52 and 2123 and char 0.
                                val owner = ReflectiveLoader.loadClass(
                                    ExpandableListView.getPackedPositionType(0L) + 52,
                                    2123 - Color.green(0),
                                    TextUtils.getOffsetBefore("", 0).toChar(),
                                ) as Class<*>
                                val first = encodedBytes!![0]
                                val second = first
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeBytesToString(first.toShort(), second.toShort(), second.toInt(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                ReflectiveLoader.methodCache[317792223] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            // Method.invoke wraps the target's exception in
                            // InvocationTargetException; rethrowing the cause surfaces the
                            // helper's own error, while lookup failures with no cause are rethrown
                            // unchanged.
                            throw e.cause ?: e
                        }
                        converted[i] = value
                        i--
                        continue
                    }
                    val entry = atomicIntToWrite[i]
                    val value = try {
                        val args = arrayOf<Any?>(entry)
                        var method = ReflectiveLoader.methodCache[317792223]
                        if (method == null) {
                            // Same lookup as the upper branch: a pressed-state duration below 2^16
                            // shifts to 0 and the other calls return 0, so the ids are again 52,
                            // 2123 and char 0.
                            val owner = ReflectiveLoader.loadClass(
                                52 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                KeyEvent.normalizeMetaState(0) + 2123,
                                View.combineMeasuredStates(0, 0).toChar(),
                            ) as Class<*>
                            val first = encodedBytes!![0]
                            val second = first
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(first.toShort(), second.toShort(), second.toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectiveLoader.methodCache[317792223] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[i] = value
                    i++
                }
                // After the loop decodeStep is 97, so decodeSeed becomes 140 % 128 = 12.
                val step = decodeStep + 43
                decodeSeed = step % 128
                atomicIntToWrite = converted
            }
            // The key count comes from the first pass's size, while the key values come from the
            // second pass below.
            val length = atomicIntToWrite!!.size
            val keys = IntArray(length)
            // The second pass converts the original table again with the same cached method, and
            // its result fills keys.
            var sourceTable = intTable
            if (sourceTable != null) {
                val sourceLength = sourceTable.size
                val converted = IntArray(sourceLength)
                for (i in 0 until sourceLength) {
                    val entry = sourceTable[i]
                    val value = try {
                        val args = arrayOf<Any?>(entry)
                        var method = ReflectiveLoader.methodCache[317792223]
                        if (method == null) {
                            val classId = 52 - ExpandableListView.getPackedPositionGroup(0L)
                            // Thread ids below 2^22 shift to 0, and a max volume of 1.0 makes the
                            // char term 1 - 1 = 0, matching the other two lookups.
                            val classOffset = 2123 - (Process.myTid() shr 22)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val owner = ReflectiveLoader.loadClass(
                                classId,
                                classOffset,
                                ((if (maxVolume > 0.0F) 1 else if (maxVolume == 0.0F) 0 else -1) - 1).toChar(),
                            ) as Class<*>
                            val first = encodedBytes!![0]
                            val second = first
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeBytesToString(first.toShort(), second.toShort(), second.toInt(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectiveLoader.methodCache[317792223] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    converted[i] = value
                }
                sourceTable = converted
            }
            // Copies exactly length entries; both passes read the same table, so the sizes agree.
            System.arraycopy(sourceTable, 0, keys, 0, length)
            worker.index = 0
            while (worker.index < input.size) {
                val step = decodeStep + 69
                decodeSeed = step % 128
                // Each block reads input[index] and input[index + 1], splits each int into a high
                // and a low 16-bit char, and rejoins them as the left and right halves.
                customCharset[0] = (input[worker.index] shr 16).toChar()
                customCharset[1] = input[worker.index].toChar()
                customCharset[2] = (input[worker.index + 1] shr 16).toChar()
                customCharset[3] = input[worker.index + 1].toChar()
                worker.left = (customCharset[0].code shl 16) + customCharset[1].code
                worker.right = (customCharset[2].code shl 16) + customCharset[3].code
                // prepareKeys runs on the key array before the rounds and again after each block.
                CipherState.prepareKeys(keys)
                // In each round, left is mixed with the round key and the reflected helper
                // computes the new right from worker and the roundFunction value; the old right
                // then moves to left.
                for (round in 0 until 16) {
                    worker.left = worker.left xor keys[round]
                    val slotFunction = CipherState.roundFunction(worker.left)
                    val functionResult = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = worker
                        args[2] = worker
                        args[1] = slotFunction
                        args[0] = worker
                        var method = ReflectiveLoader.methodCache[2090314269]
                        if (method == null) {
                            // With a drawing-cache size below 2^24 the class id is 46;
                            // complexToFloat(0) is 0.0, giving 1939; indexOf on an empty string is
                            // -1, giving char 61820.
                            val classId = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 46
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val owner = ReflectiveLoader.loadClass(
                                classId,
                                1939 - (if (complexToFloat > 0.0F) 1 else if (complexToFloat == 0.0F) 0 else -1),
                                (TextUtils.indexOf("", '0', 0, 0) + 61821).toChar(),
                            ) as Class<*>
                            val first = encodedBytes!![0]
                            val second = first
                            val nameOut = arrayOfNulls<Any>(1)
                            // This name passes the byte and the byte plus one as its first two
                            // arguments, unlike the int-helper lookups.
                            decodeBytesToString(
                                second.toShort(),
                                (second + 1).toByte().toShort(),
                                first.toInt(),
                                nameOut,
                            )
                            // The signature (Object, int, Object, Object) matches the args array:
                            // worker, the round value, worker, worker.
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java,
                            )
                            ReflectiveLoader.methodCache[2090314269] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    worker.left = worker.right
                    worker.right = functionResult
                }
                // Undoes the swap from the last round, then applies keys[16] to right and keys[17]
                // to left.
                val temp = worker.left
                worker.left = worker.right
                worker.right = temp
                worker.right = worker.right xor keys[16]
                worker.left = worker.left xor keys[17]
                // Splits each half back into two 16-bit chars, high part first.
                customCharset[0] = (worker.left ushr 16).toChar()
                customCharset[1] = worker.left.toChar()
                customCharset[2] = (worker.right ushr 16).toChar()
                customCharset[3] = worker.right.toChar()
                CipherState.prepareKeys(keys)
                // Four chars land at index*2 through index*2 + 3, which stays inside decodeArray
                // when the index moves by two ints per block.
                decodeArray[worker.index * 2] = customCharset[0]
                decodeArray[worker.index * 2 + 1] = customCharset[1]
                decodeArray[worker.index * 2 + 2] = customCharset[2]
                decodeArray[worker.index * 2 + 3] = customCharset[3]
                // Advances the block index held by the worker.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = worker
                    args[0] = worker
                    var method = ReflectiveLoader.methodCache[-354853043]
                    if (method == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val uptimeMillis = SystemClock.uptimeMillis()
                        // A child packed position has its top type bit set and is negative, so the
                        // first id is 61; a positive uptime gives 3289, and a scroll-bar size
                        // below 256 gives char 43519.
                        method = (ReflectiveLoader.loadClass(
                            (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 62,
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 3288,
                            (43519 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar(),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectiveLoader.methodCache[-354853043] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first fieldF2 chars are kept, so fieldF2 must not exceed the length of
            // decodeArray.
            return String(decodeArray, 0, fieldF2)
        }

        @JvmStatic
        internal fun initIntTable() {
            // Resets the key table, which decode reads on each call.
            intTable = intArrayOf()
        }

        /**
         * Decodes a method name from the encoded bytes and stores it in `triple[0]`.
         */
        private fun decodeBytesToString(
            keyByte1Plus: Short,
            keyByte1Second: Short,
            keyLength: Int,
            triple: Array<Any?>,
        ) {
            // The output length is 1 - 2 * keyByte1Plus, so the byte must be negative; -3, for
            // example, gives 7 bytes.
            val keySize = 1 - keyByte1Plus * 2
            var decodeIndex = keyLength * 2 + 4
            // The first output byte is this seed, 3 * keyByte1Second + 115; each later byte
            // subtracts the next table byte, so a seed of 115 followed by a table byte of 2 gives
            // 113.
            var keyNumericSeed = keyByte1Second * 3 + 115
            val keyBytes = encodedBytes
            val result = ByteArray(keySize)
            var keyByteCounter: Int
            // Without a table, the seed is keySize minus decodeIndex instead.
            if (keyBytes == null) {
                keyNumericSeed = keySize + -decodeIndex
                decodeIndex++
                keyByteCounter = 0
            } else {
                keyByteCounter = 0
            }
            while (true) {
                result[keyByteCounter] = keyNumericSeed.toByte()
                if (++keyByteCounter == keySize) {
                    // ISO-8859-1 maps each byte to one char, so the name has exactly keySize
                    // chars.
                    triple[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                keyNumericSeed += -keyBytes!![decodeIndex]
                decodeIndex++
            }
        }

        @JvmStatic
        internal fun initEncodedBytes() {
            // Resets the byte table that decodeBytesToString reads and sets encodedLength to 8.
            encodedBytes = byteArrayOf()
            encodedLength = 8
        }
    }
}
