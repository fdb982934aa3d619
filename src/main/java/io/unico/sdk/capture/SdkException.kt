/*
 * Defines SDK errors that carry a numeric code and subcode, where each error's message is built at
 * runtime by a private decoder object. Each decoder's message() passes fixed arguments to decode.
 * decode adds an offset to every source char, transforms it with the decoder's mask through a
 * method looked up by reflection, and may then rotate and reverse the chars. buildKey produces the
 * method names for those lookups. The resolved Method objects are cached in
 * ClassRegistry.methodCache under integer keys that both decoders share, so whichever decoder runs
 * first fills the cache for the other.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Overriding message makes getMessage return the decoded text rather than RuntimeException's own
 * empty message. subCode defaults to 0 when a subclass gives none.
 */
sealed class SdkException(
  val code: Int,
  val subCode: Int = 0,
  override val message: String
) : RuntimeException() {
  /**
   * As a singleton, its message is decoded once, when the object is first initialized, and then
   * reused.
   */
  object Error73701: SdkException(73701, message = Error73701Decoder.message())
  /**
   * 71 is passed positionally as subCode, so the message has to come third.
   */
  object Error73727: SdkException(73727, 71, Error73727Decoder.message())

  private object Error73701Decoder {
    /**
     * buildKey reads this array after each byte it emits. init makes it an empty, non-null array,
     * so buildKey takes its else branch.
     */
    private var encodedBytes :ByteArray?=null

    private var keyOffset:Int=0

    
    /**
     * Passed with each char code as the second int argument to the reflected transform.
     */
    private var mask:Int=0

    
    /**
     * decode rewrites cursorA and cursorB modulo 128, but in this decoder no branch reads them.
     */
    private var cursorA:Int=0

    
    private var cursorB:Int=0

    
    private var flagA:Int=0

    
    private var flagB:Int=0


    init {
      encodedBytes =ByteArray(0)
      keyOffset = 16
      cursorA = 0
      cursorB =1
      flagA = 0
      flagB = 1
      mask = -1870008658
      flagA = (flagB + 37) % 128
    }

    /**
     * Gathers decode's arguments from framework calls with constant inputs, takes the result from
     * a one-slot array and interns it, so equal messages share one String instance.
     */
    fun message(): String {
      val fontScale=TypedValue.complexToFraction(0, 0.0f, 0.0f)
      // Maps fontScale to -1, 0 or 1. decode's length is this sign plus 37.
      val sign = if (fontScale > 0.0f) 1 else if (fontScale == 0.0f) 0 else -1
      val buffer = arrayOfNulls<Any>(1)

      decode((12 - TextUtils.getOffsetBefore("", 0)), false,
          "", (264 - ExpandableListView.getPackedPositionChild(0L)), (sign + 37), buffer)

      return (buffer[0] as String).intern()
    }

    // Shifts each char by offset, transforms it with the key, then optionally rotates and reverses the result.
    private fun decode(shift: Int, reverse: Boolean, source: String?,
        offset: Int, length: Int, text: Array<Any?>) {
      // A null source leaves this null, so the !! in the loop throws NullPointerException unless
      // length is 0.
      var sourceChars:CharArray? = null

      if ((source != null)) {
        sourceChars = source.toCharArray()
        cursorA = (cursorB + 65) % 128
      }
      // state carries the index, the current char code and the shift. The reflected calls receive
      // it as both of their arguments.
      val state = CharShiftState()
      var tempBuffer = CharArray(length)
      state.index = 0
      // Each pass reads the source at state.index, so length must not exceed the source length or
      // the array read throws.
      while (state.index < length) {
        state.current = sourceChars!![state.index].code
        // Adds offset to the char code and narrows the sum to Char, so sums above 65535 wrap; for
        // example, offset 10 and 'A' (65) give 75.
        tempBuffer[state.index] =
            (offset + state.current).toChar()
        val position = state.index
        val value = tempBuffer[position]
        val key = mask
        val decoded: Char
        try {
          val args = arrayOfNulls<Any>(2)
          args[1] = key
          args[0] = value.code
          // The Method is resolved only on a cache miss, then reused for later chars and later
          // calls.
          var method = ClassRegistry.methodCache.get(-636811389)
          if (method == null) {
            val type = ClassRegistry.loadClass(26 - MotionEvent.axisFromString(""),
                (KeyEvent.getMaxKeyCode() shr 16) + 2578, Color.argb(0, 0, 0, 0).toChar()) as Class<*>
            val zero: Byte = 0
            val minusOne = (zero - 1).toByte()
            val name = arrayOfNulls<Any>(1)
            // With count 0, buildKey emits a single byte, so the name is one character set by base
            // alone; here base is 0, giving 107.
            buildKey(zero.toInt(), minusOne.toShort(), (minusOne + 1).toByte(), name)
            // It must be a public static method taking two ints, because it is invoked with a null
            // receiver.
            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            ClassRegistry.methodCache.put(-636811389, method)
          }
          // The return value is cast to Char, so any other return type throws ClassCastException.
          decoded = (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          // invoke wraps the target's exceptions in InvocationTargetException. Rethrowing the
          // cause brings out the original error, and an exception with no cause is rethrown as it
          // is.
          throw e.cause ?: e
        }
        tempBuffer[position] = decoded
        try {
          val args = arrayOfNulls<Any>(2)
          args[1] = state
          args[0] = state
          var method = ClassRegistry.methodCache.get(698798718)
          if (method == null) {
            val count = 44 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            val type = ClassRegistry.loadClass(count,
                (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) + 1272,
                TextUtils.indexOf("", "", 0).toChar()) as Class<*>
            val zero: Byte = 0
            val minusOne = (zero - 1).toByte()
            val name = arrayOfNulls<Any>(1)
            // base is 1 here, giving 108, against 0 for the transform lookup, so the two names
            // differ in their single byte.
            buildKey(zero.toInt(), minusOne.toShort(), (-minusOne).toByte(), name)
            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
            ClassRegistry.methodCache.put(698798718, method)
          }
          // steps state.index on to the next character
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      // Rotates left by shift: with length 5 and shift 2, "abcde" becomes "cdeab". A shift above
      // length gives negative arraycopy bounds and throws IndexOutOfBoundsException.
      if (shift > 0) {
        cursorA = (cursorB + 115) % 128
        state.shift = shift
        val buffer = CharArray(length)
        System.arraycopy(tempBuffer, 0, buffer, 0, length)
        System.arraycopy(buffer, 0, tempBuffer,
            (length - state.shift), state.shift)
        System.arraycopy(buffer, state.shift, tempBuffer,
            0, (length - state.shift))
      }
      // Fills a new buffer by reading tempBuffer from its end, so "cdeab" becomes "baedc".
      if (reverse) {
        cursorB = (cursorA + 107) % 128
        val buffer = CharArray(length)
        state.index = 0
        cursorA = (cursorB + 121) % 128
        // This loop has no increment of its own and ends only when the reflected call changes
        // state.index.
        while (state.index < length) {
          cursorB = (cursorA + 35) % 128
          buffer[state.index] =
              tempBuffer[(length - state.index) - 1]
          try {
            val args = arrayOfNulls<Any>(2)
            args[1] = state
            args[0] = state
            var method = ClassRegistry.methodCache.get(698798718)
            if (method == null) {
              val type = ClassRegistry.loadClass(43 - TextUtils.indexOf("", '0', 0),
                  TextUtils.getCapsMode("", 0, 0) + 1271,
                  Gravity.getAbsoluteGravity(0, 0).toChar()) as Class<*>
              val zero: Byte = 0
              val minusOne = (zero - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              buildKey(zero.toInt(), minusOne.toShort(), (-minusOne).toByte(), name)
              method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
              ClassRegistry.methodCache.put(698798718, method)
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        cursorB = (cursorA + 107) % 128
        tempBuffer = buffer
      }
      // The single out slot is how the string gets back to message().
      text[0] = String(tempBuffer)
    }

    /**
     * Emits count*3+1 bytes. The first is base + 107, and each later byte adds the next source
     * byte to a running total, starting at index start + 5. The bytes are read as ISO-8859-1, so
     * each becomes one char.
     */
    private fun buildKey(count: Int, start: Short, base: Byte, out: Array<Any?>) {
      var value = base + 107

      var position = start + 4

      val source = encodedBytes

      val result = ByteArray((count * 3) + 1)

      var index: Int

      // Only a null source folds the start position into the first byte. The empty array set in
      // init takes the else path.
      if (source == null) {
        index = 0

        value += position
      } else {
        index = 0
      }

      while (true) {
        position+=1

        result[index++] = value.toByte()
        // With count 0 this returns after one byte, before source is ever indexed.
        if (index == result.size) {
          out[0] = String(result, Charsets.ISO_8859_1)
          return
        }
        value += source!![position]
      }
    }
  }
  private object Error73727Decoder {
    private var encodedBytes :ByteArray?=null

    private var keyOffset:Int=0

    
    private var mask:Int=0

    
    private var cursorA:Int=0

    
    private var cursorB:Int=0

    
    private var flagA:Int=0

    
    private var flagB:Int=0


    init {
      encodedBytes =ByteArray(0)
      keyOffset = 129
      cursorA = 0
      cursorB =1
      flagA = 0
      flagB = 1
      mask = -1870008670
      flagB = (flagA + 59) % 128
    }

    /**
     * Unlike the other decoder, this passes reverse = true, so the rotated chars are reversed as
     * well.
     */
    fun message(): String {
      val buffer = arrayOfNulls<Any>(1)

      decode(((ViewConfiguration.getKeyRepeatDelay() shr 16) + 27), true,
          "", (View.resolveSizeAndState(0, 0, 0) + 256),
          (27 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)), buffer)

      return (buffer[0] as String).intern()
    }

    // Shifts each char by offset, transforms it with the key, then optionally rotates and reverses the result.
    private fun decode(shift: Int, reverse: Boolean, source: String?,
        offset: Int, length: Int, text: Array<Any?>) {
      var sourceChars:CharArray? = null

      // Throws NullPointerException when cursorB + 75 is odd. cursorB starts at 1, so on a first
      // call the sum is 76 and decoding goes on.
      if ((source != null)) {
        val counter = cursorB + 75
        cursorA = counter % 128
        if (counter % 2 != 0) {
          source.toCharArray()
          throw NullPointerException()
        }
        sourceChars = source.toCharArray()
      }
      val state = CharShiftState()
      var tempBuffer = CharArray(length)
      state.index = 0
      while (state.index < length) {
        cursorA = (cursorB + 109) % 128
        state.current = sourceChars!![state.index].code
        tempBuffer[state.index] =
            (offset + state.current).toChar()
        val position = state.index
        val value = tempBuffer[position]
        val key = mask
        val decoded: Char
        try {
          val args = arrayOfNulls<Any>(2)
          args[1] = key
          args[0] = value.code
          var method = ClassRegistry.methodCache.get(-636811389)
          if (method == null) {
            val type = ClassRegistry.loadClass(27 - View.combineMeasuredStates(0, 0),
                (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2578,
                (-1 - MotionEvent.axisFromString("")).toChar()) as Class<*>
            val zero: Byte = 0
            val sameZero = zero
            val name = arrayOfNulls<Any>(1)
            // base 1 gives 108 - 1 = 107, the same byte the other decoder computes for key
            // -636811389. So whichever decoder fills that cache entry, the name matches.
            buildKey(zero.toInt(), sameZero.toShort(), (sameZero + 1).toByte().toShort(), name)
            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            ClassRegistry.methodCache.put(-636811389, method)
          }
          decoded = (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        tempBuffer[position] = decoded
        try {
          val args = arrayOfNulls<Any>(2)
          args[1] = state
          args[0] = state
          var method = ClassRegistry.methodCache.get(698798718)
          if (method == null) {
            val count = 44 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
            val type = ClassRegistry.loadClass(count,
                1271 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                (-1 - MotionEvent.axisFromString("")).toChar()) as Class<*>
            val zero: Byte = 0
            val sameZero = zero
            val name = arrayOfNulls<Any>(1)
            // base 0 gives 108, matching the other decoder's name for key 698798718.
            buildKey(zero.toInt(), sameZero.toShort(), sameZero.toShort(), name)
            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
            ClassRegistry.methodCache.put(698798718, method)
          }
          // steps state.index on to the next character
          (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
      }
      if (shift > 0) {
        // This is decode's only write to cursorB, and it feeds the parity check at the end.
        cursorB = (cursorA + 123) % 128
        state.shift = shift
        val buffer = CharArray(length)
        System.arraycopy(tempBuffer, 0, buffer, 0, length)
        System.arraycopy(buffer, 0, tempBuffer,
            (length - state.shift), state.shift)
        System.arraycopy(buffer, state.shift, tempBuffer,
            0, (length - state.shift))
      }
      if (reverse) {
        val buffer = CharArray(length)
        state.index = 0
        cursorA = (cursorB + 99) % 128
        while (state.index < length) {
          buffer[state.index] =
              tempBuffer[(length - state.index) - 1]
          try {
            val args = arrayOfNulls<Any>(2)
            args[1] = state
            args[0] = state
            var method = ClassRegistry.methodCache.get(698798718)
            if (method == null) {
              val type = ClassRegistry.loadClass((ViewConfiguration.getScrollDefaultDelay() shr 16) + 44,
                  1271 - (ViewConfiguration.getEdgeSlop() shr 16),
                  (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()) as Class<*>
              val zero: Byte = 0
              val sameZero = zero
              val name = arrayOfNulls<Any>(1)
              buildKey(zero.toInt(), sameZero.toShort(), sameZero.toShort(), name)
              method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
              ClassRegistry.methodCache.put(698798718, method)
            }
            (method as Method).invoke(null, *args)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        tempBuffer = buffer
      }
      // If cursorB + 21 is even, the result is stored. If it is odd, NullPointerException is
      // thrown before text[0] is set. With shift not positive, cursorB keeps its value, 1 on a
      // first call, and the sum is 22.
      val result = String(tempBuffer)
      val counter = cursorB + 21
      cursorA = counter % 128
      if (counter % 2 != 0) {
        throw NullPointerException()
      }
      text[0] = result
    }

    /**
     * Uses the same running-sum scheme as the other buildKey, but emits count*4+1 bytes, starts
     * with 108 - base and reads the source from 4 - start*3. A null source folds that position
     * into the first byte and moves one index further.
     */
    private fun buildKey(count: Int, start: Short, base: Short, out: Array<Any?>) {
      var value = 108 - base

      val size = (count * 4) + 1

      val source = encodedBytes

      val result = ByteArray(size)

      var index: Int

      var position: Int

      if (source == null) {
        index = 0

        position = (4 - (start * 3))

        value += position

        position += 1
      } else {
        index = 0

        position = 4 - (start * 3)
      }

      while (true) {
        result[index++] = value.toByte()
        if (index == result.size) {
          out[0] = String(result, Charsets.ISO_8859_1)
          return
        }
        // Reads before advancing, whereas the other buildKey advances first.
        val step = source!![position]

        position += 1

        value += step
      }
    }
  }
}
