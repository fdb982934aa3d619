/*
 * Maps an input to a CheckResult built from five Boolean checks, each supplied by its own use case
 * and run in a fixed order. map and buildCheckResult also step the shared counters stateA and
 * stateB, whose parity decides between returning and throwing. When a check throws or does not
 * yield a Boolean, the error is rethrown as a plain Exception whose message starts with text from
 * decryptText. decryptText decodes chars through static methods looked up by reflection and cached
 * in DynamicLoader.methodCache, and decodeString supplies their names.
 */
package io.unico.sdk.capture

import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class CheckResultMapper(
    private val firstSource: FirstCheckUseCase,
    private val secondSource: SecondCheckUseCase,
    private val thirdSource: ThirdCheckUseCase,
    private val fourthSource: FourthCheckUseCase,
    private val fifthSource: FifthCheckUseCase,
) : Mapper {

    override fun map(input: Any?): Any? {
        val i = 2 % 2
        run {
            val i1 = stateA + 39
            stateB = i1 % 128
            val i2 = i1 % 2
        }
        // The input is cast to Boolean? here, so any other non-null type fails with
        // ClassCastException.
        val result = buildCheckResult(input as Boolean?)
        val i3 = stateB + 65
        stateA = i3 % 128
        // stateB is odd, as the companion keeps it, so i3 is even and the result is returned. From
        // the start values, stateB becomes 39 and stateA becomes 104.
        return if (i3 % 2 == 0) {
            result
        } else {
            throw NullPointerException()
        }
    }

    private fun buildCheckResult(z: Boolean?): CheckResult {
        val i = 2 % 2
        val view = try {
            // The sources run one after another. If one throws or returns null or a non-Boolean,
            // the sources after it are not executed.
            val firstValue = firstSource.execute()
            val firstFlag = firstValue as Boolean
            val secondValue = secondSource.execute()
            val secondFlag = secondValue as Boolean
            val thirdValue = thirdSource.execute()
            val thirdFlag = thirdValue as Boolean
            val fourthValue = fourthSource.execute()
            val fourthFlag = fourthValue as Boolean
            val fifthValue = fifthSource.execute()
            val fifthFlag = fifthValue as Boolean
            CheckResult(firstFlag, secondFlag, thirdFlag, fourthFlag, fifthFlag)
        } catch (exception: Exception) {
            val i2 = (ViewConfiguration.getJumpTapTimeout() shr 16) + 1
            val stringBuilder = arrayOfNulls<Any>(1)
            val append = stringBuilder
            decryptText("", i2, stringBuilder)
            // The new Exception keeps the caught one only through its string form, appended to the
            // decoded prefix, and not as its cause.
            throw Exception((append[0] as String).intern() + exception)
        }
        // stateA is even, so stateB is written odd again.
        val i1 = stateA + 95
        stateB = i1 % 128
        val i3 = i1 % 2
        return view
    }

    companion object {
        /**
         * stateA starts at 0 and stateB at 1. Each write in this class keeps stateA even and
         * stateB odd.
         */
        private var stateA: Int = 0
        private var stateB: Int = 0
        private var xorKey: Long = 0
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0

        private fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keyOffset = 113
        }

        private var sequenceA: Int = 0
        private var sequenceB: Int = 0

        init {
            // init zeroes keyOffset and then initKeyBytes sets it to 113, the value the second
            // method lookup reads.
            keyOffset = 0
            initKeyBytes()
            sequenceA = 0
            sequenceB = 1
            stateA = 0
            stateB = 1
            // xorKey seeds both the state passed to CipherState.prepare, after a fixed XOR, and
            // the third argument of the per-char transform.
            xorKey = 4249932044277534474L
        }

        /**
         * Decodes into stringArray[0]. CipherState.prepare returns a char array whose first four
         * entries are mixed into the rest. Each later char is XORed with the entry at index % 4,
         * then passed with its distance from index 4 and xorKey to a reflected static (long, long,
         * long) method, and the result is written back.
         */
        private fun decryptText(ks: String?, n2: Int, stringArray: Array<Any?>) {
            val i1 = 2 % 2
            val i2 = sequenceA + 61
            sequenceB = i2 % 128
            // sequenceA stays even, so i2 is odd and the division by zero is not evaluated. From
            // the start values, i2 is 61.
            if (i2 % 2 == 0) {
                val i3 = 49 / 0
            }
            val charStringKey: CharArray?
            if (ks == null) {
                charStringKey = null
            } else {
                charStringKey = ks.toCharArray()
                val i3 = sequenceB + 125
                sequenceA = i3 % 128
                val i4 = i3 % 2
            }
            val key = CipherState()
            val charStringMessage =
                CipherState.prepare(xorKey xor 0xC6DF1A4DD63D7407uL.toLong(), charStringKey, n2)
            key.index = 4
            while (key.index < charStringMessage.size) {
                val i3 = sequenceA + 3
                sequenceB = i3 % 128
                val i4 = i3 % 2
                key.offset = key.index - 4
                val position = key.index
                // For example, at index 6 the char is XORed with the one at index 2, and offset is
                // 2.
                val mixed =
                    (charStringMessage[key.index].code xor charStringMessage[key.index % 4].code).toLong()
                val offset = key.offset.toLong()
                val seed = xorKey
                // the char transform is looked up reflectively once and cached
                val charValue = try {
                    val args = arrayOfNulls<Any>(3)
                    args[2] = seed
                    args[1] = offset
                    args[0] = mixed
                    var method = DynamicLoader.methodCache.get(-1754741379)
                    if (method == null) {
                        val i5 = 44 - ExpandableListView.getPackedPositionType(0L)
                        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val cls = DynamicLoader.loadClass(
                            i5,
                            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 720,
                            ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                                    - 1).toChar()
                        ) as Class<*>
                        val b = 0.toByte()
                        val b1 = b
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeString(b, b1, b1.toShort(), nameHolder)
                        method = cls.getMethod(
                            nameHolder[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        DynamicLoader.methodCache.put(-1754741379, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                charStringMessage[position] = charValue
                // advances the cipher state
                try {
                    val args = arrayOfNulls<Any>(2)
                    // The same CipherState is passed as both arguments. The loop advances only
                    // through this call, since key.index is not incremented here.
                    args[1] = key
                    args[0] = key
                    var method = DynamicLoader.methodCache.get(1104599672)
                    if (method == null) {
                        val cls = DynamicLoader.loadClass(
                            27 - ImageFormat.getBitsPerPixel(0),
                            TextUtils.indexOf("", "", 0) + 2277,
                            Drawable.resolveOpacity(0, 0).toChar()
                        ) as Class<*>
                        // keyOffset is 113 after init, so its low three bits give b = 1 and b1 =
                        // 0.
                        val b = (keyOffset and 7).toByte()
                        val b1 = (b - 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeString(b, b1, b1.toShort(), nameHolder)
                        method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(1104599672, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i5 = sequenceB + 3
                sequenceA = i5 % 128
                val i6 = i5 % 2
            }
            val newName = 4
            // The four leading chars are skipped, so the string has size - 4 chars.
            stringArray[0] = String(
                charStringMessage,
                newName,
                charStringMessage.size - newName
            )
        }

        /**
         * Writes 1 - 2 * n1 bytes, starting from n * 4 + 102. Each later byte adds the next
         * keyBytes entry, beginning at index 4 - n2 * 4. Both calls here pass n1 0, so a single
         * byte is written and keyBytes is not read.
         */
        private fun decodeString(
            n: Byte, n1: Byte, n2: Short, stringArray: Array<Any?>,
        ) {
            var i = 4 - n2 * 4
            var i1 = n * 4 + 102
            val i2 = n1 * 2
            val keyB = keyBytes
            val bytes = ByteArray(1 - i2)
            val i3 = 0 - i2
            var i4: Int
            if (keyB == null) {
                val i5 = i
                i4 = 0
                i++
                i1 = i5 + i3
            } else {
                i4 = 0
            }
            while (true) {
                bytes[i4] = i1.toByte()
                if (i4 == i3) {
                    // each byte becomes the char with the same unsigned value
                    stringArray[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val b2 = keyB!![i]
                i4++
                i++
                i1 += b2
            }
        }
    }
}
