/*
 * Holds a nullable Double and a nullable Long, both null at construction, and exposes them as a
 * two-entry map, through a Double getter, and through value-based equals, hashCode and toString.
 * decode passes the mask, chars and seed to getDeviceId.getViewModel, then unmixes each char from
 * index 4 onward using the first four chars and returns only that tail. The companion counters are
 * shared by all instances, and values and toString throw ArithmeticException on certain counter
 * parities.
 */
package io.unico.sdk.security

import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView

class RSA_encrypt() {
	private var doubleValue: Double? = null
	private var longValue: Long? = null
	
	fun values(): Map<String, Any?> {
		lastCursor = (cursor + 27) % 128
		val map = mapOf(
			decode("", -TextUtils.indexOf("", '0', 0, 0)).intern() to doubleValue,
			decode("", -TextUtils.lastIndexOf("", '0')).intern() to longValue
		)
		val check = cursor + 9
		lastCursor = check % 128
		// With the starting cursor of 1, check is 10 and the map is returned; an even cursor makes
		// check odd and throws.
		if (check % 2 != 0) throw ArithmeticException("/ by zero")
		return map
	}
	
	fun UnicoSecuritySDK(): Double? {
		lastCursor = (cursor + 95) % 128
		// cursor is taken from lastCursor here, so later parity checks depend on whether this
		// getter ran.
		cursor = (lastCursor + 7) % 128
		return doubleValue
	}
	
	// Decodes an encoded string; the first four decoded characters act as the rolling key.
	private fun decode(text: String, seed: Int): String {
		val chars = text.toCharArray()
		decodeIndex = (decodeCursor + 99) % 128
		val mask = key xor 0x9c1d8449b7f74e80UL.toLong()
		// The returned array needs at least four chars, or the String slice below fails.
		val out = getDeviceId.getViewModel(mask, chars, seed)
		var index = 4
		while (index < out.size) {
			val position = index - 4
			// For index 5, position is 1, so the char is XORed with out[1] and 1*mask and then cut
			// to 16 bits.
			out[index] = (out[index].code.toLong() xor out[index % 4].code.toLong() xor (position * mask)).toInt().toChar()
			index++
			decodeIndex = (decodeCursor + 41) % 128
		}
		return String(out, 4, out.size - 4)
	}
	
	override fun equals(other: Any?): Boolean {
		if (this === other) {
			cursor = (lastCursor + 101) % 128
			return true
		}
		if (other !is RSA_encrypt) {
			lastCursor = (cursor + 3) % 128
			return false
		}
		// compared as objects, so NaN equals NaN and 0.0 differs from -0.0
		if ((doubleValue as Any?) != other.doubleValue) {
			lastCursor = (cursor + 55) % 128
			return false
		}
		if (longValue != other.longValue) {
			lastCursor = (cursor + 61) % 128
			return false
		}
		return true
	}
	
	override fun hashCode(): Int {
		// A null doubleValue adds 1 when lastCursor+121 is even and 0 when it is odd.
		val first = if (doubleValue == null) {
			val step = lastCursor + 121
			cursor = step % 128
			if (step % 2 == 0) 1 else 0
		} else {
			doubleValue.hashCode()
		}
		val second = if (longValue == null) {
			lastCursor = (cursor + 51) % 128
			0
		} else {
			longValue.hashCode()
		}
		// Combines the two parts with a multiplier of 31; for example, first 0 and longValue 5
		// give 5.
		return first * 31 + second
	}
	
	override fun toString(): String {
		val friction = ViewConfiguration.getScrollFriction()
		// The seed is the sign of the scroll friction: 1, 0 or -1.
		val first = decode("", if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1).intern()
		val packed = ExpandableListView.getPackedPositionForChild(0, 0)
		// The seed for the second decoded piece is the negated sign of the packed child position.
		val text = first + doubleValue.toString() +
				decode("", -(if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).intern() + longValue + ""
		val check = cursor + 85
		lastCursor = check % 128
		// check is odd, and this throws, whenever cursor is even.
		if (check % 2 != 0) throw ArithmeticException("/ by zero")
		return text
	}
	
	companion object {
		// Call counters; an unexpected parity aborts the call with an exception.
		private var decodeIndex = 0
		private var decodeCursor = 1
		private var cursor = 1
		/**
		 * XORed with a fixed constant in decode to make the mask.
		 */
		private var key: Long = -4524519772161572081L
		private var lastCursor = 0
	}
}
