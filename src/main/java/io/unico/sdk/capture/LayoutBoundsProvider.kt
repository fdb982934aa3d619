/*
 * Produces a CaptureController when called as a function, building it from CaptureDependencies
 * resolved through ServiceLocator. If nothing is resolved, create throws NotImplementedError, and
 * decryptString builds part of its message from a key, a working buffer and a data string. For
 * each data character, reflective helpers fetched through DynamicClassLoader and cached in
 * methodCache read two indices from a shared CipherState, update it, and mix buffer and key
 * characters. The output character is the current key character xored with the data character and
 * three fixed masks folded with cipherMask. The init block sets the table and the masks first, and
 * counters are kept modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.math.sign

internal object LayoutBoundsProvider : () -> CaptureController {

	private var stringTables: ByteArray? = null

	private var stringTablesSeed = 0

	/**
	 * All three are set in initCipherKeys and are xored with cipherMask before use, so they only
	 * take effect in that combined form.
	 */
	private var xorKey = 0L
	private var xorMaskInt = 0
	private var xorMaskChar = '\u0000'

	private var seedA = 0
	private var seedB = 1
	private var invokeSeedA = 0
	private var invokeSeedB = 1

	init {
		initTables()
		seedA = 0
		seedB = 1
		invokeSeedA = 0
		invokeSeedB = 1
		initCipherKeys()
		val next = invokeSeedA + 29
		invokeSeedB = next % 128
	}

	// Decodes an obfuscated string through reflective helpers that are cached by key.
	private fun decryptString(shift: Int, buffer: String?, data: String?, key: String?, mask: Char, out: Array<Any?>) {
		// Key and buffer are copied before being changed, so the caller's strings stay as they
		// were. The code reads keyChars[0] and bufferChars[2], so the key needs at least one
		// character and the buffer at least three; a null key, buffer or data fails at its
		// non-null assertion.
		val keySource: CharArray?
		if (key != null) {
			val next = seedA + 13
			seedB = next % 128
			if (next % 2 == 0) {
				key.toCharArray()
				throw NullPointerException()
			}
			keySource = key.toCharArray()
		} else {
			keySource = null
		}
		val dataChars = data?.toCharArray()
		val bufferSource: CharArray?
		if (buffer != null) {
			val next = seedB + 27
			seedA = next % 128
			bufferSource = buffer.toCharArray()
		} else {
			bufferSource = null
		}
		val state = CipherState()
		val keyLength = keySource!!.size
		val keyChars = CharArray(keyLength)
		val bufferLength = bufferSource!!.size
		val bufferChars = CharArray(bufferLength)
		System.arraycopy(keySource, 0, keyChars, 0, keyLength)
		System.arraycopy(bufferSource, 0, bufferChars, 0, bufferLength)
		keyChars[0] = (keyChars[0].code xor mask.code).toChar()
		bufferChars[2] = (bufferChars[2].code + shift.toChar().code).toChar()
		val dataLength = dataChars!!.size
		val result = CharArray(dataLength)
		val cipherMask = 0xb3507951f789f159UL.toLong()
		state.index = 0
		try {
			while (state.index < dataLength) {
				// Each pass reads two indices from state through cached helpers: readIndex picks
				// the buffer character, and writeIndex picks the slot to overwrite in both arrays.
				var readIndexMethod = DynamicClassLoader.methodCache[1701627852]
				if (readIndexMethod == null) {
					val helperClass = DynamicClassLoader.loadClass(
						27 - (ViewConfiguration.getPressedStateDuration() shr 16),
						((Process.getThreadPriority(0) + 20) shr 6) + 2012,
						(33769 - View.resolveSizeAndState(0, 0, 0)).toChar()
					) as Class<*>
					val tableLength = stringTables!!.size.toByte()
					val shifted = (tableLength - 4).toByte()
					val nameOut = arrayOfNulls<Any>(1)
					decodeLookupName(tableLength, shifted.toShort(), shifted.toInt(), nameOut)
					readIndexMethod = helperClass.getMethod(nameOut[0] as String, Any::class.java)
					DynamicClassLoader.methodCache[1701627852] = readIndexMethod
				}
				val readIndex = (readIndexMethod as Method).invoke(null, state) as Int
				var writeIndexMethod = DynamicClassLoader.methodCache[1686150497]
				if (writeIndexMethod == null) {
					val first = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 55
					val uptimeMillis = SystemClock.uptimeMillis()
					val helperClass = DynamicClassLoader.loadClass(
						first,
						uptimeMillis.sign + 1091,
						Color.blue(0).toChar()
					) as Class<*>
					val nameOut = arrayOfNulls<Any>(1)
					decodeLookupName(0, 0, 0, nameOut)
					writeIndexMethod = helperClass.getMethod(nameOut[0] as String, Any::class.java)
					DynamicClassLoader.methodCache[1686150497] = writeIndexMethod
				}
				val writeIndex = (writeIndexMethod as Method).invoke(null, state) as Int
				// Key positions 0 to 3 are reused in a cycle, so data of four or more characters
				// needs a key of at least four; index 5 uses keyChars[1].
				val keyProduct = keyChars[state.index % 4].code * 32718
				val readChar = bufferChars[readIndex]
				// The state update receives the scaled key character and the buffer character;
				// state.value, read a few lines later, is expected to reflect it.
				var updateMethod = DynamicClassLoader.methodCache[1798546916]
				if (updateMethod == null) {
					val first = View.MeasureSpec.makeMeasureSpec(0, 0) + 28
					val second = 2522 - ExpandableListView.getPackedPositionGroup(0L)
					val minVolume = AudioTrack.getMinVolume()
					val helperClass = DynamicClassLoader.loadClass(
						first,
						second,
						(5643 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar()
					) as Class<*>
					val nameOut = arrayOfNulls<Any>(1)
					decodeLookupName(3, 0, 0, nameOut)
					updateMethod = helperClass.getMethod(
						nameOut[0] as String,
						Any::class.java,
						Int::class.javaPrimitiveType,
						Int::class.javaPrimitiveType
					)
					DynamicClassLoader.methodCache[1798546916] = updateMethod
				}
				(updateMethod as Method).invoke(null, state, keyProduct, readChar.code)
				val mixProduct = keyChars[writeIndex].code * 32718
				val bufferChar = bufferChars[readIndex]
				var mixMethod = DynamicClassLoader.methodCache[44862285]
				if (mixMethod == null) {
					val first = 27 - (KeyEvent.getMaxKeyCode() shr 16)
					val second = TextUtils.lastIndexOf("", '0', 0, 0) + 2441
					val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
					val helperClass = DynamicClassLoader.loadClass(
						first,
						second,
						(packedPositionForChild.sign + 1).toChar()
					) as Class<*>
					val nameOut = arrayOfNulls<Any>(1)
					decodeLookupName(2, 0, 0, nameOut)
					mixMethod = helperClass.getMethod(
						nameOut[0] as String,
						Int::class.javaPrimitiveType,
						Int::class.javaPrimitiveType
					)
					DynamicClassLoader.methodCache[44862285] = mixMethod
				}
				// The mixed character replaces the buffer slot at writeIndex, and the key slot
				// gets state.value, so later characters see both changes.
				val mixed = (mixMethod as Method).invoke(null, mixProduct, bufferChar.code) as Char
				bufferChars[writeIndex] = mixed
				keyChars[writeIndex] = state.value
				val position = state.index
				val dataChar = dataChars[state.index]
				// The key character is the value just written from state.value, so each output
				// character depends on all earlier steps.
				val combined = (keyChars[writeIndex].code xor dataChar.code).toLong() xor (xorKey xor cipherMask)
				result[position] = (((xorMaskInt.toLong() xor cipherMask).toInt().toLong() xor combined) xor
					(xorMaskChar.code.toLong() xor cipherMask).toInt().toChar().code.toLong()).toInt().toChar()
				// This is the only place the index advances, which ends the loop after dataLength
				// passes.
				state.index++
				val step = seedA + 23
				seedB = step % 128
			}
		} catch (e: Throwable) {
			// Unwraps InvocationTargetException from reflective calls so that the helper's own
			// exception reaches the caller.
			throw e.cause ?: e
		}
		// Written only after every character is processed; an exception leaves out untouched.
		out[0] = String(result)
	}

	override fun invoke(): CaptureController {
		val next = invokeSeedA + 45
		invokeSeedB = next % 128
		val controller = create()
		val check = invokeSeedA + 101
		invokeSeedB = check % 128
		if (check % 2 == 0) {
			56 / 0
		}
		return controller
	}

	fun create(): CaptureController {
		// A null result selects the error path below; a non-null one is wrapped directly.
		val dependencies = ServiceLocator.resolve(CaptureDependencies::class) as CaptureDependencies?
		if (dependencies != null) {
			return CaptureControllerImpl(dependencies)
		}
		val simpleName = CaptureDependencies::class.simpleName
		val scrollFriction = ViewConfiguration.getScrollFriction()
		// One minus the sign of the scroll friction: positive friction gives 0 and zero friction
		// gives 1.
		val shift = 1 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
		val mask = (19381 - AndroidCharacter.getMirror('0').code).toChar()
		val out = arrayOfNulls<Any>(1)
		decryptString(shift, "\u0000\u0000\u0000\u0000", "", "", mask, out)
		throw NotImplementedError(simpleName + (out[0] as String).intern())
	}

	private fun initCipherKeys() {
		xorMaskChar = '\ud791'
		xorMaskInt = -141954727
		xorKey = -5525783349831274151L
	}

	// Builds the name of a reflective helper method from the lookup table.
	private fun decodeLookupName(valueSeed: Byte, offsetSeed: Short, lengthSeed: Int, out: Array<Any?>) {
		// The first byte is 116 - valueSeed, and there are lengthSeed * 2 + 1 bytes. For example,
		// valueSeed 2 with lengthSeed 0 gives a single byte of value 114.
		val table = stringTables
		var offset = 3 - offsetSeed * 3
		var value = 116 - valueSeed
		val length = lengthSeed * 2 + 1
		val bytes = ByteArray(length)
		// Without a table, value is lowered once by the starting offset before the first byte is
		// written.
		if (table == null) {
			value -= offset
		}
		var position = 0
		while (true) {
			bytes[position] = value.toByte()
			if (++position == length) {
				out[0] = String(bytes, Charsets.ISO_8859_1)
				return
			}
			// Each later byte is the previous value minus the table entry at the next offset.
			offset++
			value -= table!![offset]
		}
	}

	/**
	 * An empty but non-null table makes stringTables!!.size give 0 in decryptString and skips the
	 * offset adjustment in decodeLookupName.
	 */
	private fun initTables() {
		stringTables = ByteArray(0)
		stringTablesSeed = 204
	}
}
