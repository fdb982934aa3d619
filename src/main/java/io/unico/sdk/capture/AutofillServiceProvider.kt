/*
 * Produces a CaptureService when called as a function, building it from CaptureDependencies
 * resolved through ServiceLocator. If nothing is resolved, create throws NotImplementedError, and
 * decryptString builds part of its message. decryptString gets its helper methods by reflection:
 * DynamicClassLoader.methodCache is checked first by fixed integer key, and on a miss the class is
 * loaded, decodeLookupName builds the method name, and the method is cached. The init block sets
 * the table and key before any call. The seed counters are object-wide state that each call
 * updates modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.math.sign

internal object AutofillServiceProvider : () -> CaptureService {

	/**
	 * Read by decodeLookupName, where null and non-null take different paths; initTables makes it
	 * non-null before any decode runs.
	 */
	private var stringTables: ByteArray? = null

	private var stringTablesSeed = 0
	/**
	 * Set only by initCipherKey; its xor with a fixed constant is applied to every value the
	 * decode helper returns.
	 */
	private var cipherKey: Long = 0

	/**
	 * Rolling counters kept modulo 128; the parity of their sums picks a branch in decryptString.
	 */
	private var seedA = 0
	private var seedB = 1
	private var invokeSeedA = 0
	private var invokeSeedB = 1

	/**
	 * Runs once on first access, filling the table and counters before the key so later calls find
	 * all state set.
	 */
	init {
		initTables()
		seedA = 0
		seedB = 1
		invokeSeedA = 0
		invokeSeedB = 1
		initCipherKey()
		val next = invokeSeedB + 33
		invokeSeedA = next % 128
		if (next % 2 != 0) {
			25 / 0
		}
	}

	// Decodes an obfuscated string through reflective helpers that are cached by key.
	private fun decryptString(encrypted: String?, seed: Int, out: Array<Any?>) {
		// Two passes: the first fills decoded with one long per input character via reflective
		// helpers, and the second narrows each long to a char. A null input fails at the non-null
		// assertion below.
		val chars = encrypted?.toCharArray()
		val state = StringDecoderState()
		state.seed = seed
		val length = chars!!.size
		val decoded = LongArray(length)
		state.index = 0
		try {
			while (state.index < chars.size) {
				val index = state.index
				val encodedChar = chars[state.index]
				// On the first miss for this key the method is built and stored; every later
				// character reuses the cached Method.
				var decodeMethod = DynamicClassLoader.methodCache[-1189392097]
				if (decodeMethod == null) {
					val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
					val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
					val decoderClass = DynamicClassLoader.loadClass(
						elapsedRealtimeNanos.sign + 26,
						2633 - packedPositionForGroup.sign,
						(TextUtils.indexOf("", '0', 0, 0) + 1).toChar()
					) as Class<*>
					val nameOut = arrayOfNulls<Any>(1)
					decodeLookupName(0, 0, 0, nameOut)
					decodeMethod = decoderClass.getMethod(
						nameOut[0] as String,
						Int::class.javaPrimitiveType,
						Any::class.java,
						Any::class.java
					)
					DynamicClassLoader.methodCache[-1189392097] = decodeMethod
				}
				// A static call with a null receiver, given the character code and the same state
				// object twice, returning a boxed Long.
				val decodedValue = (decodeMethod as Method).invoke(null, encodedChar.code, state, state) as Long
				decoded[index] = decodedValue xor (cipherKey xor 0xb1197bfa120771aaUL.toLong())
				// The loop condition depends only on state.index, and nothing in this method
				// advances it, so the loop ends only through this helper's effect on state.
				var advanceMethod = DynamicClassLoader.methodCache[-731638236]
				if (advanceMethod == null) {
					val helperClass = DynamicClassLoader.loadClass(
						(ViewConfiguration.getScrollBarSize() shr 8) + 46,
						Color.green(0) + 2716,
						(45117 - KeyEvent.keyCodeFromString("")).toChar()
					) as Class<*>
					val nameOut = arrayOfNulls<Any>(1)
					decodeLookupName(0, 1, 0, nameOut)
					advanceMethod = helperClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
					DynamicClassLoader.methodCache[-731638236] = advanceMethod
				}
				(advanceMethod as Method).invoke(null, state, state)
			}
			// The second pass narrows each long to Int and then Char, which keeps the low 16 bits;
			// for example 0x10041L becomes 0x0041.
			val result = CharArray(length)
			// Reset so the second pass walks the same index range from zero.
			state.index = 0
			val next = seedA + 89
			seedB = next % 128
			while (state.index < chars.size) {
				val step = seedA + 55
				seedB = step % 128
				if (step % 2 == 0) {
					result[state.index] = decoded[state.index].toInt().toChar()
					var advanceMethod = DynamicClassLoader.methodCache[-731638236]
					if (advanceMethod == null) {
						val helperClass = DynamicClassLoader.loadClass(
							46 - (Process.myPid() shr 22),
							Color.argb(0, 0, 0, 0) + 2716,
							(45116 - MotionEvent.axisFromString("")).toChar()
						) as Class<*>
						val nameOut = arrayOfNulls<Any>(1)
						decodeLookupName(0, 1, 0, nameOut)
						advanceMethod = helperClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
						DynamicClassLoader.methodCache[-731638236] = advanceMethod
					}
					(advanceMethod as Method).invoke(null, state, state)
					53 / 0
					continue
				}
				result[state.index] = decoded[state.index].toInt().toChar()
				var advanceMethod = DynamicClassLoader.methodCache[-731638236]
				if (advanceMethod == null) {
					val helperClass = DynamicClassLoader.loadClass(
						Color.red(0) + 46,
						2716 - (ViewConfiguration.getTapTimeout() shr 16),
						(Color.green(0) + 45117).toChar()
					) as Class<*>
					val nameOut = arrayOfNulls<Any>(1)
					decodeLookupName(0, 1, 0, nameOut)
					advanceMethod = helperClass.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
					DynamicClassLoader.methodCache[-731638236] = advanceMethod
				}
				(advanceMethod as Method).invoke(null, state, state)
			}
			val text = String(result)
			val check = seedB + 41
			seedA = check % 128
			if (check % 2 != 0) {
				throw NullPointerException()
			}
			out[0] = text
		} catch (e: Throwable) {
			// Method.invoke wraps a helper's exception in InvocationTargetException, so the
			// underlying cause is rethrown when there is one.
			throw e.cause ?: e
		}
	}

	override fun invoke(): CaptureService {
		val next = invokeSeedA + 79
		invokeSeedB = next % 128
		if (next % 2 == 0) {
			create()
			throw NullPointerException()
		}
		val service = create()
		val check = invokeSeedA + 95
		invokeSeedB = check % 128
		return service
	}

	fun create(): CaptureService {
		// A null result selects the error path below; a non-null one is wrapped with no further
		// checks.
		val dependencies = ServiceLocator.resolve(CaptureDependencies::class) as CaptureDependencies?
		if (dependencies != null) {
			return CaptureServiceImpl(dependencies)
		}
		val simpleName = CaptureDependencies::class.simpleName
		val seed = TextUtils.getTrimmedLength("") + 56081
		val out = arrayOfNulls<Any>(1)
		decryptString("", seed, out)
		// The message begins with the simple class name, and the decoded text is interned before
		// it is appended.
		throw NotImplementedError(simpleName + (out[0] as String).intern())
	}

	private fun initCipherKey() {
		cipherKey = 182828350841872247L
	}

	// Builds the name of a reflective helper method from the lookup table.
	private fun decodeLookupName(offsetSeed: Int, valueSeed: Byte, lengthSeed: Byte, out: Array<Any?>) {
		// The first byte is valueSeed + 67, and the result has lengthSeed * 3 + 1 bytes. For
		// example, valueSeed 1 with lengthSeed 0 gives a single byte of value 68, which is what
		// both calls here use.
		val start = valueSeed + 67
		val lastIndex = lengthSeed * 3
		var cursor = 4 - offsetSeed * 2
		val table = stringTables
		val bytes = ByteArray(lastIndex + 1)
		var delta: Int
		var position: Int
		var tableIndex: Int
		if (table == null) {
			delta = start
			position = 0
			tableIndex = cursor
		} else {
			bytes[0] = start.toByte()
			position = 1
			// A zero length means the one byte already written is the whole name, so the table is
			// never read.
			if (lastIndex == 0) {
				out[0] = String(bytes, Charsets.ISO_8859_1)
				return
			}
			delta = table[cursor].toInt()
			tableIndex = cursor
			cursor = start
		}
		// For longer names, each byte is the running cursor minus the next table delta, so each
		// byte depends on all earlier deltas.
		while (true) {
			tableIndex++
			cursor -= delta
			bytes[position] = cursor.toByte()
			if (position++ == lastIndex) {
				break
			}
			delta = table!![tableIndex].toInt()
		}
		out[0] = String(bytes, Charsets.ISO_8859_1)
	}

	/**
	 * An empty but non-null table sends decodeLookupName down its table-present path.
	 */
	private fun initTables() {
		stringTables = ByteArray(0)
		stringTablesSeed = 135
	}
}
