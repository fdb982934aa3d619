/*
 * Builds the CaptureService used by the capture flow. invoke records a step counter and hands off
 * to buildMode, which takes a CaptureComponent, a CaptureConfiguration and a CaptureSource from
 * ServiceLocator and wraps them in a CaptureServiceImpl. When one of them is not registered,
 * buildMode throws NotImplementedError instead, with the missing type's simple name followed by
 * text from decodeString. decodeString and decodeName share object-level state that init sets
 * once: cipherBytes from initCipher, seedValue from initSeed, and the stateA and stateB counters
 * that every decode call rewrites. Reflected helper methods are resolved once and then reused
 * through ReflectionRegistry.methodCache.
 */
package io.unico.sdk.capture

import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object CaptureAction1 : () -> Any {
    /**
     * Stores flagB + 41 modulo 128 into flagA, which keeps flagA within 0..127, and then delegates
     * to buildMode for the actual service.
     */
    override fun invoke(): CaptureService {
      val step = flagB + 41
      flagA = step % 128
      if (step % 2 != 0) {
        CaptureAction1.buildMode()
        throw NullPointerException()
      }
      return CaptureAction1.buildMode()
    }

    private var cipherSeed: Int = 0
    private var cipherBytes: ByteArray? = null
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var seedValue: Int = 0
    private var flagA: Int = 0
    private var flagB: Int = 0

    /**
     * Runs on first access to the object, before invoke, so cipherBytes and seedValue are set
     * before decodeString or decodeName read them. The counters start again from stateB = 1 and
     * flagB = 1.
     */
    init {
      initCipher()
      stateA = 0
      stateB = 1
      flagA = 0
      flagB = 1
      initSeed()
      val step = flagA + 99
      flagB = step % 128
      if (step % 2 == 0) {
        94 / 0
      }
    }

    fun buildMode(): CaptureService {
      // Reading the companion triggers the class initialization of CaptureServiceImpl before any
      // dependency is resolved.
      CaptureServiceImpl.Companion

      // The lookups run in order: component, then configuration, then source. The first missing
      // one ends the build, so the types after it are never checked.
      val component = (ServiceLocator.resolve(CaptureComponent::class) ?: run {
        val simpleName = CaptureComponent::class.simpleName
        val rotation = 19 - View.getDefaultSize(0, 0)
        val base = ExpandableListView.getPackedPositionChild(0L) + 241
        val length = 28 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeString(rotation, false, "", base, length, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
      }) as CaptureComponent

      val configuration = (ServiceLocator.resolve(CaptureConfiguration::class) ?: run {
        val simpleName = CaptureConfiguration::class.simpleName
        val pointLength = PointF.length(0.0f, 0.0f)
        val rotation = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 19
        val base = 240 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
        val length = 28 - TextUtils.getOffsetBefore("", 0)
        val out = arrayOfNulls<Any>(1)
        decodeString(rotation, false, "", base, length, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
      }) as CaptureConfiguration

      val source = (ServiceLocator.resolve(CaptureSource::class) ?: run {
        val simpleName = CaptureSource::class.simpleName
        val rotation = (ViewConfiguration.getTapTimeout() shr 16) + 19
        val base = (ViewConfiguration.getPressedStateDuration() shr 16) + 240
        val length = 28 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeString(rotation, false, "", base, length, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
      }) as CaptureSource

      return CaptureServiceImpl(component, configuration, source)
    }

    // Decodes an obfuscated string into out[0].
    private fun decodeString(
      rotation: Int,
      reverse: Boolean,
      encoded: String?,
      base: Int,
      length: Int,
      out: Array<Any?>,
    ) {
      // stateA and stateB are rewritten on every call, but none of their values reaches the
      // decoded characters.
      val first = stateB + 87
      var counter = first % 128
      stateA = counter
      val source: CharArray?
      if (encoded != null) {
        counter += 113
        stateB = counter % 128
        source = encoded.toCharArray()
        val next = stateA + 83
        stateB = next % 128
      } else {
        source = null
      }
      // CipherState holds the loop index and the current character, and the reflected helpers
      // receive it as both of their arguments.
      val state = CipherState()
      var chars = CharArray(length)
      state.index = 0
      val step = stateB + 67
      stateA = step % 128

      // Each character is first offset by base and then replaced by a reflected (Int, Int) -> Char
      // result computed from that code and seedValue. For example, with base 3 an input code of 65
      // becomes 68 before the reflected step.
      while (state.index < length) {
        // encoded must be non-null and hold at least length characters, or the non-null assertion
        // or the array index throws.
        state.current = source!![state.index]
        chars[state.index] = (base + state.current.code).toChar()
        val position = state.index
        val current = chars[position]
        val seed = seedValue
        var mixed = '\u0000'
        try {
          // The Method is resolved only when its fixed integer key is missing from methodCache;
          // later characters and later calls reuse it without loading the class or decoding the
          // name again.
          var method = ReflectionRegistry.methodCache.get(-636811389)
          if (method == null) {
            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
            val classId = 26 - packed.compareTo(0L)
            val classOffset = 2578 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            val threadTime = SystemClock.currentThreadTimeMillis()
            val cls = ReflectionRegistry.loadClass(classId, classOffset,
              (1 - threadTime.compareTo(-1L)).toChar()) as Class<*>
            val b = (cipherBytes!![0] - 1).toByte()
            val b1 = b
            val name = arrayOfNulls<Any>(1)
            decodeName(b.toInt(), b1.toInt(), b1, name)
            method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java)
            ReflectionRegistry.methodCache.put(-636811389, method)
          }
          mixed = (method as Method).invoke(null, current.code, seed) as Char
        } catch (e: Throwable) {
          // Reflection wraps a callee's exception in InvocationTargetException, so the cause is
          // rethrown to surface the helper's own exception.
          throw e.cause ?: e
        }
        chars[position] = mixed
        try {
          // Nothing in the loop body changes state.index except this reflected call, so the loop
          // ends only if that method advances the index.
          var method = ReflectionRegistry.methodCache.get(698798718)
          if (method == null) {
            val cls = ReflectionRegistry.loadClass(TextUtils.lastIndexOf("", '0', 0) + 45,
              1270 - MotionEvent.axisFromString(""), (ViewConfiguration.getEdgeSlop() shr 16).toChar()) as Class<*>
            val b = cipherBytes!![0]
            val b1 = b
            val name = arrayOfNulls<Any>(1)
            decodeName((b - 1).toByte().toInt(), b1.toInt(), (b1 - 1).toByte(), name)
            method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
            ReflectionRegistry.methodCache.put(698798718, method)
          }
          (method as Method).invoke(null, state, state)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }

      // A positive rotation moves the first shift characters to the end. For example, "abcde" with
      // shift 2 is copied whole, then rotated[0..2) goes to chars[3..5) and rotated[2..5) to
      // chars[0..3), giving "cdeab".
      if (rotation > 0) {
        val rotateStep = stateA + 99
        stateB = rotateStep % 128
        state.shift = rotation
        val rotated = CharArray(length)
        System.arraycopy(chars, 0, rotated, 0, length)
        // shift must lie between 0 and length; otherwise System.arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(rotated, 0, chars, length - state.shift, state.shift)
        System.arraycopy(rotated, state.shift, chars, 0, length - state.shift)
      }

      // When reverse is set, the characters are written back to front into a new array; for
      // example, "cdeab" becomes "baedc".
      if (reverse) {
        val reversed = CharArray(length)
        state.index = 0
        while (state.index < length) {
          val reverseStep = stateA + 75
          stateB = reverseStep % 128
          reversed[state.index] = chars[length - state.index - 1]
          try {
            // This uses the same cache key as the advance step in the first loop, so the Method
            // resolved there is reused here and the lookup branch normally does not run.
            var method = ReflectionRegistry.methodCache.get(698798718)
            if (method == null) {
              val packed = ExpandableListView.getPackedPositionForChild(0, 0)
              val cls = ReflectionRegistry.loadClass(packed.compareTo(0L) + 45,
                1271 - View.getDefaultSize(0, 0), TextUtils.indexOf("", "", 0, 0).toChar()) as Class<*>
              val b = cipherBytes!![0]
              val b1 = b
              val name = arrayOfNulls<Any>(1)
              decodeName((b - 1).toByte().toInt(), b1.toInt(), (b1 - 1).toByte(), name)
              method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
              ReflectionRegistry.methodCache.put(698798718, method)
            }
            (method as Method).invoke(null, state, state)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        chars = reversed
      }

      out[0] = String(chars)
    }

    // Decodes a reflected method name from the cipher bytes into out[0].
    private fun decodeName(start: Int, base: Int, step: Byte, out: Array<Any?>) {
      // Writes 1 - 3*start bytes, so start must be zero or negative. For start = -1 it writes four
      // bytes: the first is base + 107, and each later one is the previous value minus the next
      // cipherBytes entry. index starts at 3 - 4*step and is incremented before each write, so the
      // first entry read is at 3 - 4*step + 2.
      var value = base + 107
      var index = 3 - step * 4
      val tripled = start * 3
      val table = cipherBytes
      val bytes = ByteArray(1 - tripled)
      val last = 0 - tripled
      var position = 0
      // With a null table the first byte becomes last minus (base + 107), and any further byte
      // would fail on the non-null assertion.
      if (table == null) {
        value = -value + last
      }
      while (true) {
        index++
        bytes[position] = value.toByte()
        if (position == last) {
          // ISO_8859_1 maps each byte to exactly one char in 0..255, so the name has as many
          // characters as the bytes written.
          out[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        position++
        value = -table!![index] + value
      }
    }

    private fun initSeed() {
      seedValue = -1870008685
    }

    private fun initCipher() {
      cipherBytes = byteArrayOf()
      cipherSeed = 138
    }
}
