/*
 * Holds a key with its expiry text, expiry timestamp and body, serialized by Gson under fixed
 * field names, and compares and hashes by all four values. Its text form interleaves the field
 * values with strings that the companion object builds at call time. decodeString maps characters
 * through methods it finds by reflection and caches in ReflectionCache.methodCache. marshalByte
 * supplies those method names from the payload bytes set in the companion init block.
 */
package io.unico.sdk.capture

import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class ExpiringKey(
	key: String,
	expiresAt: String,
	expiresAtTimestamp: Long,
	keyBody: String
) {
	companion object {

		/**
		 * Passed as the second argument to the reflective transform for every character.
		 */
		private var cipherKey = -1870008658

		private var payload: ByteArray?
		private var bootstrapId: Int

		init {
			payload = ByteArray(
				0)
			bootstrapId = 220
		}

		// Shifts every character by the offset, passes it through a reflectively resolved
		// transform, then optionally rotates and reverses the result.
		@JvmStatic
		private fun decodeString(
			argCount: Int,
			shouldRegister: Boolean,
			paramA: String?,
			index: Int,
			length: Int,
			output: Array<Any?>
		)
		{
			try {
				val cipherChars: CharArray? =
				if (paramA != null) {
					paramA.toCharArray()
				}
				else
				{
					null
				}
				val cursor = DecodeCursor()
				// Each character is first offset by index, so code 10 with index 258 enters the
				// transform as 268.
				var buffer = CharArray(length)
				cursor.index = 0
				while (cursor.index < length) {
					cursor.current = cipherChars!![cursor.index]
					buffer[cursor.index] = (index + cursor.current.code).toChar()
					val position = cursor.index
					val cipherValue = buffer[position]

					// getOrPut under a fixed key means the class lookup and getMethod run once,
					// and later characters and calls reuse the cached Method.
					val decodeMethod = ReflectionCache.methodCache.getOrPut(-636811389) {
						val owner = ReflectionCache.resolveClass(27, 2578, '\u0000') as Class<*>
						val nameHolder = arrayOfNulls<Any>(1)
						marshalByte(0, 0, 0, nameHolder)
						owner.getMethod(
							nameHolder[0] as String,
							Int::class.java,
							Int::class.java
						)
					}
					buffer[position] = (decodeMethod as Method).invoke(
						null,
						cipherValue.code, cipherKey
					) as Char
					val decodeMethod2 = ReflectionCache.methodCache.getOrPut(698798718) {
						val owner = ReflectionCache.resolveClass(44, 1271, '\u0000') as Class<*>
						val nameHolder = arrayOfNulls<Any>(1)
						marshalByte(0, 0, 1, nameHolder)
						owner.getMethod(
							nameHolder[0] as String,
							Any::class.java,
							Any::class.java
						)
					}
					(decodeMethod2 as Method).invoke(null, cursor, cursor)
				}
				// Rotates left by argCount: for length 5 and shift 2, "abcde" becomes "cdeab".
				if (argCount > 0) {
					cursor.shift = argCount
					val swapBuffer = CharArray(length)
					System.arraycopy(buffer, 0, swapBuffer, 0, length)
					System.arraycopy(swapBuffer, 0, buffer, length - cursor.shift, cursor.shift)
					System.arraycopy(swapBuffer, cursor.shift, buffer, 0, length - cursor.shift)
				}
				// The reversal loop also relies on the invoked method to move cursor.index.
				if (shouldRegister) {
					val reversed = CharArray(length)
					cursor.index = 0
					while (cursor.index < length) {
						reversed[cursor.index] = buffer[length - cursor.index - 1]
						val decodeMethod2 = ReflectionCache.methodCache.getOrPut(698798718) {
							val owner = ReflectionCache.resolveClass(44, 1271, '\u0000') as Class<*>
							val nameHolder = arrayOfNulls<Any>(1)
							marshalByte(0, 0, 1, nameHolder)
							owner.getMethod(
								nameHolder[0] as String,
								Any::class.java,
								Any::class.java
							)
						}
						(decodeMethod2 as Method).invoke(null, cursor, cursor)
					}
					buffer = reversed
				}
				output[0] = String(buffer)
				return
			}
			catch (throwable: Throwable) {
				// Rethrowing the cause surfaces the exception raised inside a reflectively invoked
				// method rather than its wrapper.
				if (throwable.cause != null) {
					throw throwable.cause!!
				}
				throw throwable
			}
		}

		@JvmStatic
		private fun marshalByte(
			seed: Short,
			shift: Int,
			length: Short,
			output: Array<Any?>
		) {
			var i = 3 - seed * 3
			val source = payload
			var offset = length + 107
			// With shift 0 the size is 1, so the loop writes one byte and returns before reading
			// source. Larger outputs add each further payload entry to a running sum.
			val size = 1 - shift * 2
			val buffer = ByteArray(size)
			var j = 0
			if (source == null) {
				offset += size
			}
			while (true) {
				buffer[j] = offset.toByte()
				j++
				i++
				if (j == size) {
					// This constructor puts each byte into the low eight bits of a char with a
					// zero high byte.
					output[0] = java.lang.String(buffer, 0).toString()
					return
				}
				offset += source!![i]
			}
		}

	}

	@SerializedName("key")
	var key: String = key
		private set
	@SerializedName("expiresAt")
	var expiresAt: String = expiresAt
		private set
	@SerializedName("expiresAtTimestamp")
	var expiresAtTimestamp: Long = expiresAtTimestamp
		private set
	@SerializedName("keyBody")
	var keyBody: String = keyBody
		private set

	/**
	 * Compares all four fields, matching hashCode.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is ExpiringKey) {
			return false
		}
		if (this.key != other.key) {
			return false
		}
		if (expiresAt != other.expiresAt) {
			return false
		}
		if (expiresAtTimestamp != other.expiresAtTimestamp) {
			return false
		}
		if (keyBody != other.keyBody) {
			return false
		}
		return true
	}

	override fun hashCode(): Int {
		// Combines the four fields with the usual multiplier 31, so equal objects always hash
		// alike.
		return ((key.hashCode() * 31 + expiresAt.hashCode()) * 31 +
				expiresAtTimestamp.hashCode()) * 31 +
				keyBody.hashCode()
	}

	/**
	 * Output order is the decoded prefix, key, expiresAt, expiresAtTimestamp, then keyBody. Each
	 * separator is decoded and interned on every call.
	 */
	override fun toString(): String {
		val prefixHolder = arrayOfNulls<Any>(1)
		decodeString(1, true, "", 265, 21, prefixHolder)
		val prefix = (prefixHolder[0] as String).intern()
		val thisK = key

		val afterKeyHolder = arrayOfNulls<Any>(1)
		decodeString(11, false, "", 258, 12, afterKeyHolder)
		val afterKey = (afterKeyHolder[0] as String).intern()
		val lastX = expiresAt

		val afterExpiresAtHolder = arrayOfNulls<Any>(1)
		decodeString(13, true, "", 264, 21, afterExpiresAtHolder)
		val afterExpiresAt = (afterExpiresAtHolder[0] as String).intern()
		val cit = expiresAtTimestamp

		val afterTimestampHolder = arrayOfNulls<Any>(1)
		decodeString(7, false, "", 254, 10, afterTimestampHolder)

		return prefix + thisK + afterKey + lastX + afterExpiresAt + cit +
				(afterTimestampHolder[0] as String).intern() + keyBody + ""
	}
}
