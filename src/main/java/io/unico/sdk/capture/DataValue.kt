/*
 * Wraps a single string for Gson serialization under the JSON key dataValue, with equality and
 * hashing based only on that string. toString joins a prefix produced by the companion's
 * decryptString, the wrapped value and a closing parenthesis. decryptString converts the
 * companion's key array through a reflectively loaded int-to-int method, then runs its input
 * through a 16-round block loop whose round step is another reflected method. decodeString builds
 * the method names those lookups use from the byte table that initDecodeTable sets. Every member
 * call also advances counters held in the companion object and shared by all instances.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The constructor property is private, so outside this class the wrapped string is reached only
 * through toString or Gson.
 */
class DataValue(@SerializedName("dataValue") private val dataValue: String) {
    override fun equals(other: Any?): Boolean {
        val mod = 2 % 2
        // hintIndex and hintState are companion fields shared by all instances; each is stored
        // reduced modulo 128, so after any update it lies in 0..127.
        val i1 = hintIndex + 95
        hintState = i1 % 128
        if (i1 % 2 != 0) {
            (null as Any).hashCode()
            throw NullPointerException()
        }
        // The identity check runs before the type check, so comparing an instance with itself
        // never reads dataValue.
        if (this === other) {
            val i2 = hintState + 79
            hintIndex = i2 % 128
            val i3 = i2 % 2
            return true
        }
        // Another DataValue is equal exactly when the wrapped strings are equal by String.equals;
        // Kotlin classes are final by default, so no subclass can take part.
        if (other is DataValue) {
            val other2 = other
            if (dataValue != other2.dataValue) {
                return false
            }
            return true
        }
        // Arguments that are not DataValue, null included, fall through to false.
        val i2 = hintState + 37
        hintIndex = i2 % 128
        val i3 = i2 % 2
        return false
    }

    override fun hashCode(): Int {
        val mod = 2 % 2
        val i1 = hintState + 31
        hintIndex = i1 % 128
        val i2 = i1 % 2
        // The hash comes from dataValue alone, matching equals so that equal instances hash
        // equally.
        val result = dataValue.hashCode()
        val i3 = hintIndex + 123
        hintState = i3 % 128
        if (i3 % 2 != 0) {
            (null as Any).hashCode()
            throw NullPointerException()
        }
        return result
    }

    override fun toString(): String {
        val mod = 2 % 2
        val arr = intArrayOf()
        val length = View.getDefaultSize(0, 0) + 31
        val array = arrayOfNulls<Any?>(1)
        // decryptString writes its result into array[0]; the prefix is interned before being
        // joined with the value and the closing parenthesis.
        decryptString(arr, length, array)
        val s2 = (array[0] as String).intern() + dataValue + ")"
        val i1 = hintState + 69
        hintIndex = i1 % 128
        if (i1 % 2 == 0) {
            throw NullPointerException()
        }
        return s2
    }


