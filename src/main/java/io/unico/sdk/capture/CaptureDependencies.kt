/*
 * Holds a context and five component references, returns each through an accessor, and gives the
 * holder value equality, hashing and a text form built from those six fields. The accessors and
 * object methods also step the companion counters stateA and stateB, which are static and so
 * shared by every instance and thread. toString builds its labels with decodeMixed and
 * decodeWithShift. Those routines resolve helper methods by reflection, cache them in
 * ReflectionCache.methods and take each method name from decodeBytes. decodeBytes reads keyBytes,
 * which the companion init block sets through initKeys before any decoding can run.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Immutable holder: all six constructor values are private vals, read only by the accessors,
 * equals, hashCode and toString.
 */
class CaptureDependencies(private val context: Context, private val focusables: FocusablesComponent, private val layoutParams: LayoutParamsComponent, private val selectLeft: SelectLeftComponent, private val traversal: TraversalComponent, private val smartFrame: SmartFrameComponent) {

	companion object {
		/**
		 * Byte table read by decodeBytes when building method names; decodeMixed also reads its
		 * first element, so it must be non-null and non-empty by then.
		 */
		private var keyBytes: ByteArray? = null
		/**
		 * Masked with 5 or 0x2d to form decodeBytes arguments, so changing it changes which names
		 * are resolved.
		 */
		private var keyMask: Int = 0

		/**
		 * Runs once when the companion is first used, before any static member is read.
		 */
		init {
			initKeys()
		}

		// Counters stepped on every call; some of their values lead into a division by zero.
		private var cursorA = 0
		private var cursorB = 1

		/**
		 * Shared step counters: accessors and object methods read one, add a constant and store
		 * the result modulo 128 in the other.
		 */
		private var stateA = 0
		private var stateB = 1

		/**
		 * Each of these three is XORed with xorMask in decodeMixed, narrowed to its own width, and
		 * folded into every output char.
		 */
		private var xorChar = '\uf159'
		private var xorInt = -141954727
		private var xorLong = 7753500734932682711L
		private var keyInt = -1870008779

		/**
		 * Static entry point for context(); only args is used, and i, i2 and i3 have no effect.
		 */
		@JvmStatic
		fun contextArg(args: Array<Any?>, i: Int, i2: Int, i3: Int): Any {
			return contextOf(args)
		}

		/**
		 * args[0] must be a CaptureDependencies, or the cast throws ClassCastException. The method
		 * throws NullPointerException when stateA + 23 is even, which is when stateA is odd; while
		 * stateA is still 0, 23 is odd and the stored context is returned.
		 */
		private fun contextOf(args: Array<Any?>): Context {
			val owner: CaptureDependencies = args[0] as CaptureDependencies
			val num = 2
			val i: Int = stateA + 23
			stateB = i % 128
			val i2 = i % num
			val ownerContext: Context = owner.context
			if (i2 == 0) {
				throw NullPointerException()
			}
			return ownerContext
		}

		/**
		 * Writes an i2-char string to objArr[0]. Each source char is shifted by i1 and passed with
		 * keyInt through a reflected helper, and the state is advanced. The buffer is then rotated
		 * left by i when i is positive and reversed when z is true. s must hold at least i2 chars.
		 */
		private fun decodeWithShift(i: Int, s: String?, i1: Int, z: Boolean, i2: Int, objArr: Array<Any?>) {
			val num = 2
			val charArray: CharArray?
			if (s != null) {
				val i3 = cursorA + 103
				cursorB = i3 % 128
				if (i3 % num == 0) {
					s.toCharArray()
					throw NullPointerException()
				}
				charArray = s.toCharArray()
			} else {
				charArray = null
			}
			// state.index drives both loops, so the reflected state-advancing call must not be
			// dropped or moved.
			val state = ShiftCipherState()
			var cArr = CharArray(i2)
			state.index = 0
			while (state.index < i2) {
				state.current = charArray!![state.index]
				cArr[state.index] = (i1 + state.current.code).toChar()
				val index = state.index
				val c = cArr[index]
				val charValue = try {
					val args = arrayOf<Any?>(c.code, keyInt)
					// Lazy lookup: the first call loads the class, builds the method name with
					// decodeBytes and caches the Method under this key, and later calls reuse it.
					var method = ReflectionCache.methods[-636811389]
					if (method == null) {
						val cls = ReflectionCache.loadClass(
							(ViewConfiguration.getDoubleTapTimeout() shr 16) + 27,
							2578 - Color.green(0),
							(Process.myTid() shr 22).toChar()
						) as Class<*>
						val b: Byte = 0
						val b1 = (b - 1).toByte()
						val name = arrayOfNulls<Any>(1)
						decodeBytes(b, b1, (b1 + 1).toByte().toInt(), name)
						method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
						ReflectionCache.methods.put(-636811389, method)
					}
					(method as Method).invoke(null, *args) as Char
				} catch (e: Throwable) {
					// Reflection wraps callee exceptions in InvocationTargetException; rethrowing
					// the cause shows callers the callee's own exception.
					throw e.cause ?: e
				}
				cArr[index] = charValue
				// advances the cipher state
				try {
					val args = arrayOf<Any?>(state, state)
					var method = ReflectionCache.methods[698798718]
					if (method == null) {
						val elapsedCpuTime = Process.getElapsedCpuTime()
						val cls = ReflectionCache.loadClass(
							(if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 43,
							1271 - Color.alpha(0),
							(ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
						) as Class<*>
						val b = (keyMask and 5).toByte()
						val b1 = (-b).toByte()
						val name = arrayOfNulls<Any>(1)
						decodeBytes(b, b1, (b1 + 1).toByte().toInt(), name)
						method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
						ReflectionCache.methods.put(698798718, method)
					}
					(method as Method).invoke(null, *args)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
			}
			// Left rotation by state.rotation through a snapshot copy; i must not exceed i2 or
			// arraycopy throws. For example, "abcde" rotated by 2 becomes "cdeab", with the first
			// two chars moved to the end.
			if (i > 0) {
				val i3 = cursorA + 21
				cursorB = i3 % 128
				val i4 = i3 % num
				state.rotation = i
				val cArr2 = CharArray(i2)
				System.arraycopy(cArr, 0, cArr2, 0, i2)
				System.arraycopy(cArr2, 0, cArr, i2 - state.rotation, state.rotation)
				System.arraycopy(cArr2, state.rotation, cArr, 0, i2 - state.rotation)
				val i5 = cursorA + 43
				cursorB = i5 % 128
				if (i5 % num == 0) {
					val i6 = 5 / 4
				}
			}
			// Reversal into a new buffer; following the rotation example, "cdeab" becomes "baedc".
			// The state is still advanced once per char.
			if (z) {
				val cArr2 = CharArray(i2)
				state.index = 0
				while (state.index < i2) {
					val i3 = cursorB + 47
					cursorA = i3 % 128
					val i4 = i3 % num
					cArr2[state.index] = cArr[i2 - state.index - 1]
					// advances the cipher state
					try {
						val args = arrayOf<Any?>(state, state)
						var method = ReflectionCache.methods[698798718]
						if (method == null) {
							val i5 = 44 - (ViewConfiguration.getJumpTapTimeout() shr 16)
							val i6 = KeyEvent.getModifierMetaStateMask().toByte() + 1272
							val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
							val cls = ReflectionCache.loadClass(
								i5,
								i6,
								(if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1).toChar()
							) as Class<*>
							val b = (keyMask and 5).toByte()
							val b1 = (-b).toByte()
							val name = arrayOfNulls<Any>(1)
							decodeBytes(b, b1, (b1 + 1).toByte().toInt(), name)
							method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
							ReflectionCache.methods.put(698798718, method)
						}
						(method as Method).invoke(null, *args)
					} catch (e: Throwable) {
						throw e.cause ?: e
					}
				}
				// The reversed copy replaces cArr, so it is what becomes the result string.
				cArr = cArr2
			}
			val s1 = String(cArr)
			val i3 = cursorB + 95
			cursorA = i3 % 128
			if (i3 % num != 0) {
				val num2 = 0
				val result = 49 / num2
			}
			objArr[0] = s1
		}

		/**
		 * Decodes s1 char by char, using s2 and s as working tables, and writes the result to
		 * objArr[0]. All three must be non-null because of the !! reads. s needs at least three
		 * chars, since index 2 is adjusted by i, and s2 needs up to four, because it is read at
		 * index % 4.
		 */
		private fun decodeMixed(i: Int, s: String?, s1: String?, s2: String?, c: Char, objArr: Array<Any?>) {
			val num = 2
			val charArray: CharArray?
			if (s2 != null) {
				charArray = s2.toCharArray()
				val i2 = cursorA + 75
				cursorB = i2 % 128
				val i3 = i2 % num
			} else {
				charArray = null
			}
			val charArray2 = s1?.toCharArray()
			val charArray3: CharArray?
			if (s != null) {
				val i2 = cursorA + 41
				cursorB = i2 % 128
				if (i2 % num == 0) {
					charArray3 = s.toCharArray()
					val num2 = 0
					val result = 48 / num2
				} else {
					charArray3 = s.toCharArray()
				}
			} else {
				charArray3 = null
			}
			val state = MixCipherState()
			val length = charArray!!.size
			val cArr = CharArray(length)
			val length1 = charArray3!!.size
			val cArr2 = CharArray(length1)
			System.arraycopy(charArray, 0, cArr, 0, length)
			System.arraycopy(charArray3, 0, cArr2, 0, length1)
			// Only the first char of the s2 copy is mixed with c, and only the third char of the s
			// copy is offset by i; the inputs themselves stay unchanged.
			cArr[0] = (cArr[0].code xor c.code).toChar()
			cArr2[2] = (cArr2[2].code + i).toChar()
			val length2 = charArray2!!.size
			val cArr3 = CharArray(length2)
			val xorMask = 0xb3507951f789f159uL.toLong()
			state.index = 0
			// Each pass makes four reflected calls in a fixed order. Two calls take indices first
			// and second from the state, one feeds cArr[index % 4] * 32718 and cArr2[first] into
			// the state, and one derives a new char for cArr2[second]. Reordering them changes
			// every later char.
			while (state.index < length2) {
				val i2 = cursorA + 71
				cursorB = i2 % 128
				val i3 = i2 % num
				val first = try {
					val args = arrayOf<Any?>(state)
					var method = ReflectionCache.methods[1701627852]
					if (method == null) {
						val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
						val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
						val cls = ReflectionCache.loadClass(
							(if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 27,
							2011 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1),
							(33768 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
						) as Class<*>
						val b: Byte = -1
						val name = arrayOfNulls<Any>(1)
						decodeBytes(5, b, (b + 1).toByte().toInt(), name)
						method = cls.getMethod(name[0] as String, Any::class.java)
						ReflectionCache.methods.put(1701627852, method)
					}
					(method as Method).invoke(null, *args) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				val second = try {
					val args = arrayOf<Any?>(state)
					var method = ReflectionCache.methods[1686150497]
					if (method == null) {
						val i4 = ExpandableListView.getPackedPositionChild(0L) + 56
						val elapsedCpuTime = Process.getElapsedCpuTime()
						val cls = ReflectionCache.loadClass(
							i4,
							(if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 1091,
							(ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
						) as Class<*>
						val b = (keyMask and 0x2d).toByte()
						val b1: Byte = -1
						val name = arrayOfNulls<Any>(1)
						decodeBytes(b, b1, (b1 + 1).toByte().toInt(), name)
						method = cls.getMethod(name[0] as String, Any::class.java)
						ReflectionCache.methods.put(1686150497, method)
					}
					(method as Method).invoke(null, *args) as Int
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				val i4 = cArr[state.index % 4].code * 32718
				val c1 = cArr2[first]
				try {
					val args = arrayOf<Any?>(state, i4, c1.code)
					var method = ReflectionCache.methods[1798546916]
					if (method == null) {
						val i5 = Color.rgb(0, 0, 0) + 16777244
						val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
						val cls = ReflectionCache.loadClass(
							i5,
							2523 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
							((ViewConfiguration.getJumpTapTimeout() shr 16) + 5643).toChar()
						) as Class<*>
						val b: Byte = -1
						val name = arrayOfNulls<Any>(1)
						decodeBytes(6, b, (b + 1).toByte().toInt(), name)
						method = cls.getMethod(name[0] as String, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
						ReflectionCache.methods.put(1798546916, method)
					}
					(method as Method).invoke(null, *args)
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				val i5 = cArr[second].code * 32718
				val c2 = cArr2[first]
				val charValue = try {
					val args = arrayOf<Any?>(i5, c2.code)
					var method = ReflectionCache.methods[44862285]
					if (method == null) {
						val cls = ReflectionCache.loadClass(
							(ViewConfiguration.getWindowTouchSlop() shr 8) + 27,
							Color.argb(0, 0, 0, 0) + 2440,
							Drawable.resolveOpacity(0, 0).toChar()
						) as Class<*>
						val b = (keyBytes!![0] - 1).toByte()
						val b1: Byte = -1
						val name = arrayOfNulls<Any>(1)
						decodeBytes(b, b1, (b1 + 1).toByte().toInt(), name)
						method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
						ReflectionCache.methods.put(44862285, method)
					}
					(method as Method).invoke(null, *args) as Char
				} catch (e: Throwable) {
					throw e.cause ?: e
				}
				cArr2[second] = charValue
				// state.mixed, written by the third reflected call, replaces the working char and
				// feeds the output XOR below.
				cArr[second] = state.mixed
				val index = state.index
				val c3 = charArray2[state.index]
				// Output char: the working char XOR the input char XOR the three masked constants.
				// The int and char constants are truncated to 32 and 16 bits first, and the result
				// keeps only the low 16 bits.
				cArr3[index] = (cArr[second].code.toLong() xor c3.code.toLong() xor (xorLong xor xorMask)
						xor (xorInt.toLong() xor xorMask).toInt().toLong()
						xor (xorChar.code.toLong() xor xorMask).toInt().toChar().code.toLong()).toInt().toChar()
				state.index++
			}
			objArr[0] = String(cArr3)
		}

		/**
		 * Builds a string of i * 3 + 1 chars. The first byte is b + 107, and each later byte
		 * subtracts keyBytes[j], where j starts at b1 + 5 and rises by one per byte. For example,
		 * with i = 0 the length is 1, so the loop stores only the start byte and returns before
		 * reading keyBytes.
		 */
		private fun decodeBytes(b: Byte, b1: Byte, i: Int, objArr: Array<Any?>) {
			val i1 = (i * 3) + 1
			var i2 = b1 + 4
			var i3 = b + 107
			val bArr = keyBytes
			val bArr2 = ByteArray(i1)
			var i4: Int
			if (bArr == null) {
				// Without a table, the start value is lowered by the output length.
				i3 += -i1
				i4 = 0
			} else {
				i4 = 0
			}
			while (true) {
				val i5 = i4 + 1
				bArr2[i4] = i3.toByte()
				if (i5 == i1) {
					// high byte 0: every byte becomes one char
					objArr[0] = String(CharArray(i1) { (bArr2[it].toInt() and 0xff).toChar() })
					return
				}
				// The read index is raised before each lookup, so the first table byte read is at
				// b1 + 5.
				i2++
				i3 += -bArr!![i2]
				i4 = i5
			}
		}

		/**
		 * Resets the table and mask used by decodeBytes; calling it again changes all later
		 * lookups that are not already cached.
		 */
		internal fun initKeys() {
			keyBytes = ByteArray(0)
			keyMask = 155
		}
	}

	/**
	 * Passes itself as args[0]; the three integers are ignored by contextArg.
	 */
	fun context(): Context {
		return contextArg(arrayOf<Any?>(this), 145601257, -145601257, System.identityHashCode(this)) as Context
	}

	/**
	 * Returns the stored reference; the counter steps only write stateB.
	 */
	fun focusables(): FocusablesComponent {
		val num = 2
		val i1 = stateA + 5
		stateB = i1%128
		val z1: Boolean = i1%num == 0
		val `this_focusables` = focusables
		var i = stateA + 121
		stateB = i%128
		val z2: Boolean = i%num != 0
		return `this_focusables`
	}

	/**
	 * Returns the stored layoutParams component, stepping stateB from stateA twice on the way.
	 */
	fun layoutParams(): LayoutParamsComponent {
		val num = 2
		val i2 = stateA + 25
		stateB = i2%128
		var z: Boolean = i2%num == 0
		val `this_layoutParams`: LayoutParamsComponent = layoutParams
		if(z){
			val num2 = 0
			val result = 38 / num2
		}
		val i1 = stateA + 43
		stateB = i1 % 128
		z = (i1%num != 0)
		if(!z){
			val num3 = 0
			val result = 76 / num3
		}
		return `this_layoutParams`
	}

	/**
	 * Returns the stored component after one step of stateB from stateA.
	 */
	fun selectLeft(): SelectLeftComponent {
		val num = 2
		val i2 = stateA + 55
		stateB = i2%128
		val z3: Boolean = i2%num == 0
		val `this_selectLeft` = selectLeft
		if(z3){
			val num2 = 0
			val result = 38 / num2
		}
		return `this_selectLeft`
	}

	/**
	 * Unlike the earlier accessors, this one also writes stateA, from the new stateB plus 121,
	 * which changes the counters later calls start from.
	 */
	fun traversal(): TraversalComponent {
		val num = 2
		val i = stateA + 7
		val i1 = i % 128
		stateB = i1
		val i2 = i % 2
		val `this_traversal` = traversal
		val i3 = i1 + 121
		stateA = i3 % 128
		if (i3 % num != 0) {
			val num2 = 0
			val result = 39 / num2
		}
		return `this_traversal`
	}

	/**
	 * Reads stateB rather than stateA and writes both counters.
	 */
	fun smartFrame(): SmartFrameComponent {
		val num = 2
		val i = stateB + 121
		val i1 = i % 128
		stateA = i1
		val i2 = i % 2
		val `this_smartFrame` = smartFrame
		val i3 = i1 + 33
		stateB = i3 % 128
		val z5: Boolean = i3 % num == 0
		return `this_smartFrame`
	}

	/**
	 * Compares the six fields in constructor order with their own equals and stops at the first
	 * mismatch. Some mismatch paths step the shared counters before returning false.
	 */
	override fun equals(other: Any?): Boolean {
		val i1 = 2
		if (this === other) return true
		if (other !is CaptureDependencies) return false
		if (context != other.context) {
			val t: Int = stateA + 119
			stateB = t % 128
			val z7: Boolean = t % i1 == 0
			return false
		}
		if (focusables != other.focusables) return false
		if (layoutParams != other.layoutParams) {
			var i: Int = stateA + 85
			stateB = i % 128
			val z8: Boolean = i % i1 == 0
			return false
		}
		if (selectLeft != other.selectLeft) return false
		if (traversal != other.traversal) {
			val i2: Int = stateB + 121
			stateA = i2 % 128
			val z9: Boolean = i2 % i1 == 0
			return false
		}
		if (smartFrame != other.smartFrame) return false
		return true
	}

	/**
	 * Combines the six field hashes by multiplying by 31 and adding, in the same field order
	 * equals checks, so equal holders hash alike. If every field hash is 1 the result is 29583456,
	 * and larger values wrap on Int overflow.
	 */
	override fun hashCode(): Int {
		val i1 = 2
		val i: Int = stateA + 119
		stateB = i % 128
		val i3 = i % i1
		val i2: Int =
			((((context.hashCode() * 31 + focusables.hashCode()) * 31 + layoutParams.hashCode()) * 31 + selectLeft.hashCode()) * 31 + traversal.hashCode()) * 31 + smartFrame.hashCode()
		val i4 = stateA + 67
		stateB = i4 % 128
		val i5 = i4 % i1
		return i2
	}

	/**
	 * Alternates six decoded labels with the field texts in constructor order. Each decode call's
	 * numeric arguments come from framework calls with fixed inputs, and each call writes its
	 * result into a one-slot array.
	 */
	override fun toString(): String {
		val i1 = 2
		val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
		val shift1 = 1 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
		val c = (ViewConfiguration.getEdgeSlop() shr 16).toChar()
		val out1 = arrayOfNulls<Any>(1)
		decodeMixed(shift1, "",
			"",
			"", c, out1)
		// intern returns the canonical pooled instance of the decoded label.
		val s = (out1[0] as String).intern()
		val s1 = context.toString()
		val i2 = 3 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
		val scrollFriction = ViewConfiguration.getScrollFriction()
		val i3 = (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 143
		val i4 = 15 - View.MeasureSpec.getMode(0)
		val out2 = arrayOfNulls<Any>(1)
		decodeWithShift(i2, "", i3, true, i4, out2)
		val s2 = (out2[0] as String).intern()
		val s3 = focusables.toString()
		val i5 = View.getDefaultSize(0, 0) + 1
		val i6 = TextUtils.indexOf("", '0') + 140
		val length = PointF.length(0.0f, 0.0f)
		val i7 = (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 9
		val out3 = arrayOfNulls<Any>(1)
		decodeWithShift(i5, "", i6, true, i7, out3)
		val s4 = (out3[0] as String).intern()
		val s5 = layoutParams.toString()
		val resolveOpacity = Drawable.resolveOpacity(0, 0)
		val c1 = (65141 - KeyEvent.getDeadChar(0, 0)).toChar()
		val out4 = arrayOfNulls<Any>(1)
		decodeMixed(resolveOpacity, "",
			"",
			"", c1, out4)
		val s6 = (out4[0] as String).intern()
		val s7 = selectLeft.toString()
		val i8 = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 7
		val i9 = 139 - TextUtils.indexOf("", '0')
		val i10 = KeyEvent.keyCodeFromString("") + 9
		val out5 = arrayOfNulls<Any>(1)
		decodeWithShift(i8, "", i9, false, i10, out5)
		val s8 = (out5[0] as String).intern()
		val s9 = traversal.toString()
		val i11 = KeyEvent.keyCodeFromString("") + 128870077
		val c2 = (KeyEvent.getMaxKeyCode() shr 16).toChar()
		val out6 = arrayOfNulls<Any>(1)
		decodeMixed(i11, "",
			"",
			"", c2, out6)
		// smartFrame is appended through string concatenation, so its toString is used like the
		// other fields.
		val res = s + s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8 + s9 + (out6[0] as String).intern() + smartFrame + ""
		var i: Int = stateA + 69
		stateB = i % 128
		val z6: Boolean = i % i1 != 0
		return res
	}
}
