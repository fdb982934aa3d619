/*
 * Holds a pair of strings with accessors, value equality and a text form. equals compares both
 * strings, and toString joins them between two labels that transformText builds at run time: each
 * character is offset by a base, mapped with keyNum through a reflectively found static method,
 * then optionally rotated and reversed. The companion's decoding state and parity counters,
 * stepped modulo 128, are shared by every instance.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.nio.charset.Charset

class TextPair(
	private val firstText: String,
	private val secondText: String
) {
	private companion object {
		// region Decode

		private var decodeKey = 0
		private var decodeBytes: ByteArray? = null

		// Branch counters shared by the decoder and the accessors
		private var decodeTick = 0
		private var decodeToggle = 0
		private var callTick = 0
		private var callToggle = 0

		/**
		 * Key passed with each character to the mapping call in transformText.
		 */
		private var keyNum = 0

		private fun initDecode() {
			decodeBytes = byteArrayOf()
			decodeKey = 21
		}

		init {
			initDecode()
			decodeTick = 0
			decodeToggle = 1
			callTick = 0
			callToggle = 1
			keyNum = -1870008830
		}

		// endregion

		// region Implementation

		private fun decodeNumericString(start: Short, seed: Short, offset: Int): String {
			val scaled = seed * 4
			val source = decodeBytes
			var value = offset + 107
			var position = 3 - start * 3
			val bytes = ByteArray(1 - scaled)
			val last = 0 - scaled
			var index = -1
			if (source == null) {
				value = position + -value
			}
			while (true) {
				index++
				position++
				bytes[index] = value.toByte()
				if (index == last) {
					return String(bytes, Charset.forName("ISO-8859-1"))
				}
				value += -source!![position]
			}
		}

		/**
		 * Shifts each of the first length characters of source by base, replaces it with the
		 * reflective mapping under keyNum, then rotates and optionally reverses the array; source
		 * must have at least length characters.
		 */
		private fun transformText(shift: Int, reverse: Boolean, source: String?, base: Int, length: Int): String {
			val chars: CharArray?
			if (source != null) {
				val step = decodeTick + 73
				decodeToggle = step % 128
				chars = source.toCharArray()
			} else {
				chars = null
			}
			val state = TextDecodeState()
			var result = CharArray(length)
			state.index = 0
			while (state.index < length) {
				state.current = chars!![state.index]
				result[state.index] = (base + state.current.code).toChar()
				val slot = state.index
				val value = result[slot]
				val key = keyNum
				val mapped = try {
					var method = RuntimeClasses.methodCache[-636811389]
					if (method == null) {
						val scrollFriction = ViewConfiguration.getScrollFriction()
						val type = RuntimeClasses.loadClass(
							(if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 26,
							(ViewConfiguration.getTapTimeout() shr 16) + 2578,
							TextUtils.indexOf("", "", 0).toChar()
						) as Class<*>
						method = type.getMethod(decodeNumericString(0, 0, 0), Int::class.java, Int::class.java)
						RuntimeClasses.methodCache[-636811389] = method
					}
					(method as Method).invoke(null, value.code, key) as Char
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				result[slot] = mapped
				// Nothing else in the loop changes state.index, so the loop ends only if this call
				// advances it.
				try {
					var method = RuntimeClasses.methodCache[698798718]
					if (method == null) {
						val type = RuntimeClasses.loadClass(
							View.MeasureSpec.getSize(0) + 44,
							((Process.getThreadPriority(0) + 20) shr 6) + 1271,
							(ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
						) as Class<*>
						method = type.getMethod(decodeNumericString(0, 0, 1), Any::class.java, Any::class.java)
						RuntimeClasses.methodCache[698798718] = method
					}
					(method as Method).invoke(null, state, state)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				val step = decodeToggle + 119
				decodeTick = step % 128
			}
			// Rotates the decoded characters by the given shift
			if (shift > 0) {
				// Rotates left by shift, which must lie in 1..length: for length 5 and shift 2,
				// abcde becomes cdeab, since the tail is copied to index 0 and the first two
				// characters move to the end.
				val step = decodeToggle + 57
				decodeTick = step % 128
				state.shift = shift
				val copy = CharArray(length)
				System.arraycopy(result, 0, copy, 0, length)
				System.arraycopy(copy, 0, result, length - state.shift, state.shift)
				System.arraycopy(copy, state.shift, result, 0, length - state.shift)
			}
			if (reverse) {
				val step = decodeTick + 3
				decodeToggle = step % 128
				// Reversal follows rotation, so with both set that example ends as baedc.
				val reversed = CharArray(length)
				state.index = 0
				while (state.index < length) {
					reversed[state.index] = result[length - state.index - 1]
					try {
						// Shares its cache key with the main loop, so the method is resolved once
						// for both.
						var method = RuntimeClasses.methodCache[698798718]
						if (method == null) {
							val type = RuntimeClasses.loadClass(
								Color.blue(0) + 44,
								1270 - TextUtils.indexOf("", '0'),
								Color.red(0).toChar()
							) as Class<*>
							method = type.getMethod(decodeNumericString(0, 0, 1), Any::class.java, Any::class.java)
							RuntimeClasses.methodCache[698798718] = method
						}
						(method as Method).invoke(null, state, state)
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
				}
				result = reversed
			}
			return String(result)
		}

		// endregion
	}

	/**
	 * Only reads firstText; the counter arithmetic changes the shared counters, not the returned
	 * value.
	 */
	val first: String
		get() {
			val tick = callTick
			val step = tick + 89
			callToggle = step % 128
			val value = firstText
			val next = tick + 103
			callToggle = next % 128
			if (next % 2 == 0) {
				val trap = 86 / 0
			}
			return value
		}

	val second: String
		get() {
			val toggle = callToggle
			val step = toggle + 37
			callTick = step % 128
			val value = secondText
			val next = toggle + 91
			callTick = next % 128
			if (next % 2 != 0) {
				throw NullPointerException()
			}
			return value
		}

	/**
	 * Identity short-circuits, any non-TextPair is unequal, and otherwise both strings must match
	 * in order, so (a, b) differs from (b, a).
	 */
	override fun equals(other: Any?): Boolean {
		var toggle = callToggle
		val step = toggle + 109
		callTick = step % 128

		if (this === other) return true
		if (other !is TextPair) {
			toggle += 51
			callTick = toggle % 128
			return false
		}

		return firstText == other.firstText && secondText == other.secondText
	}

	override fun hashCode(): Int {
		val step = callTick + 67
		callToggle = step % 128
		val hash = if (step % 2 == 0) {
			(firstText.hashCode() + 125) / secondText.hashCode()
		} else {
			// Taken when callTick + 67 is odd; combines the hashes as first * 31 + second,
			// order-sensitive like equals.
			firstText.hashCode() * 31 + secondText.hashCode()
		}
		val next = callTick + 13
		callToggle = next % 128
		if (next % 2 == 0) {
			val trap = 47 / 0
		}
		return hash
	}

	/**
	 * Concatenates a computed prefix, firstText, a computed separator and secondText; both labels
	 * are interned, so repeated calls share one instance of each.
	 */
	override fun toString(): String {
		val prefix = transformText(
			AndroidCharacter.getMirror('0').code - 39,
			false,
			"",
			(ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 102,
			16 - KeyEvent.normalizeMetaState(0)
		).intern()
		val firstValue = firstText
		val complexToFloat = TypedValue.complexToFloat(0)
		val separator = transformText(
			5 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
			false,
			"",
			(Process.myPid() shr 22) + 76,
			5 - (ViewConfiguration.getLongPressTimeout() shr 16)
		).intern()
		val text = prefix + firstValue + separator + secondText + ""
		val step = callToggle + 29
		callTick = step % 128
		if (step % 2 != 0) {
			throw NullPointerException()
		}
		return text
	}
}