    companion object {
        /**
         * stringTable and stringSeed are declared above the init block, so their initializers run
         * first and the values assigned by initDecodeTable are not overwritten; declaring them
         * below init would reset them.
         */
        private var stringTable: ByteArray? = null
        private var stringSeed: Int = 0

        init {
            initDecodeTable()
        }

        /**
         * Counters advanced by decryptString, each stored modulo 128 and so kept in 0..127.
         */
        private var sequenceA = 0
        private var sequenceB: Int = 1
        private var hintState: Int = 0
        private var hintIndex: Int = 1
        /**
         * Key material read as this.encodedIds inside decryptString, where a parameter with the
         * same name shadows it.
         */
        private var encodedIds: IntArray? = intArrayOf()

        /**
         * Decodes [encodedIds] block by block with a key schedule whose entries and
         * round steps are resolved through reflection, storing the first [count] chars in out[0].
         */
        private fun decryptString(
            encodedIds: IntArray,
            count: Int,
            out: Array<Any?>
        ) {
            val mode = 2 % 2
            val state = CipherState()
            val srcBuffer = CharArray(4)
            val dstBuffer = CharArray(encodedIds.size * 2)

            // this.encodedIds names the companion field, not the parameter; the parameter is the
            // input consumed by the block loop further down.
            var keys = this.encodedIds
            if (keys != null) {
                val keyCount = keys.size
                val convertedKeys = IntArray(keyCount)
                val initSeq = sequenceB + 101
                sequenceA = initSeq % 128
                val initSeqMod2 = initSeq % 2
                var idIdx = 0
                while (idIdx < keyCount) {
                    val nextSeq = sequenceB + 3
                    sequenceA = nextSeq % 128
                    if (nextSeq % 2 != 0) {
                        val key = keys[idIdx]
                        val decoded: Int
                        try {
                            val args = arrayOf<Any?>(key)
                            // Methods are cached under integer ids, so class loading and name
                            // decoding run only on the first miss; all three key-conversion paths
                            // share id 317792223 and so share one method once any of them has
                            // stored it.
                            var method = ReflectionCache.methodCache.get(317792223)
                            if (method == null) {
                                // Each loadClass argument reduces a runtime platform value to -1,
                                // 0 or 1 by comparing it with zero, or shifts it right, before
                                // adding a constant.
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val clazz = ReflectionCache.loadClass(
                                    52 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2123,
                                    (MotionEvent.axisFromString("") + 1).toChar()
                                ) as Class<*>
                                val b: Byte = 0
                                val b1: Byte = b
                                val names = arrayOfNulls<Any?>(1)
                                // With all arguments 0, decodeString gets length 0, so it returns
                                // a one-character name and reads no table entry.
                                decodeString(b, b1.toShort(), b1.toInt(), names)
                                method = clazz.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache.put(317792223, method)
                            }
                            // The converted key is the static method's result for the original
                            // key, boxed as its only argument; the cast expects an Int back.
                            decoded = (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            // Reflection wraps exceptions thrown by the target in
                            // InvocationTargetException, so rethrowing the cause surfaces the
                            // target's own exception; a Throwable with no cause is rethrown
                            // unchanged.
                            throw e.cause ?: e
                        }
                        convertedKeys[idIdx] = decoded
                        continue
                    }
                    val key = keys[idIdx]
                    val decoded: Int
                    try {
                        val args = arrayOf<Any?>(key)
                        var method = ReflectionCache.methodCache.get(317792223)
                        if (method == null) {
                            val cpuTime = android.os.Process.getElapsedCpuTime()
                            val clazz = ReflectionCache.loadClass(
                                53 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1),
                                -16775093 - Color.rgb(0, 0, 0),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val names = arrayOfNulls<Any?>(1)
                            decodeString(b, b1.toShort(), b1.toInt(), names)
                            method = clazz.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(317792223, method)
                        }
                        decoded = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    convertedKeys[idIdx] = decoded
                    idIdx++
                }
                // From here keys holds the converted copy; only its size is used below.
                keys = convertedKeys
            }

            // sourceIds is the converted key count; the copy below takes that many entries from a
            // second conversion of the same field, so both arrays have equal length.
            val sourceIds = keys!!.size
            val decodedSubset = IntArray(sourceIds)
            var decodedIds = this.encodedIds
            if (decodedIds != null) {
                val nextSeq2 = sequenceA + 101
                sequenceB = nextSeq2 % 128
                val nextSeq2Mod2 = nextSeq2 % 2
                val decodedCount = decodedIds.size
                val convertedIds = IntArray(decodedCount)
                for (idIdx in 0 until decodedCount) {
                    val key = decodedIds[idIdx]
                    val decoded: Int
                    try {
                        val args = arrayOf<Any?>(key)
                        var method = ReflectionCache.methodCache.get(317792223)
                        if (method == null) {
                            val classIndex = 52 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            val uptime = SystemClock.uptimeMillis()
                            val clazz = ReflectionCache.loadClass(
                                classIndex,
                                2124 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1),
                                (ViewConfiguration.getTouchSlop() shr 8).toChar()
                            ) as Class<*>
                            val b: Byte = 0
                            val b1: Byte = b
                            val names = arrayOfNulls<Any?>(1)
                            decodeString(b, b1.toShort(), b1.toInt(), names)
                            method = clazz.getMethod(names[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(317792223, method)
                        }
                        decoded = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    convertedIds[idIdx] = decoded
                }
                decodedIds = convertedIds
            }
            System.arraycopy(decodedIds, 0, decodedSubset, 0, sourceIds)

            // Nothing in this method advances state.index after this reset; the loop ends only if
            // the reflected call at the end of each pass, which receives state, changes it.
            state.index = 0
            while (state.index < encodedIds.size) {
                val nextSeq3 = sequenceB + 113
                sequenceA = nextSeq3 % 128
                val nextSeq3Mod2 = nextSeq3 % 2
                // Each pass reads the ints at index and index + 1, so the input length must be
                // even; each int is split into its high and low 16-bit chars.
                srcBuffer[0] = (encodedIds[state.index] shr 16).toChar()
                srcBuffer[1] = encodedIds[state.index].toChar()
                srcBuffer[2] = (encodedIds[state.index + 1] shr 16).toChar()
                srcBuffer[3] = encodedIds[state.index + 1].toChar()
                // Rejoining the halves restores the original ints, e.g. 0x00010002 splits into
                // chars 0x0001 and 0x0002, and (1 shl 16) + 2 gives it back.
                state.left = (srcBuffer[0].code shl 16) + srcBuffer[1].code
                state.right = (srcBuffer[2].code shl 16) + srcBuffer[3].code
                // reorderKeys runs on the shared key array both before and after every block, so
                // it acts twice per block.
                CipherState.reorderKeys(decodedSubset)
                // Rounds read key entries 0 to 15 and the closing step reads 16 and 17, so
                // decodedSubset needs at least 18 entries.
                for (round in 0 until 16) {
                    val roundSeq = sequenceB + 41
                    sequenceA = roundSeq % 128
                    val roundSeqMod2 = roundSeq % 2
                    // Each round mixes the left half with one key and passes it through feistel;
                    // the reflected step then gets that value with state, the old right half
                    // becomes the new left, and the step's result becomes the new right.
                    state.left = state.left xor decodedSubset[round]
                    val mixed = CipherState.feistel(state.left)
                    val roundResult: Int
                    try {
                        val args = arrayOfNulls<Any?>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        var method = ReflectionCache.methodCache.get(2090314269)
                        if (method == null) {
                            val realtime = SystemClock.elapsedRealtime()
                            val clazz = ReflectionCache.loadClass(
                                (if (realtime < 0L) -1 else if (realtime == 0L) 0 else 1) + 45,
                                1939 - KeyEvent.keyCodeFromString(""),
                                (View.MeasureSpec.getMode(0) + 61820).toChar()
                            ) as Class<*>
                            // The name for this method depends on the low two bits of stringSeed,
                            // with an offset one less than those bits.
                            val b = (stringSeed and 3).toByte()
                            val b1 = (b - 1).toByte()
                            val names = arrayOfNulls<Any?>(1)
                            decodeString(b, b1.toShort(), b1.toInt(), names)
                            method = clazz.getMethod(
                                names[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ReflectionCache.methodCache.put(2090314269, method)
                        }
                        roundResult = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = roundResult
                }
                // Swapping after the last round undoes that round's exchange of halves before the
                // two remaining keys are xored in.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor decodedSubset[16]
                state.left = state.left xor decodedSubset[17]
                val swapA = state.left
                val swapB = state.right
                // ushr keeps the split unsigned, so a negative half still yields exactly its top
                // 16 bits.
                srcBuffer[0] = (state.left ushr 16).toChar()
                srcBuffer[1] = state.left.toChar()
                srcBuffer[2] = (state.right ushr 16).toChar()
                srcBuffer[3] = state.right.toChar()
                CipherState.reorderKeys(decodedSubset)

                // Every two input ints produce four chars starting at twice their index, which is
                // why dstBuffer is sized at twice the input length.
                dstBuffer[state.index * 2] = srcBuffer[0]
                dstBuffer[state.index * 2 + 1] = srcBuffer[1]
                dstBuffer[state.index * 2 + 2] = srcBuffer[2]
                dstBuffer[state.index * 2 + 3] = srcBuffer[3]
                try {
                    val args = arrayOfNulls<Any?>(2)
                    args[1] = state
                    args[0] = state
                    var method = ReflectionCache.methodCache.get(-354853043)
                    if (method == null) {
                        // This method is looked up by an empty name and called with state for both
                        // arguments; its return value is ignored.
                        method = (ReflectionCache.loadClass(
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 61,
                            3289 - TextUtils.indexOf("", ""),
                            (Color.rgb(0, 0, 0) + 16820735).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-354853043, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // count must not exceed dstBuffer's length, which is twice the input length; a larger
            // count makes the String constructor throw.
            val s = String(dstBuffer, 0, count)
            val result = sequenceA + 3
            sequenceB = result % 128
            if (result % 2 == 0) {
                val failed = 50 / 0
                out[0] = s
                return
            }
            out[0] = s
        }

        private fun decodeString(
            param: Byte,
            offset: Short,
            length: Int,
            outputBuffer: Array<Any?>
        ) {
            // The name holds length * 3 + 1 chars; it starts from param * 3 + 115 and subtracts
            // successive stringTable bytes read from index 4 - offset * 4, so offset 1 starts
            // reading at index 0.
            var keyIndex = 4 - offset * 4
            val seed = stringTable
            val resultSize = length * 3 + 1
            var current = param * 3 + 115
            val resultBuf = ByteArray(resultSize)
            run {
                var step: Int
                var resultIndex: Int
                if (seed == null) {
                    step = keyIndex
                    current = resultSize
                    resultIndex = 0
                } else {
                    resultIndex = 1
                    // With a table present, the first byte is the starting value itself and each
                    // later byte subtracts one more table entry; a result size of 1 stops here
                    // before any entry is read.
                    resultBuf[0] = current.toByte()
                    if (resultIndex == resultSize) {
                        return@run
                    }
                    step = seed[keyIndex].toInt()
                }
                while (true) {
                    keyIndex++
                    current += -step
                    val writeIndex = resultIndex
                    resultIndex = writeIndex + 1
                    resultBuf[writeIndex] = current.toByte()
                    if (resultIndex == resultSize) {
                        break
                    }
                    step = seed!![keyIndex].toInt()
                }
            }
            // Masking with 0xFF maps each signed byte to a char in 0..255, so negative bytes do
            // not turn into high code points.
            outputBuffer[0] = String(CharArray(resultBuf.size) { index -> (resultBuf[index].toInt() and 0xFF).toChar() })
        }

        /**
         * Called only from the companion init block, so the table and seed are set before any
         * decode runs.
         */
        private fun initDecodeTable() {
            stringTable = byteArrayOf()
            stringSeed = 149
        }
    }
}
