/*
 * Fetches a RemoteConfig over HTTP and reports the outcome as an ApiResult. fetch decrypts the
 * base URL and two header values through the injected StringDecryptor. It rebuilds the request
 * path and four header names at call time with the companion's decodeIndexed and decodeKeyed, then
 * chains RequestBuilder.baseUrl, path, headers and execute. The companion init block must run
 * initNameTable and initCipherKeys before it decodes the public string fields, because both
 * decoders read the tables those two set. The counters callTick, callTock, decodeTick and
 * decodeTock live in the companion, so every instance shares them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method
import java.lang.reflect.Type

/**
 * Fetches the remote configuration: the request parts are decrypted, the call is built with
 * the decoded path and headers, and the response is mapped to an [ApiResult].
 */
class HttpRemoteConfigFetcher(
	private val requestBuilder: RequestBuilder,
	private val decryptor: StringDecryptor
) : RemoteConfigFetcher {

	/**
	 * Any exception from decryption, decoding or execute becomes Failure(RequestFailed). A
	 * non-null response that fails the RemoteConfig cast becomes InvalidResponse, and a null
	 * response becomes EmptyResponse.
	 */
	override suspend fun fetch(request: RemoteConfigRequest): ApiResult<RemoteConfig> {
		// The modulo keeps the shared counter in 0..127, as every counter update in this class
		// does.
		callTick = (callTock + 71) % 128
		val response: Any?
		try {
			// The base URL and the primary header are decrypted with DecryptionKey.PRIMARY, and
			// the secondary header with SECONDARY.
			val baseUrl = decryptPrimary(request.encryptedBaseUrl())
			val primaryHeader = decryptPrimary(request.encryptedPrimaryHeader())
			val secondaryHeader = decryptSecondary(request.encryptedSecondaryHeader())
			val urlBuilder = requestBuilder.baseUrl(baseUrl)
			// decodeIndexed returns its string through slot 0 of this one-element array. The
			// arguments evaluate to key 0, offset 0 and length 48, which are the same values the
			// REQUEST_PATH call in init produces.
			val path = arrayOfNulls<Any>(1)
			decodeIndexed(
				KeyEvent.keyCodeFromString("").toChar(),
				TextUtils.indexOf("", '0') + 1,
				TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f) + 48,
				path
			)
			// intern() returns the canonical String instance for the decoded path.
			val pathBuilder = urlBuilder.path((path[0] as String).intern())
			val fixedName = arrayOfNulls<Any>(1)
			decodeIndexed(
				((ViewConfiguration.getScrollBarFadeDuration() shr 16) + 9435).toChar(),
				49 - SystemClock.elapsedRealtime().compareTo(0L),
				12 - TextUtils.getOffsetBefore("", 0),
				fixedName
			)
			val fixedHeaderName = (fixedName[0] as String).intern()
			val fixedValue = arrayOfNulls<Any>(1)
			decodeIndexed(
				(ViewConfiguration.getTouchSlop() shr 8).toChar(),
				60 - AudioTrack.getMinVolume().compareTo(0.0f),
				android.os.Process.getGidForName("") + 17,
				fixedValue
			)
			val fixedHeaderValue = (fixedValue[0] as String).intern()
			val primaryName = arrayOfNulls<Any>(1)
			decodeKeyed(
				AndroidCharacter.getMirror('0').code - 48,
				"",
				"",
				"",
				(13563 - Color.argb(0, 0, 0, 0)).toChar(),
				primaryName
			)
			val primaryHeaderName = (primaryName[0] as String).intern()
			val secondaryName = arrayOfNulls<Any>(1)
			decodeIndexed(
				(-1 - ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L)).toChar(),
				ExpandableListView.getPackedPositionChild(0L) + 77,
				(ViewConfiguration.getTapTimeout() shr 16) + 13,
				secondaryName
			)
			val secondaryHeaderName = (secondaryName[0] as String).intern()
			val plainName = arrayOfNulls<Any>(1)
			decodeKeyed(
				Color.blue(0),
				"",
				"",
				"",
				(-1 - MotionEvent.axisFromString("")).toChar(),
				plainName
			)
			val plainHeaderName = (plainName[0] as String).intern()
			// mutableMapOf keeps the last value for each key, so if two decoded names were equal,
			// the later entry would replace the earlier one and fewer than four headers would be
			// sent.
			val headerBuilder = pathBuilder.headers(
				mutableMapOf(
					fixedHeaderName to fixedHeaderValue,
					primaryHeaderName to primaryHeader,
					secondaryHeaderName to secondaryHeader,
					plainHeaderName to request.plainHeader()
				)
			)
			// The Type tells execute what to deserialize into. The result is still only Any? and
			// is cast at the Success branch.
			val type: Type = RemoteConfig::class.java
			response = headerBuilder.execute(type)
		} catch (e: Exception) {
			return ApiResult.Failure(RemoteConfigError.RequestFailed)
		}
		if (response != null) {
			return try {
				ApiResult.Success(response as RemoteConfig)
			} catch (e: Exception) {
				ApiResult.Failure(RemoteConfigError.InvalidResponse)
			}
		}
		return ApiResult.Failure(RemoteConfigError.EmptyResponse)
	}

	/**
	 * Wraps the value with the PRIMARY key and decrypts it. A null result updates callTock and
	 * throws PrimaryDecryptionFailed.
	 */
	private fun decryptPrimary(value: String): String {
		val decrypted = decryptor.decrypt(encryptedValue(value, DecryptionKey.PRIMARY))
		if (decrypted == null) {
			callTock = (callTick + 61) % 128
			throw RemoteConfigError.PrimaryDecryptionFailed
		}
		val step = callTock + 87
		callTick = step % 128
		if (step % 2 != 0) {
			throw NullPointerException()
		}
		return decrypted
	}

	/**
	 * Decrypts with the SECONDARY key. A null result throws SecondaryDecryptionFailed after
	 * updating callTick.
	 */
	private fun decryptSecondary(value: String): String {
		val step = callTock + 107
		callTick = step % 128
		if (step % 2 != 0) {
			decryptor.decrypt(encryptedValue(value, DecryptionKey.SECONDARY))
			throw NullPointerException()
		}
		val decrypted = decryptor.decrypt(encryptedValue(value, DecryptionKey.SECONDARY))
		if (decrypted == null) {
			callTick = (callTock + 43) % 128
			throw RemoteConfigError.SecondaryDecryptionFailed
		}
		return decrypted
	}

	/**
	 * Holds the decoding tables, the cipher constants and the counters that all instances share.
	 */
	companion object {
		/**
		 * XORed with xorLong, xorInt and xorChar when each output char of decodeKeyed is computed.
		 */
		private const val KEY_MASK = -0x4caf86ae08760ea7L

		/**
		 * Holds the signed byte deltas that decodeName sums. If it is null, decodeName can only
		 * build names whose count is 0.
		 */
		private var nameBytes: ByteArray? = null
		/**
		 * Set to 146 by initNameTable. decodeKeyed masks it with 0x7c, and 146 and 0x7c gives 16,
		 * which is used as a decodeName seed.
		 */
		private var nameSeed: Int = 0
		/**
		 * Passed, together with each char's index and key, to the reflective mixing step in
		 * decodeIndexed.
		 */
		private var charKey: Long = 0L
		/**
		 * decodeIndexed reads this at offset plus position, so it must be assigned by
		 * initCipherKeys before any decode runs.
		 */
		private lateinit var encodedChars: CharArray
		private var xorChar: Char = '\u0000'
		private var xorLong: Long = 0L
		private var xorInt: Int = 0
		/**
		 * The decode counters are rewritten in both decoders as a sum modulo 128.
		 */
		private var decodeTick: Int = 0
		private var decodeTock: Int = 0
		private var callTick: Int = 0
		private var callTock: Int = 0

		/**
		 * These public fields are assigned once, by the init block. fetch decodes its own copies
		 * instead of reading them.
		 */
		@JvmField
		@java.lang.Deprecated
		val REQUEST_PATH: String

		@JvmField
		@java.lang.Deprecated
		val PLAIN_HEADER_NAME: String

		@JvmField
		@java.lang.Deprecated
		val SECONDARY_HEADER_NAME: String

		@JvmField
		@java.lang.Deprecated
		val PRIMARY_HEADER_NAME: String

		@JvmField
		@java.lang.Deprecated
		val FIXED_HEADER_VALUE: String

		@JvmField
		@java.lang.Deprecated
		val FIXED_HEADER_NAME: String

		/**
		 * Order matters here. The name table and counters are set, then the cipher fields, and
		 * only then are the strings decoded. Each val is assigned exactly once in this block, as
		 * Kotlin requires.
		 */
		init {
			nameSeed = 0
			initNameTable()
			decodeTick = 0
			decodeTock = 1
			callTick = 0
			callTock = 1
			initCipherKeys()

			val path = arrayOfNulls<Any>(1)
			// TextUtils.indexOf("", "", 0) is 0, and elapsedRealtimeNanos compared with 0 is 1 on
			// a running device. The call is therefore key 0, offset 0 and length 48.
			decodeIndexed(
				TextUtils.indexOf("", "", 0).toChar(),
				1 - SystemClock.elapsedRealtimeNanos().compareTo(0L),
				48 - TextUtils.indexOf("", "", 0),
				path
			)
			REQUEST_PATH = (path[0] as String).intern()

			val plainName = arrayOfNulls<Any>(1)
			decodeKeyed(
				KeyEvent.keyCodeFromString(""),
				"",
				"",
				"",
				View.combineMeasuredStates(0, 0).toChar(),
				plainName
			)
			PLAIN_HEADER_NAME = (plainName[0] as String).intern()

			val secondaryName = arrayOfNulls<Any>(1)
			decodeIndexed(
				(ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
				75 - TextUtils.lastIndexOf("", '0', 0),
				TextUtils.getTrimmedLength("") + 13,
				secondaryName
			)
			SECONDARY_HEADER_NAME = (secondaryName[0] as String).intern()

			val primaryName = arrayOfNulls<Any>(1)
			decodeKeyed(
				TypedValue.complexToFraction(0, 0.0f, 0.0f).compareTo(0.0f),
				"",
				"",
				"",
				(13564 - SystemClock.elapsedRealtimeNanos().compareTo(0L)).toChar(),
				primaryName
			)
			PRIMARY_HEADER_NAME = (primaryName[0] as String).intern()

			val fixedValue = arrayOfNulls<Any>(1)
			decodeIndexed(
				(TextUtils.indexOf("", '0', 0) + 1).toChar(),
				60 - KeyEvent.getDeadChar(0, 0),
				16 - AudioTrack.getMinVolume().compareTo(0.0f),
				fixedValue
			)
			FIXED_HEADER_VALUE = (fixedValue[0] as String).intern()

			val fixedName = arrayOfNulls<Any>(1)
			decodeIndexed(
				(9435 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
				49 - SystemClock.uptimeMillis().compareTo(0L),
				12 - Color.red(0),
				fixedName
			)
			FIXED_HEADER_NAME = (fixedName[0] as String).intern()

			callTick = (callTock + 43) % 128
		}

		/**
		 * Pairs the ciphertext with its DecryptionKey for StringDecryptor.decrypt. Both decrypt
		 * helpers call it.
		 */
		private fun encryptedValue(value: String, key: DecryptionKey): EncryptedValue {
			val encrypted = EncryptedValue(value, key)
			val step = callTock + 77
			callTick = step % 128
			if (step % 2 != 0) {
				throw NullPointerException()
			}
			return encrypted
		}

		// Rebuilds a string from encodedChars; each char is expanded and mixed through methods looked up by reflection.
		private fun decodeIndexed(key: Char, offset: Int, length: Int, result: Array<Any?>) {
			// cursor.position drives both loops and is advanced only by the reflective call cached
			// under -1779552714, which receives the cursor twice.
			val cursor = DecodeCursor()
			// Holds one long per output char. A length of 0 skips both loops and yields an empty
			// string.
			val decoded = LongArray(length)
			cursor.position = 0
			decodeTock = (decodeTick + 65) % 128
			while (cursor.position < length) {
				val position = cursor.position
				val encodedChar = encodedChars[offset + cursor.position]
				val expanded: Long
				try {
					// Each reflective Method is resolved once and then cached in
					// ReflectionRegistry.methodCache under a fixed key, so later calls skip
					// loadClass and decodeName.
					var method = ReflectionRegistry.methodCache[1526814333]
					if (method == null) {
						val loaderClass = ReflectionRegistry.loadClass(
							51 - KeyEvent.getDeadChar(0, 0),
							867 - (ViewConfiguration.getEdgeSlop() shr 16),
							(30725 - CdmaCellLocation.convertQuartSecToDecDegrees(0).compareTo(0.0)).toChar()
						) as Class<*>
						val nameLength = nameBytes!!.size.toByte()
						val nameStart = (nameLength - 4).toByte()
						val name = arrayOfNulls<Any>(1)
						decodeName(nameLength.toInt(), nameStart, nameStart.toInt(), name)
						method = loaderClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
						ReflectionRegistry.methodCache[1526814333] = method
					}
					// Invoked as a static method with a null receiver, taking the char code and
					// returning a boxed Long.
					expanded = (method as Method).invoke(null, encodedChar.code) as Long
				} catch (e: Throwable) {
					// This unwraps the InvocationTargetException so that callers see the
					// underlying exception. If there is no cause, the original throwable is
					// rethrown.
					throw e.cause ?: e
				}
				val index = cursor.position.toLong()
				val mixed: Long
				try {
					var method = ReflectionRegistry.methodCache[790308448]
					if (method == null) {
						val loaderClass = ReflectionRegistry.loadClass(
							(ViewConfiguration.getWindowTouchSlop() shr 8) + 47,
							Drawable.resolveOpacity(0, 0) + 645,
							ExpandableListView.getPackedPositionType(0L).toChar()
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decodeName(0, 0, 0, name)
						method = loaderClass.getMethod(
							name[0] as String,
							Long::class.javaPrimitiveType,
							Long::class.javaPrimitiveType,
							Long::class.javaPrimitiveType,
							Int::class.javaPrimitiveType
						)
						ReflectionRegistry.methodCache[790308448] = method
					}
					// The index is one of the inputs, so the same encoded char can produce
					// different values at different positions.
					mixed = (method as Method).invoke(null, expanded, index, charKey, key.code) as Long
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				// The position was captured before the cursor is advanced below, so the value
				// lands in the slot that was just read.
				decoded[position] = mixed
				try {
					var method = ReflectionRegistry.methodCache[-1779552714]
					if (method == null) {
						method = (ReflectionRegistry.loadClass(
							(ViewConfiguration.getScrollDefaultDelay() shr 16) + 55,
							52 - ExpandableListView.getPackedPositionGroup(0L),
							(ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 16898).toChar()
						) as Class<*>).getMethod("", Any::class.java, Any::class.java)
						ReflectionRegistry.methodCache[-1779552714] = method
					}
					(method as Method).invoke(null, cursor, cursor)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				decodeTick = (decodeTock + 113) % 128
			}
			// The second pass narrows each long through Int to Char, which keeps only the low 16
			// bits.
			val chars = CharArray(length)
			// The position is reset because the first loop left it at length.
			cursor.position = 0
			while (cursor.position < length) {
				val step = decodeTock + 53
				decodeTick = step % 128
				if (step % 2 != 0) {
					chars[cursor.position] = decoded[cursor.position].toInt().toChar()
					try {
						var method = ReflectionRegistry.methodCache[-1779552714]
						if (method == null) {
							method = (ReflectionRegistry.loadClass(
								SystemClock.currentThreadTimeMillis().compareTo(-1L) + 54,
								Color.rgb(0, 0, 0) + 16777268,
								(SystemClock.uptimeMillis().compareTo(0L) + 16896).toChar()
							) as Class<*>).getMethod("", Any::class.java, Any::class.java)
							ReflectionRegistry.methodCache[-1779552714] = method
						}
						(method as Method).invoke(null, cursor, cursor)
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
					throw NullPointerException()
				}
				chars[cursor.position] = decoded[cursor.position].toInt().toChar()
				try {
					var method = ReflectionRegistry.methodCache[-1779552714]
					if (method == null) {
						method = (ReflectionRegistry.loadClass(
							55 - Gravity.getAbsoluteGravity(0, 0),
							ViewConfiguration.getScrollFriction().compareTo(0.0f) + 51,
							(KeyEvent.keyCodeFromString("") + 16897).toChar()
						) as Class<*>).getMethod("", Any::class.java, Any::class.java)
						ReflectionRegistry.methodCache[-1779552714] = method
					}
					(method as Method).invoke(null, cursor, cursor)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			// Builds the result from the chars filled in by the second loop.
			result[0] = String(chars)
		}

		// Decodes the data chars with a rolling key and substitution table; the index steps are looked up by reflection.
		private fun decodeKeyed(
			shift: Int,
			data: String?,
			keyChars: String?,
			tableChars: String?,
			key: Char,
			result: Array<Any?>
		) {
			// The counter updates here do not affect the decoded output.
			var step = (decodeTick + 113) % 128
			decodeTock = step
			val table: CharArray?
			if (tableChars != null) {
				step += 107
				decodeTick = step % 128
				if (step % 2 != 0) {
					tableChars.toCharArray()
					throw NullPointerException()
				}
				table = tableChars.toCharArray()
			} else {
				table = null
			}
			val keyArray: CharArray?
			if (keyChars != null) {
				val next = decodeTick + 31
				decodeTock = next % 128
				if (next % 2 == 0) {
					keyChars.toCharArray()
					throw NullPointerException()
				}
				keyArray = keyChars.toCharArray()
			} else {
				keyArray = null
			}
			val dataArray: CharArray?
			if (data != null) {
				dataArray = data.toCharArray()
				decodeTick = (decodeTock + 117) % 128
			} else {
				dataArray = null
			}
			// CipherCursor carries the position and the value read back at the keyState update.
			val cursor = CipherCursor()
			val keyLength = keyArray!!.size
			val keyState = CharArray(keyLength)
			val tableLength = table!!.size
			val tableState = CharArray(tableLength)
			// keyState and tableState are working copies that are mutated for every char. The
			// input arrays are left as they are.
			System.arraycopy(keyArray, 0, keyState, 0, keyLength)
			System.arraycopy(table, 0, tableState, 0, tableLength)
			// The key and the shift alter only the first key char and the third table char. A
			// table shorter than three chars or an empty key throws ArrayIndexOutOfBoundsException
			// here.
			keyState[0] = (keyState[0].code xor key.code).toChar()
			tableState[2] = (tableState[2].code + shift.toChar().code).toChar()
			val dataLength = dataArray!!.size
			val output = CharArray(dataLength)
			cursor.position = 0
			while (cursor.position < dataLength) {
				decodeTick = (decodeTock + 125) % 128
				val sourceIndex: Int
				val targetIndex: Int
				try {
					var firstMethod = ReflectionRegistry.methodCache[1701627852]
					if (firstMethod == null) {
						val loaderClass = ReflectionRegistry.loadClass(
							TextUtils.getOffsetBefore("", 0) + 27,
							2012 - TextUtils.getTrimmedLength(""),
							(Gravity.getAbsoluteGravity(0, 0) + 33769).toChar()
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decodeName(15, 0, 0, name)
						firstMethod = loaderClass.getMethod(name[0] as String, Any::class.java)
						ReflectionRegistry.methodCache[1701627852] = firstMethod
					}
					// sourceIndex and targetIndex come from reflective calls on the cursor and
					// index tableState and keyState, so they must stay within those lengths.
					sourceIndex = (firstMethod as Method).invoke(null, cursor) as Int
					var secondMethod = ReflectionRegistry.methodCache[1686150497]
					if (secondMethod == null) {
						val loaderClass = ReflectionRegistry.loadClass(
							TextUtils.indexOf("", '0') + 56,
							android.os.Process.getGidForName("") + 1093,
							PointF.length(0.0f, 0.0f).compareTo(0.0f).toChar()
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decodeName(19, 0, 0, name)
						secondMethod = loaderClass.getMethod(name[0] as String, Any::class.java)
						ReflectionRegistry.methodCache[1686150497] = secondMethod
					}
					targetIndex = (secondMethod as Method).invoke(null, cursor) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				// position % 4 cycles through the first four key chars. For example, position 5
				// reads keyState[1], so a key shorter than four chars fails once the data is long
				// enough.
				val keyProduct = keyState[cursor.position % 4].code * 32718
				val tableChar = tableState[sourceIndex]
				try {
					var method = ReflectionRegistry.methodCache[1798546916]
					if (method == null) {
						val loaderClass = ReflectionRegistry.loadClass(
							28 - KeyEvent.normalizeMetaState(0),
							2521 - MotionEvent.axisFromString(""),
							(5642 - TextUtils.indexOf("", '0')).toChar()
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decodeName((nameSeed and 0x7c).toByte().toInt(), 0, 0, name)
						method = loaderClass.getMethod(
							name[0] as String,
							Any::class.java,
							Int::class.javaPrimitiveType,
							Int::class.javaPrimitiveType
						)
						ReflectionRegistry.methodCache[1798546916] = method
					}
					(method as Method).invoke(null, cursor, keyProduct, tableChar.code)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				// The index here is targetIndex, while the table char is again taken at
				// sourceIndex.
				val nextKeyProduct = keyState[targetIndex].code * 32718
				val nextTableChar = tableState[sourceIndex]
				val mixedChar: Char
				try {
					var method = ReflectionRegistry.methodCache[44862285]
					if (method == null) {
						val loaderClass = ReflectionRegistry.loadClass(
							ViewConfiguration.getZoomControlsTimeout().compareTo(0L) + 26,
							AndroidCharacter.getMirror('0').code + 2392,
							(android.os.Process.myTid() shr 22).toChar()
						) as Class<*>
						val name = arrayOfNulls<Any>(1)
						decodeName(17, 0, 0, name)
						method = loaderClass.getMethod(
							name[0] as String,
							Int::class.javaPrimitiveType,
							Int::class.javaPrimitiveType
						)
						ReflectionRegistry.methodCache[44862285] = method
					}
					mixedChar = (method as Method).invoke(null, nextKeyProduct, nextTableChar.code) as Char
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				// Writing back at targetIndex makes each later char depend on the chars decoded
				// before it.
				tableState[targetIndex] = mixedChar
				// Stores whatever value the cursor holds after the reflective calls above.
				keyState[targetIndex] = cursor.value
				val position = cursor.position
				val dataChar = dataArray[cursor.position]
				// The data char is XORed with the updated key char and then with the masked
				// constants. The final toInt().toChar() keeps the low 16 bits.
				val keyed = (keyState[targetIndex].code xor dataChar.code).toLong() xor (xorLong xor KEY_MASK)
				output[position] = ((xorInt.toLong() xor KEY_MASK).toInt().toLong() xor keyed
					xor (xorChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
				// The cursor is advanced directly here, unlike in decodeIndexed.
				cursor.position++
			}
			result[0] = String(output)
		}

		/**
		 * Sets the fields that decodeIndexed and decodeKeyed read. It is called once from init,
		 * before any decoding.
		 */
		private fun initCipherKeys() {
			encodedChars = charArrayOf()
			charKey = 3770708417510260471L
			xorChar = '\uf159'
			xorInt = -141954727
			xorLong = 1314733800789479831L
		}

		// Builds a reflective method name from nameBytes as a running sum, one Latin-1 char per byte.
		private fun decodeName(seed: Int, start: Byte, count: Int, result: Array<Any?>) {
			// The name has last + 1 bytes. With count 0 it is a single byte, seed + 97, and
			// nameBytes is never read.
			val last = count * 4
			var current = seed + 97
			val table = nameBytes
			// Each count unit consumes four deltas. With start 0, reading begins at offset 4.
			var offset = 4 - start * 4
			val bytes = ByteArray(last + 1)
			var position: Int
			// When there is no table, the offset and starting value shift, but the loop still
			// needs the table once last is above 0.
			if (table == null) {
				offset++
				current += last
				position = 0
			} else {
				position = 0
			}
			while (true) {
				bytes[position] = current.toByte()
				val next = position + 1
				if (position == last) {
					// Masking with 0xff maps each byte to one char in the range 0..255.
					result[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
					return
				}
				// Each signed delta is added to the running value, so a negative byte lowers the
				// next char.
				val delta = table!![offset]
				offset++
				current += delta
				position = next
			}
		}

		/**
		 * Called first in init, so nameBytes and nameSeed are set before any decodeName call.
		 */
		private fun initNameTable() {
			nameBytes = byteArrayOf()
			nameSeed = 146
		}
	}
}
