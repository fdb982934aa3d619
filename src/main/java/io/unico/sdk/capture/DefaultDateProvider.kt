/*
 * Turns date strings into Date values and measures the minutes left until a given Date,
 * implementing DateProvider. parseDate does not hold its format pattern as a literal. It rebuilds
 * the pattern on every call through the companion's decode, which runs 16 rounds over each pair of
 * characters. The step used in each round is a static method found by reflection through
 * ReflectionCache and then cached. The companion's init must finish before either method runs,
 * because it fills the name table and the four round keys that decode and decodeName read, and it
 * builds legacyValue through the same path.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DefaultDateProvider : DateProvider {
	override fun parseDate(value: String): Date? {
		val i = 2 % 2
		var date: Date? = null
		try {
			// compareTo returns -1, 0 or 1, so length is 26, 27 or 28; a positive CPU time gives
			// 26. decode keeps only this many chars of its output.
			val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
			val length = 27 - elapsedCpuTime.compareTo(0L)
			val result = arrayOfNulls<Any>(1)
			decode("", length, result)
			val pattern = (result[0] as String).intern()
			// The pattern is applied under the device's default locale, so any month or day names
			// are read in that locale's language.
			date = SimpleDateFormat(pattern, Locale.getDefault()).parse(value)
		} catch (e: ParseException) {
			// parse threw before date was assigned, so this returns null: callers get null for
			// unparsable input, not an exception.
			return date
		}
		val i1 = callCounter + 67
		callToggle = i1 % 128
		val i2 = i1 % 2
		return date
	}
	override fun minutesUntil(value: Date): Long {
		val i = 2 % 2
		val date = Date()
		val converterDiff = 60000
		// One minute is added to now before subtracting, and integer division truncates toward
		// zero. Example: a value 10 minutes ahead gives (600000 - 60000) / 1000 / 60 = 9; 90
		// seconds ahead leaves 30000 ms, which truncates to 0; past dates give negative results.
		val minutes = (value.time - (date.time + converterDiff)) / 1000 / 60
		val i1 = callToggle + 17
		callCounter = i1 % 128
		val i2 = i1 % 2
		return minutes
	}
	companion object {
		/**
		 * Table read by decodeName; initNameBytes assigns it in init, so decodeName must not run
		 * before that.
		 */
		private var nameBytes: ByteArray? = null
		private var nameSeed = 0
		/**
		 * Round keys: the first add/shift pair feeds the step that replaces pair[1], the second
		 * pair feeds the step that replaces pair[0]. initKeys sets all four.
		 */
		private var secondAddKey = '\u0000'
		private var secondShiftKey = '\u0000'
		private var firstAddKey = '\u0000'
		private var firstShiftKey = '\u0000'
		private var decodeCounter = 0
		private var decodeToggle = 0
		private var callCounter = 0
		private var callToggle = 0

		@JvmField
		@Deprecated("")
		var legacyValue: String

		/**
		 * Kotlin runs the field initializers above before this block, so the zero defaults are
		 * replaced here. The name table and keys are in place before decode is first called for
		 * legacyValue.
		 */
		init {
			initNameBytes()
			decodeCounter = 0
			decodeToggle = 1
			callCounter = 0
			callToggle = 1
			initKeys()
			// Edge slop is a small pixel count, so shifting it right by 16 normally gives 0 and
			// length 26.
			val length = 26 - (ViewConfiguration.getEdgeSlop() shr 16)
			val result = arrayOfNulls<Any>(1)
			decode("", length, result)
			legacyValue = (result[0] as String).intern()
			val i1 = callCounter + 85
			callToggle = i1 % 128
			val i2 = i1 % 2
		}

		// Decodes an obfuscated string in two-char blocks, each through 16 reflectively resolved cipher rounds.
		private fun decode(encoded: String?, length: Int, out: Array<Any?>) {
			val i1 = 2 % 2
			val i2 = decodeCounter + 9
			decodeToggle = i2 % 128
			if (i2 % 2 == 0) {
				throw NullPointerException()
			}
			// Chars are consumed two at a time: pair[0] and pair[1] form one block, and the
			// decoded block is written back at the same offsets.
			val chars = encoded?.toCharArray() as CharArray
			val cursor = DecodeCursor()
			val decoded = CharArray(chars.size)
			cursor.index = 0
			val pair = CharArray(2)
			val i3 = decodeCounter + 53
			decodeToggle = i3 % 128
			val i4 = i3 % 2
			while (cursor.index < chars.size) {
				pair[0] = chars[cursor.index]
				pair[1] = chars[cursor.index + 1]
				// Each round uses its own sum, which drops by 40503 per round; after 16 rounds it
				// reaches 58224 - 16 * 40503 = -589824.
				var sum = 58224
				var round = 0
				while (round < 16) {
					val i7 = decodeToggle + 43
					decodeCounter = i7 % 128
					val i8 = i7 % 2
					val second = pair[1]
					val first = pair[0]
					// The first half feeds the step with (first + sum) xor ((first shl 4) + a
					// value derived from firstAddKey), with first ushr 5 and firstShiftKey passed
					// alongside.
					val mixed = (first.code + sum) xor ((first.code shl 4) +
							(firstAddKey.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
					val shifted = first.code ushr 5
					val shiftKey = firstShiftKey
					val value: Char
					try {
						val args = arrayOfNulls<Any>(4)
						args[3] = shiftKey.code
						args[2] = shifted
						args[1] = mixed
						args[0] = second.code
						// The step method is cached under a fixed id, so class resolution and name
						// building run only when the cache lacks it. Both halves of a round use
						// this id and so call the same method.
						var method = ReflectionCache.cache.get(622510083)
						if (method == null) {
							val classId = 43 - KeyEvent.getModifierMetaStateMask().toByte()
							val classOffset = TextUtils.getCapsMode("", 0, 0) + 517
							val length = PointF.length(0.0f, 0.0f)
							val owner = ReflectionCache.resolveClass(classId, classOffset,
								(if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar()) as Class<*>
							val b: Byte = -1
							val b1 = (b + 1).toByte()
							val nameOut = arrayOfNulls<Any>(1)
							decodeName(b, b1, b1.toShort(), nameOut)
							method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
								Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
							ReflectionCache.cache.put(622510083, method)
						}
						value = (method as Method).invoke(null, *args) as Char
					} catch (e: Throwable) {
						// Method.invoke wraps anything the target throws in
						// InvocationTargetException; rethrowing the cause hands callers the
						// original exception.
						throw e.cause ?: e
					}
					// pair[1] is replaced before the second half runs, so that half mixes the new
					// value. Reordering these steps would change every output char.
					pair[1] = value
					val firstNext = pair[0]
					val mixedNext = (value.code + sum) xor ((value.code shl 4) +
							(secondAddKey.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
					val shiftedNext = value.code ushr 5
					val shiftKeyNext = secondShiftKey
					val valueNext: Char
					try {
						val args = arrayOfNulls<Any>(4)
						args[3] = shiftKeyNext.code
						args[2] = shiftedNext
						args[1] = mixedNext
						args[0] = firstNext.code
						var method = ReflectionCache.cache.get(622510083)
						if (method == null) {
							val elapsedRealtime = SystemClock.elapsedRealtime()
							val owner = ReflectionCache.resolveClass(45 - elapsedRealtime.compareTo(0L),
								Color.red(0) + 517, ExpandableListView.getPackedPositionGroup(0L).toChar()) as Class<*>
							val b: Byte = -1
							val b1 = (b + 1).toByte()
							val nameOut = arrayOfNulls<Any>(1)
							decodeName(b, b1, b1.toShort(), nameOut)
							method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType,
								Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
							ReflectionCache.cache.put(622510083, method)
						}
						valueNext = (method as Method).invoke(null, *args) as Char
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					pair[0] = valueNext
					sum -= 40503
					round++
				}
				// The block is stored once all rounds are done. The cursor moves only through the
				// reflective call below, and the while loop relies on that call to end.
				decoded[cursor.index] = pair[0]
				decoded[cursor.index + 1] = pair[1]
				// Advances the cursor to the next block.
				try {
					val args = arrayOfNulls<Any>(2)
					args[1] = cursor
					args[0] = cursor
					var method = ReflectionCache.cache.get(1070087820)
					if (method == null) {
						val owner = ReflectionCache.resolveClass(TextUtils.getOffsetBefore("", 0) + 28,
							2852 - View.MeasureSpec.getSize(0),
							(25905 - View.resolveSizeAndState(0, 0, 0)).toChar()) as Class<*>
						val b: Byte = -1
						val b1 = (-b).toByte()
						val nameOut = arrayOfNulls<Any>(1)
						decodeName(b, b1, (b1 - 1).toByte().toShort(), nameOut)
						method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
						ReflectionCache.cache.put(1070087820, method)
					}
					(method as Method).invoke(null, *args)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				val i7 = decodeCounter + 117
				decodeToggle = i7 % 128
				val i8 = i7 % 2
			}
			// Only the first length chars are kept, so the returned text can be shorter than the
			// input.
			out[0] = String(decoded, 0, length)
		}

		private fun initKeys() {
			secondShiftKey = '\ufb2f'
			secondAddKey = '\u7284'
			firstAddKey = '\ued18'
			firstShiftKey = '\u31a2'
		}

		// Builds a method name from the name byte table.
		private fun decodeName(start: Byte, base: Byte, count: Short, out: Array<Any?>) {
			// Each output byte is a running total of nameBytes entries read from start + 4 onward,
			// so entries must be read in order. The result holds 1 - count * 3 bytes; count 0
			// gives one byte, written once before returning. ISO-8859-1 maps each byte to exactly
			// one char.
			val bytes = nameBytes
			var index = start + 4
			val size = count * 3
			var value = base + 99
			val result = ByteArray(1 - size)
			val last = 0 - size
			var position = -1
			if (bytes == null) {
				value = index + value
				position = -1
			}
			while (true) {
				position++
				result[position] = value.toByte()
				index++
				if (position == last) {
					out[0] = String(result, Charsets.ISO_8859_1)
					return
				}
				value += bytes!![index]
			}
		}

		private fun initNameBytes() {
			nameBytes = byteArrayOf()
			nameSeed = 20
		}
	}
}
