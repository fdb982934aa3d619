/*
 * Wraps a nullable Long and exposes it as a one-entry map keyed by a decoded string, with equality
 * and hashing on that value and a toString that puts a decoded prefix before it. Every method
 * except decode reads or updates the shared companion counters cursor and slotIndex modulo 128,
 * and decode updates decodeIndex and decodeCursor. Several methods throw when a counter sum has a
 * given parity, so whether a call succeeds depends on the calls made before it across all
 * instances.
 */
package io.unico.sdk.security

import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration

class HavenCrypto
	(
	private val value: Long?
) {
	
	fun UnicoSecuritySDK(): Map<String, Any?> {
		val start = slotIndex + 85
		cursor = start % 128
		// The parity of slotIndex+85 picks which pair of decode arguments is used, and both pairs
		// are computed from platform calls.
		val name = if (start % 2 == 0) {
			decode(
				(1 ushr MotionEvent.axisFromString("")).toChar(),
				26 shl (ViewConfiguration.getJumpTapTimeout() / 119),
				TextUtils.getOffsetAfter("", 0)
			)
		} else {
			decode(
				(MotionEvent.axisFromString("") + 1).toChar(),
				(ViewConfiguration.getJumpTapTimeout() shr 16) + 6,
				TextUtils.getOffsetAfter("", 0)
			)
		}
		val map = mapOf(name.intern() to value)
		val end = slotIndex + 63
		cursor = end % 128
		// end is odd when slotIndex is even, and then the map is returned; an odd slotIndex makes
		// end even and throws.
		if (end % 2 == 0) throw ArithmeticException("/ by zero")
		return map
	}
	
	// Decodes `length` characters of the encoded table starting at `offset`.
	private fun decode(seed: Char, length: Int, offset: Int): String {
		val mask = 0xdb778fd2453c4aaeUL.toLong()
		val codes = LongArray(length)
		var index = 0
		// Each code is the stored char XOR mask, cut to 16 bits by toInt().toChar(), then XORed
		// with index*(mask xor key) and with seed.
		while (index < length) {
			codes[index] = (encoded[offset + index].code.toLong() xor mask).toInt().toChar().code.toLong() xor
					(index * (mask xor key)) xor seed.code.toLong()
			index++
		}
		val arr = CharArray(length)
		decodeIndex = (decodeCursor + 5) % 128
		index = 0
		// Each pass sets decodeCursor to the same value, decodeIndex+5, because decodeIndex does
		// not change in this loop.
		while (index < length) {
			decodeCursor = (decodeIndex + 5) % 128
			arr[index] = codes[index].toInt().toChar()
			index++
		}
		val text = String(arr)
		val check = decodeCursor + 79
		decodeIndex = check % 128
		// check is odd, and NullPointerException is thrown, whenever decodeCursor is even.
		if (check % 2 != 0) throw NullPointerException()
		return text
	}
	
	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is HavenCrypto) {
			slotIndex = (cursor + 7) % 128
			return false
		}
		// Boxed Longs are compared with equals, so two null values count as equal.
		if (this.value != other.value) {
			slotIndex = (cursor + 9) % 128
			return false
		}
		return true
	}
	
	override fun hashCode(): Int {
		val start = slotIndex + 95
		cursor = start % 128
		// start is even when slotIndex is odd, and then this throws before any hash is made.
		if (start % 2 == 0) throw ArithmeticException("/ by zero")
		// A null value hashes to 0, which matches equals treating two nulls as equal.
		if (value == null) {
			cursor = (slotIndex + 119) % 128
			return 0
		}
		return value.hashCode()
	}
	
	override fun toString(): String {
		val text = decode(
			(KeyEvent.getMaxKeyCode() shr 16).toChar(),
			15 - (KeyEvent.getMaxKeyCode() shr 16),
			6 - TextUtils.getTrimmedLength("")
		).intern() + value + ")"
		val check = cursor + 5
		slotIndex = check % 128
		// check is odd when cursor is even; the starting cursor of 1 gives 6, which passes.
		if (check % 2 != 0) throw ArithmeticException("/ by zero")
		return text
	}
	
	companion object {
		// Call counters; an unexpected parity aborts the call with an exception.
		private var decodeIndex = 0
		private var decodeCursor = 1
		private var cursor = 1
		private var slotIndex = 0
		private val encoded = charArrayOf()
		/**
		 * Mixed with the fixed mask in decode to form the per-index step.
		 */
		private var key: Long = -6836376374254580571L
	}
}
