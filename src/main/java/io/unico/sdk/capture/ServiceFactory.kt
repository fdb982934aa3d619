/*
 * Supplies the registered CaptureModule.Service as a no-argument function. invoke hands off to
 * resolve, which asks ServiceLocator for an instance and returns it cast, or throws
 * NotImplementedError when none is registered. The error text ends with a string that decodeText
 * builds at run time through static methods found by reflection and kept in
 * RuntimeClasses.methodCache. All state is in private fields set once by the init block, and four
 * counters are stepped modulo 128 on each call to pick branches by parity.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.nio.charset.Charset

internal object ServiceFactory : () -> CaptureModule.Service {
	// region Decode

	private var decodeKey = 0
	/**
	 * Source bytes for decodeName; each byte after the first is added to a running total, so their
	 * order matters.
	 */
	private var decodeBytes: ByteArray? = null
	private var decodeChars = CharArray(0)
	private var decodeLong: Long = 0

	// Branch counters shared by the decoder and the lookup
	private var decodeTick = 0
	private var decodeToggle = 0
	private var callTick = 0
	private var callToggle = 0

	/**
	 * Builds an ISO-8859-1 string of length 1 - size * 4, so size must be zero or negative; the
	 * first byte is seed * 4 + 97 and each later byte is the running sum with the next decodeBytes
	 * entry, read from index 4 - start * 2 onward.
	 */
	private fun decodeName(start: Int, seed: Byte, size: Short): String {
		var value = seed * 4 + 97
		var position = 3 - start * 2
		val length = 1 - size * 4
		val source = decodeBytes
		val bytes = ByteArray(length)
		var index: Int
		if (source == null) {
			index = 0
			value = position + length
		} else {
			index = 0
		}
		while (true) {
			val next = index + 1
			bytes[index] = value.toByte()
			if (next == length) {
				val charset = Charset.forName("ISO-8859-1")
				return String(bytes, charset)
			}
			position++
			val b = source!![position]
			index = next
			value = b + value
		}
	}

	/**
	 * Produces length characters from decodeChars starting at offset: one reflective call turns
	 * each char code into a Long, a second mixes it with the index, decodeLong and key, and the
	 * low 16 bits of each result become the output character.
	 */
	private fun decodeText(key: Char, offset: Int, length: Int): String {
		val state = CharDecodeState()
		val values = LongArray(length)
		state.index = 0
		val start = decodeToggle + 75
		decodeTick = start % 128
		while (state.index < length) {
			val step = decodeToggle + 85
			decodeTick = step % 128
			val slot = state.index
			val source = decodeChars[offset + state.index]
			val mixed = try {
				// Lookups are memoized under fixed keys, so loadClass and getMethod run only on
				// the first miss.
				var method = RuntimeClasses.methodCache[1526814333]
				if (method == null) {
					val type = RuntimeClasses.loadClass(
						51 - View.getDefaultSize(0, 0),
						867 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
						(30725 - KeyEvent.getDeadChar(0, 0)).toChar()
					) as Class<*>
					method = type.getMethod(decodeName(0, 1, 0), Int::class.java)
					RuntimeClasses.methodCache[1526814333] = method
				}
				(method as Method).invoke(null, source.code) as Long
			} catch (e: Throwable) {
				// Reflection wraps failures in InvocationTargetException; rethrowing the cause
				// surfaces the called method's own exception.
				throw e.cause ?: e
			}
			val position = state.index.toLong()
			val seed = decodeLong
			val result = try {
				var method = RuntimeClasses.methodCache[790308448]
				if (method == null) {
					val type = RuntimeClasses.loadClass(
						(ViewConfiguration.getTapTimeout() shr 16) + 47,
						Color.red(0) + 645,
						(ViewConfiguration.getEdgeSlop() shr 16).toChar()
					) as Class<*>
					method = type.getMethod(
						decodeName(0, 0, 0),
						Long::class.java,
						Long::class.java,
						Long::class.java,
						Int::class.java
					)
					RuntimeClasses.methodCache[790308448] = method
				}
				(method as Method).invoke(null, mixed, position, seed, key.code) as Long
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
			values[slot] = result
			try {
				// Nothing else in the loop changes state.index, so the loop ends only if this
				// call, given the state twice, advances it.
				var method = RuntimeClasses.methodCache[-1779552714]
				if (method == null) {
					val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
					val pointLength = PointF.length(0.0f, 0.0f)
					method = (RuntimeClasses.loadClass(
						56 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1),
						52 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
						(TextUtils.getCapsMode("", 0, 0) + 16897).toChar()
					) as Class<*>).getMethod("", Any::class.java, Any::class.java)
					RuntimeClasses.methodCache[-1779552714] = method
				}
				(method as Method).invoke(null, state, state)
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
		}
		val chars = CharArray(length)
		state.index = 0
		while (state.index < length) {
			chars[state.index] = values[state.index].toInt().toChar()
			try {
				var method = RuntimeClasses.methodCache[-1779552714]
				if (method == null) {
					val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
					method = (RuntimeClasses.loadClass(
						(ViewConfiguration.getMaximumFlingVelocity() shr 16) + 55,
						(if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 53,
						(16897 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()
					) as Class<*>).getMethod("", Any::class.java, Any::class.java)
					RuntimeClasses.methodCache[-1779552714] = method
				}
				(method as Method).invoke(null, state, state)
			} catch (e: Throwable) {
				throw e.cause ?: e
			}
		}
		return String(chars)
	}

	private fun initDecode() {
		decodeBytes = byteArrayOf()
		decodeKey = 186
	}

	// endregion

	// region Implementation

	override fun invoke(): CaptureModule.Service {
		val step = callToggle + 69
		callTick = step % 128
		val odd = step % 2
		val service = resolve()
		if (odd != 0) {
			val trap = 55 / 0
		}
		return service
	}

	// Looks up the registered service; a missing registration is reported as not implemented
	fun resolve(): CaptureModule.Service {
		val step = callToggle + 67
		callTick = step % 128
		if (step % 2 != 0) {
			ServiceLocator.getOrNull(CaptureModule.Service::class)
			throw NullPointerException()
		}
		// A non-null result is cast with as, so an instance of another type fails here with
		// ClassCastException.
		val instance = ServiceLocator.getOrNull(CaptureModule.Service::class)
		if (instance != null) {
			val service = instance as CaptureModule.Service
			val next = callTick + 11
			callToggle = next % 128
			return service
		}
		// Since Color.red(0), MeasureSpec.getSize(0) and the trimmed length of an empty string are
		// all zero, the arguments below evaluate to key char 0, offset 114 and length 28.
		val simpleName = CaptureModule.Service::class.simpleName
		val key = View.MeasureSpec.getSize(0).toChar()
		val offset = 114 - Color.red(0)
		val length = TextUtils.getTrimmedLength("") + 28
		throw NotImplementedError("${simpleName}${decodeText(key, offset, length).intern()}")
	}

	// endregion

	// region Initialization

	init {
		initDecode()
		decodeTick = 0
		decodeToggle = 1
		callTick = 0
		callToggle = 1
		initTables()
		// With callTick just reset to 0 the seed is 59, which is odd, so initialization completes
		// and callToggle starts at 59.
		val seed = callTick + 59
		callToggle = seed % 128
		if (seed % 2 == 0) {
			throw NullPointerException()
		}
	}

	private fun initTables() {
		decodeChars = charArrayOf()
		decodeLong = 6153518907710245623L
	}

	// endregion
}
