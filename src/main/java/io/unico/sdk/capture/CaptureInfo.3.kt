/*
 * Holds one capture string, read and written by Gson under the "capture" key, and gives it value
 * equality, a hash and a text form. equals, hashCode and toString also step the companion counters
 * stateIndex and stateToggle by fixed amounts modulo 128, and some branches throw depending on the
 * parity of those sums. toString builds its prefix through decryptString. decryptString maps a
 * char table through reflectively found static methods, takes a slice, and can transform it char
 * by char under a byte mask, then rotate, reverse and shift it as its parameters say. Method names
 * come from decodeName, and each resolved Method is stored in ReflectCache.methods under a fixed
 * key, so the lookup runs only once.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * The single constructor parameter is the only instance state, so equality and hashing depend on
 * it alone.
 */
class CaptureInfo(
	@SerializedName("capture")
	private val capture: String
) {
	/**
	 * Compares by the capture string only. First it adds 39 to stateToggle and stores the sum
	 * modulo 128 in stateIndex. With the initial stateToggle of 1 this gives 40, which is even, so
	 * the first call passes the parity check.
	 */
	override fun equals(other: Any?): Boolean {
		val step = stateToggle + 39
		var next = step % 128
		stateIndex = next
		if (step % 2 != 0) {
			throw NullPointerException()
		}
		// Identical references return true at once, after stepping stateToggle by 69 more, so from
		// 40 it becomes 109.
		if (this === other) {
			next += 69
			stateToggle = next % 128
			return true
		}
		// Anything that is not a CaptureInfo, including null, is unequal, and the counters are
		// left as they are.
		if (other !is CaptureInfo) return false

		// On a mismatch the counters move twice more, by 93 and then by 85, modulo 128, before
		// false is returned. The parity of the second sum decides the branch.
		if (capture != other.capture) {
			val step2 = stateIndex + 93
			val toggled = step2 % 128
			stateToggle = toggled
			val step3 = toggled + 85
			stateIndex = step3 % 128
			if (step3 % 2 != 0) {
				throw NullPointerException()
			}
			return false
		}

		return true
	}

	/**
	 * Returns the hash of capture, so instances that are equal under equals share a hash. It first
	 * adds 117 to stateIndex and stores the sum modulo 128 in stateToggle. From the initial
	 * stateIndex of 0 the sum 117 is odd, so the hash is returned.
	 */
	override fun hashCode(): Int {
		val step = stateIndex + 117
		stateToggle = step % 128
		val parity = step % 2
		val hash = capture.hashCode()
		if (parity == 0) {
			throw ArithmeticException("/ by zero")
		}
		return hash
	}

	/**
	 * Joins a decoded prefix, the capture value and a closing parenthesis, then steps stateToggle
	 * from stateIndex plus 61.
	 */
	override fun toString(): String {
		val ints = intArrayOf()
		val out = arrayOfNulls<Any>(1)
		decryptString("", ints, false, out)
		// intern() keeps one shared copy of the decoded prefix in the JVM string pool.
		val s = (out[0] as String).intern() + capture + ")"
		val step = stateIndex + 61
		stateToggle = step % 128
		return s
	}

	companion object {
		/**
		 * Byte table read by decodeName. Each entry is subtracted from the running value to give
		 * the next output byte.
		 */
		private var decodeTable: ByteArray? = byteArrayOf(
        )

		private var decodeSeed: Int = 144

		/**
		 * tempState and stateCounter are stepped in turn by decryptString: each step adds a
		 * constant to one of them and stores the sum modulo 128 in the other.
		 */
		private var tempState: Int = 0

		private var stateCounter: Int = 1

		/**
		 * stateIndex and stateToggle are the pair stepped by equals, hashCode and toString. As
		 * companion fields they are shared by every instance.
		 */
		private var stateIndex: Int = 0

		private var stateToggle: Int = 1

		/**
		 * Source chars for decryptString. Each one is mapped through a reflective call before a
		 * slice is taken.
		 */
		private var encodedChars: CharArray? = charArrayOf(
        )

		// Decodes a string from encodedChars using reflectively resolved char transforms; result goes to os[0].
		private fun decryptString(s: String?, ints: IntArray, z: Boolean, os: Array<Any?>) {
            // Steps the counters and converts s to bytes with ISO-8859-1, which maps each char to
            // one byte. These bytes act as a per-position mask further down.
            val step = tempState + 115
            stateCounter = step % 128
            val bArray = if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            } else {
                s?.toByteArray(kotlin.text.Charsets.ISO_8859_1)
            }
            // The cursor's position field is the loop index for every pass below, so the
            // reflective stepper can move it.
            val trace = DecodeCursor()
            // ints carries four parameters in order: the start offset into the char table, the
            // slice length, a per-char subtraction amount and a rotation distance.
            val offset = ints[0]
            val count = ints[1]
            val rotate = ints[2]
            val xorKey = ints[3]

            // When the table is present, each char is replaced by the result of a static method
            // that takes one int. Later steps work on this mapped copy, and encodedChars itself is
            // left unchanged.
            var baseChars = encodedChars
            if (baseChars != null) {
                val length = baseChars.size
                val decoded = CharArray(length)
                for (idx in 0 until length) {
                    val loopStep = tempState + 37
                    stateCounter = loopStep % 128
                    val c = baseChars[idx]
                    val charValue: Char
                    try {
                        val args = arrayOf<Any?>(c.code)
                        // The Method is looked up once and stored under a fixed integer key, and
                        // later chars and later calls reuse it.
                        var method = ReflectCache.methods.get(192865687)
                        if (method == null) {
                            val cls = ReflectCache.loadClass(
                                28 - TextUtils.indexOf("", "", 0),
                                2762 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                                (48 - AndroidCharacter.getMirror('0').code).toChar()
                            ) as Class<*>
                            val nameByte: Byte = 1
                            val zeroByte = (nameByte - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameByte, zeroByte, zeroByte.toShort(), nameOut)
                            // The class comes from ReflectCache.loadClass with three values built
                            // from framework calls, and the name comes from decodeName. getMethod
                            // only finds a public method taking one int.
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectCache.methods.put(192865687, method)
                        }
                        charValue = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps anything the target throws in
                        // InvocationTargetException, so the cause is rethrown to surface the
                        // original error. Other failures are rethrown as they are.
                        throw e.cause ?: e
                    }
                    decoded[idx] = charValue
                }
                baseChars = decoded
            }

            var text = CharArray(count)
            // Copies count chars starting at offset. If offset plus count goes past the table end,
            // arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(baseChars, offset, text, 0, count)

            // With a mask, each output char comes from a two-int method applied to the current
            // char and the previously produced char, starting from char zero. So each result is
            // chained to the earlier ones.
            if (bArray != null) {
                val copy = CharArray(count)
                trace.position = 0
                var pos = '\u0000'
                while (trace.position < count) {
                    // A mask byte of 1 selects one method and any other value selects the other;
                    // both are resolved and cached the same way. The mask must be at least count
                    // bytes long.
                    if (bArray[trace.position].toInt() == 1) {
                        val at = trace.position
                        val current = text[trace.position]
                        val charValue: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = pos.code
                            args[0] = current.code
                            var method = ReflectCache.methods.get(-906496827)
                            if (method == null) {
                                val classId = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 53
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val cls = ReflectCache.loadClass(
                                    classId,
                                    2388 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                                    (38561 - Color.green(0)).toChar()
                                ) as Class<*>
                                val nameByte: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameByte, nameByte, nameByte.toShort(), nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectCache.methods.put(-906496827, method)
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[at] = charValue
                    } else {
                        val at = trace.position
                        val current = text[trace.position]
                        val charValue: Char
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = pos.code
                            args[0] = current.code
                            var method = ReflectCache.methods.get(1875659467)
                            if (method == null) {
                                val cls = ReflectCache.loadClass(
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 29,
                                    3113 - Color.alpha(0),
                                    (26766 - Color.red(0)).toChar()
                                ) as Class<*>
                                val nameByte: Byte = 2
                                val zeroByte = (nameByte - 2).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(nameByte, zeroByte, zeroByte.toShort(), nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectCache.methods.put(1875659467, method)
                            }
                            charValue = (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        copy[at] = charValue
                    }
                    // The char just produced becomes the chain input for the next position.
                    pos = copy[trace.position]
                    // The resolved method advances trace.position.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = trace
                        args[0] = trace
                        // The stepper is resolved and cached under its own key, and it receives
                        // the same DecodeCursor in both of its Object parameters.
                        var method = ReflectCache.methods.get(266633811)
                        if (method == null) {
                            val classId = View.resolveSize(0, 0) + 28
                            val offsetId = KeyEvent.getDeadChar(0, 0) + 2095
                            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                            val cls = ReflectCache.loadClass(
                                classId,
                                offsetId,
                                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
                            ) as Class<*>
                            val zeroByte: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(56.toByte(), zeroByte, zeroByte.toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            ReflectCache.methods.put(266633811, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // The mapped chars replace the slice only after the whole pass, so reads of text
                // inside the loop always see unmapped input.
                text = copy
            }

            // Rotates the slice left by xorKey. With count 5, xorKey 2 and text abcde: tmp holds
            // abcde and tail is 3, so positions 3 and 4 get ab and positions 0 to 2 get cde,
            // giving cdeab. An xorKey above count gives a negative tail, and arraycopy throws.
            if (xorKey > 0) {
                val tmp = CharArray(count)
                System.arraycopy(text, 0, tmp, 0, count)
                val tail = count - xorKey
                System.arraycopy(tmp, 0, text, tail, xorKey)
                System.arraycopy(tmp, xorKey, text, 0, tail)
            }

            // The double negation equals z, so the slice is reversed only when z is true; for
            // example, abc becomes cba.
            if (!(!z)) {
                val reversed = CharArray(count)
                trace.position = 0
                while (trace.position < count) {
                    val loopStep = stateCounter + 43
                    tempState = loopStep % 128
                    reversed[trace.position] = text[count - trace.position - 1]
                    trace.position += 1
                }
                text = reversed
            }

            // Subtracts ints[2] from every char code, so with 3 the char d becomes a.
            if (rotate > 0) {
                trace.position = 0
                while (trace.position < count) {
                    val loopStep = tempState + 35
                    stateCounter = loopStep % 128
                    text[trace.position] = (text[trace.position] - ints[2])
                    trace.position += 1
                }
            }
            // The result goes back through the one-slot array because the function returns
            // nothing.
            os[0] = String(text)
        }

		/**
		 * Builds a string of 1 - 2*b1 bytes. The first byte is 121 - b, and each further byte is
		 * the previous one minus the next decodeTable entry, starting at index 2*s + 4. Every call
		 * here passes b1 of 0, so the result is one byte and the table is never read.
		 */
		private fun decodeName(b: Byte, b1: Byte, s: Short, os: Array<Any?>) {
            var index = s * 2 + 4
            var value = 121 - b
            val table = decodeTable
            val doubled = b1 * 2
            val result = ByteArray(1 - doubled)
            val span = 0 - doubled
            var pos = -1

            // Without a table, the start value becomes the index plus 2*b1, and the index moves on
            // by one.
            if (table == null) {
                value = index++ + -span
            }

            while (true) {
                pos++
                result[pos] = value.toByte()
                // The loop stops once pos reaches span, the last slot. The java.lang.String hibyte
                // constructor called with 0 turns each byte into the char with the same low eight
                // bits.
                if (pos == span) {
                    os[0] = java.lang.String(result, 0).toString()
                    return
                }
                // When a further byte is needed and the table is null, the !! makes this read
                // throw NullPointerException.
                val delta = table!![index]
                index++
                value += -delta
            }
		}
	}
}
