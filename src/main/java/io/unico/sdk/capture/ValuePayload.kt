/*
 * Wraps one nullable string so it can be serialized as a single-entry map, compared, hashed and
 * shown as text. The map key and the toString prefix are not literals. Each call rebuilds them
 * through the companion's decode, which walks two small char tables and the input through four
 * static methods found by reflection, caches those methods in ReflectionCache and passes one
 * CipherState between them. equals and hashCode look only at value, so two payloads holding equal
 * strings, or both holding null, act as the same map key. The companion's init must set the keys
 * and the name table before anything is decoded.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class ValuePayload(private val value: String?) {
	fun toMap(): Map<String, Any?> {
		val i = 2 % 2
		val i1 = callCounter + 121
		callToggle = i1 % 128
		val i2 = i1 % 2
		val shift = TextUtils.getOffsetAfter("", 0)
		val key = (25240 - TextUtils.indexOf("", "", 0, 0)).toChar()
		val result = arrayOfNulls<Any>(1)
		decode(shift, "\u0000\u0000\u0000\u0000", "", "", key, result)
		// value may be null; mapOf keeps the key and stores null as its value.
		val map = mapOf((result[0] as String).intern() to value)
		val i3 = callCounter + 77
		callToggle = i3 % 128
		if (i3 % 2 == 0) {
			val i4 = 35 / 0
		}
		return map
	}

	override fun equals(other: Any?): Boolean {
		val i = 2 % 2
		// Identical references are equal without comparing values.
		if (this === other) {
			val i1 = callCounter + 73
			callToggle = i1 % 128
			val i2 = callToggle
			val i3 = i1 % 2
			val i4 = i2 + 75
			callCounter = i4 % 128
			if (i4 % 2 != 0) {
				throw NullPointerException()
			}
			return true
		}
		if (other !is ValuePayload) {
			val i1 = callToggle + 37
			callCounter = i1 % 128
			val i2 = i1 % 2
			return false
		}
		// Kotlin's != calls equals and treats two nulls as equal, so payloads that both hold null
		// compare equal.
		if (value != other.value) {
			val i1 = callCounter + 33
			callToggle = i1 % 128
			val i2 = i1 % 2
			return false
		}
		return true
	}

	override fun hashCode(): Int {
		val i = 2 % 2
		var counter = callCounter
		val i1 = counter + 119
		callToggle = i1 % 128
		val i2 = i1 % 2
		var i3 = 0
		if (i2 == 0) {
			val current = value
			val i4 = 74 / 0
			if (current == null) {
				counter += 65
				callToggle = counter % 128
				val i5 = counter % 2
				return i3
			}
		} else if (value == null) {
			counter += 65
			callToggle = counter % 128
			val i4 = counter % 2
			return i3
		}
		// A null value hashes to 0 and a non-null value to the string's own hash. This matches
		// equals, so equal payloads share a hash.
		i3 = value.hashCode()
		return i3
	}

	override fun toString(): String {
		val i = 2 % 2
		val shift = TextUtils.indexOf("", '0', 0) + 1
		val key = (41199 - (android.os.Process.myTid() shr 22)).toChar()
		val result = arrayOfNulls<Any>(1)
		decode(shift, "\u0000\u0000\u0000\u0000", "", "", key, result)
		// String concatenation renders a null value as the text null, so a null payload prints
		// instead of failing here.
		val text = (result[0] as String).intern() + value + ""
		val i2 = callCounter + 47
		callToggle = i2 % 128
		val i3 = i2 % 2
		return text
	}

	companion object {
		private var nameBytes: ByteArray? = null
		private var nameSeed = 0
		private var decodeCounter = 0
		private var decodeToggle = 0
		private var callCounter = 0
		private var callToggle = 0
		/**
		 * Three mask keys. Each is combined with a constant and then XORed into every output char
		 * in decode.
		 */
		private var charKey = '\u0000'
		private var intKey = 0
		private var longKey = 0L

		init {
			// nameSeed is zeroed here and then set again by initNameBytes, so 118 is the value
			// decode sees.
			nameSeed = 0
			initNameBytes()
			decodeCounter = 0
			decodeToggle = 1
			callCounter = 0
			callToggle = 1
			charKey = '\uf159'
			intKey = -18097635
			longKey = -5525783349831274151L
		}

		// Decodes an obfuscated string with two key tables and reflectively resolved cipher steps.
		private fun decode(shift: Int, secondTable: String?, encoded: String?, firstTable: String?, key: Char, out: Array<Any?>) {
			val i1 = 2 % 2
			// Each argument becomes a char array. A null argument reaches the cast to a non-null
			// CharArray and throws.
			val firstChars = (if (firstTable != null) {
				val chars = firstTable.toCharArray()
				val i2 = decodeToggle + 17
				decodeCounter = i2 % 128
				val i3 = i2 % 2
				chars
			} else {
				firstTable
			}) as CharArray
			val encodedChars = (if (encoded != null) {
				val i2 = decodeCounter + 111
				decodeToggle = i2 % 128
				if (i2 % 2 == 0) {
					encoded.toCharArray()
					throw NullPointerException()
				}
				encoded.toCharArray()
			} else {
				encoded
			}) as CharArray
			val secondChars = (if (secondTable != null) {
				val i2 = decodeCounter + 105
				decodeToggle = i2 % 128
				val i3 = i2 % 2
				secondTable.toCharArray()
			} else {
				secondTable
			}) as CharArray
			val state = CipherState()
			val length = firstChars.size
			// decode edits only these working copies, so every call starts from the tables exactly
			// as passed.
			val firstCopy = CharArray(length)
			val length1 = secondChars.size
			val secondCopy = CharArray(length1)
			System.arraycopy(firstChars, 0, firstCopy, 0, length)
			System.arraycopy(secondChars, 0, secondCopy, 0, length1)
			// key is XORed into the first char of the first table and shift is added to the third
			// char of the second, so the same tables with a different key or shift give different
			// output. secondTable therefore needs at least three chars.
			firstCopy[0] = (firstCopy[0].code xor key.code).toChar()
			secondCopy[2] = (secondCopy[2].code + shift.toChar().code).toChar()
			val length2 = encodedChars.size
			val output = CharArray(length2)
			state.index = 0
			// Chars are decoded strictly in order, because each step writes back into both tables
			// and each output char depends on all earlier ones.
			while (state.index < length2) {
				val firstIndex: Int
				val secondIndex: Int
				try {
					var method = ReflectionCache.cache.get(1701627852)
					if (method == null) {
						val classId = KeyEvent.getDeadChar(0, 0) + 27
						val classOffset = View.combineMeasuredStates(0, 0) + 2012
						val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
						val owner = ReflectionCache.resolveClass(classId, classOffset,
							(zoomControlsTimeout.compareTo(0L) + 33768).toChar()) as Class<*>
						val b: Byte = 0
						val b1 = b
						val nameOut = arrayOfNulls<Any>(1)
						decodeName(b, b1.toShort(), b1.toInt(), nameOut)
						method = owner.getMethod(nameOut[0] as String, Any::class.java)
						ReflectionCache.cache.put(1701627852, method)
					}
					// Two methods read state and return positions into the tables. Each is cached
					// under its own id and resolved only on a cache miss.
					firstIndex = (method as Method).invoke(null, state) as Int
					var method2 = ReflectionCache.cache.get(1686150497)
					if (method2 == null) {
						val owner = ReflectionCache.resolveClass(54 - TextUtils.indexOf("", '0'),
							(ViewConfiguration.getKeyRepeatDelay() shr 16) + 1092,
							(ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()) as Class<*>
						// The start byte is the table's length, so this name depends on how many
						// bytes initNameBytes stored.
						val b = nameBytes!!.size.toByte()
						val b1 = (b - 4).toByte()
						val nameOut = arrayOfNulls<Any>(1)
						decodeName(b, b1.toShort(), b1.toInt(), nameOut)
						method2 = owner.getMethod(nameOut[0] as String, Any::class.java)
						ReflectionCache.cache.put(1686150497, method2)
					}
					secondIndex = (method2 as Method).invoke(null, state) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				// firstCopy is read at state.index % 4, so it needs at least four chars; index 6,
				// for example, reads firstCopy[2]. The product fits in an Int: 65535 * 32718 =
				// 2144174130.
				val firstProduct = firstCopy[state.index % 4].code * 32718
				val firstChar = secondCopy[firstIndex]
				try {
					val args = arrayOfNulls<Any>(3)
					args[2] = firstChar.code
					args[1] = firstProduct
					// state is passed in here, and state.value is read only after this call.
					args[0] = state
					var method = ReflectionCache.cache.get(1798546916)
					if (method == null) {
						val owner = ReflectionCache.resolveClass(27 - android.os.Process.getGidForName(""),
							2521 - TextUtils.indexOf("", '0', 0),
							(TextUtils.getTrimmedLength("") + 5643).toChar()) as Class<*>
						val b: Byte = 1
						val b1 = (b - 1).toByte()
						val nameOut = arrayOfNulls<Any>(1)
						decodeName(b, b1.toShort(), b1.toInt(), nameOut)
						method = owner.getMethod(nameOut[0] as String, Any::class.java,
							Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
						ReflectionCache.cache.put(1798546916, method)
					}
					(method as Method).invoke(null, *args)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				val secondProduct = firstCopy[secondIndex].code * 32718
				val secondChar = secondCopy[firstIndex]
				val mixed: Char
				try {
					val args = arrayOfNulls<Any>(2)
					args[1] = secondChar.code
					args[0] = secondProduct
					var method = ReflectionCache.cache.get(44862285)
					if (method == null) {
						val owner = ReflectionCache.resolveClass(27 - ExpandableListView.getPackedPositionGroup(0L),
							android.os.Process.getGidForName("") + 2441,
							View.resolveSizeAndState(0, 0, 0).toChar()) as Class<*>
						// With nameSeed 118, 118 and 0xb is 2, so start is 2 and the count b - 2
						// is 0.
						val b = (nameSeed and 0xb).toByte()
						val b1 = (b - 2).toByte()
						val nameOut = arrayOfNulls<Any>(1)
						decodeName(b, b1.toShort(), b1.toInt(), nameOut)
						method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
						ReflectionCache.cache.put(44862285, method)
					}
					mixed = (method as Method).invoke(null, *args) as Char
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				// The mixed char replaces secondCopy[secondIndex] and state.value replaces
				// firstCopy[secondIndex], so later chars see the updated tables.
				secondCopy[secondIndex] = mixed
				firstCopy[secondIndex] = state.value
				val index = state.index
				val encodedChar = encodedChars[state.index]
				// The output is the updated table entry XOR the input char XOR three masks derived
				// from longKey, intKey and charKey. The intKey mask is cut to 32 bits and the
				// charKey mask to 16, and the final toInt().toChar() keeps the low 16 bits.
				output[index] = ((firstCopy[secondIndex].code xor encodedChar.code).toLong()
						xor (longKey xor 0xb3507951f789f159uL.toLong())
						xor (intKey.toLong() xor 0xb3507951f789f159uL.toLong()).toInt().toLong()
						xor (charKey.code.toLong() xor 0xb3507951f789f159uL.toLong()).toInt().toChar().code.toLong())
					.toInt().toChar()
				// Incrementing only after output is written keeps state.index equal to the slot
				// being filled during the reflective calls above.
				state.index++
			}
			val decoded = String(output)
			val i2 = decodeCounter + 109
			decodeToggle = i2 % 128
			val i3 = i2 % 2
			out[0] = decoded
		}

		// Builds a method name from the name byte table.
		private fun decodeName(start: Byte, step: Short, count: Int, out: Array<Any?>) {
			// value starts at start + 112, and each later byte subtracts the next nameBytes entry,
			// read from step * 2 + 4 onward. The result holds count * 3 + 1 bytes; count 0 gives
			// one byte and reads no table entry.
			var value = start + 112
			val size = count * 3 + 1
			var index = step * 2 + 4
			val bytes = nameBytes
			val result = ByteArray(size)
			var position: Int
			if (bytes == null) {
				value += -index
				index++
				position = 0
			} else {
				position = 0
			}
			while (true) {
				val next = position + 1
				result[position] = value.toByte()
				if (next == size) {
					out[0] = String(result, Charsets.ISO_8859_1)
					return
				}
				value += -bytes!![index]
				index++
				position = next
			}
		}

		private fun initNameBytes() {
			nameBytes = byteArrayOf()
			nameSeed = 118
		}
	}
}
