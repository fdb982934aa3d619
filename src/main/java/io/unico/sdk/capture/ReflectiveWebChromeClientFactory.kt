/*
 * Builds a ClientFactoryImpl from the ClientConfig registered in ServiceLocator, and throws
 * NotImplementedError with the class name plus a decrypted suffix when none is registered.
 * decryptString processes its input two characters at a time through 16 rounds. Each round calls
 * one reflectively loaded primitive twice, using the four Char keys that initKeys sets during
 * object initialization. decodeName supplies the reflective method names, and Method objects are
 * kept in RuntimeLoader.methodCache so later calls skip the lookup. Moving from block to block
 * depends on the state object passed to the advance call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.math.sign

/**
 * Resolves the registered [ClientConfig] from the [ServiceLocator] and wraps it in a
 * [ClientFactoryImpl].
 */
internal object ReflectiveWebChromeClientFactory : () -> WebChromeClientHolder {

  // Key material of the string cipher, set by initKeys().
  private var firstMixKey = '\u0000'
  private var firstRoundKey = '\u0000'
  private var secondMixKey = '\u0000'
  private var secondRoundKey = '\u0000'

  // Encoded bytes of the reflectively called method names.
  private var nameBytes: ByteArray? = byteArrayOf()

  init {
    // Runs on first access to the object, so all four keys are set before createWebChromeClient
    // can reach decryptString.
    initKeys()
  }

  override fun invoke(): WebChromeClientHolder =
      createWebChromeClient()

  fun createWebChromeClient(): WebChromeClientHolder {
    val clientConfig = ServiceLocator.get(ClientConfig::class)
        ?: run {
          val simpleName = ClientConfig::class.simpleName
          // The shift drops the low 16 bits, so any fading edge length below 65536 gives 28
          // characters of output.
          val length = (ViewConfiguration.getFadingEdgeLength() shr 16) + 28
          val message = arrayOfNulls<Any>(1)
          decryptString("", length, message)
          throw NotImplementedError(simpleName + (message[0] as String).intern())
        }

    // If the registry holds a value that is not a ClientConfig, this cast throws
    // ClassCastException.
    return ClientFactoryImpl(clientConfig as ClientConfig)
  }

  internal fun initKeys() {
    secondRoundKey = '\uc18f'
    secondMixKey = '\ud576'
    firstMixKey = '\u2fdb'
    firstRoundKey = '\u63c2'
  }

  /**
   * Decrypts [encrypted] block by block in 16 rounds and stores the first [length] characters
   * in `result[0]`. The round primitives are loaded reflectively through [RuntimeLoader].
   */
  private fun decryptString(encrypted: String, length: Int, result: Array<Any?>) {
    val source = encrypted.toCharArray()
    val state = TeaCipherState()
    val output = CharArray(source.size)
    state.index = 0
    val block = CharArray(2)
    // The input must have an even length, because each block also reads source[state.index + 1].
    // length must not exceed the input length, because the result is cut from output with that
    // count.
    while (state.index < source.size) {
      block[0] = source[state.index]
      block[1] = source[state.index + 1]
      // sum is an Int lowered by 40503 per round without wrapping, so its values run 58224, 17721,
      // -22782 and on below zero.
      var sum = 58224
      var round = 0
      while (round < 16) {
        val second = block[1]
        val first = block[0]
        // -0x33da4cd004ec6fbL is 0xfcc25b32ffb13905 as a signed long
        val firstMix = (first.code + sum) xor
            ((first.code shl 4) + (firstMixKey.code.toLong() xor -0x33da4cd004ec6fbL).toInt().toChar().code)
        // A char code is at most 0xFFFF, so this shift yields 0 to 2047.
        val firstShift = first.code ushr 5
        val firstKey = firstRoundKey
        val firstValue = try {
          val args = arrayOf<Any?>(second.code, firstMix, firstShift, firstKey.code)
          var method = RuntimeLoader.methodCache.get(622510083)
          if (method == null) {
            val classId = 44 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val cls = RuntimeLoader.loadClass(
                classId,
                518 - elapsedCpuTime.sign,
                (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()) as Class<*>
            val name = arrayOfNulls<Any>(1)
            decodeName(0, 0, 0, name)
            method = cls.getMethod(
                name[0] as String,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType)
            RuntimeLoader.methodCache.put(622510083, method)
          }
          (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        // The new second character is used at once, together with the same sum, to compute the new
        // first character.
        block[1] = firstValue
        val updatedFirst = block[0]
        val secondMix = (firstValue.code + sum) xor
            ((firstValue.code shl 4) + (secondMixKey.code.toLong() xor -0x33da4cd004ec6fbL).toInt().toChar().code)
        val secondShift = firstValue.code ushr 5
        val secondKey = secondRoundKey
        val secondValue = try {
          val args = arrayOf<Any?>(updatedFirst.code, secondMix, secondShift, secondKey.code)
          // Both half-rounds use cache key 622510083 and name index 0, so after the first half of
          // the first round this lookup finds the stored Method.
          var method = RuntimeLoader.methodCache.get(622510083)
          if (method == null) {
            val classId = View.MeasureSpec.getSize(0) + 44
            val resourceOffset = 517 - View.MeasureSpec.makeMeasureSpec(0, 0)
            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            val cls = RuntimeLoader.loadClass(
                classId,
                resourceOffset,
                (elapsedCpuTime.sign - 1).toChar()) as Class<*>
            val name = arrayOfNulls<Any>(1)
            decodeName(0, 0, 0, name)
            method = cls.getMethod(
                name[0] as String,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType)
            RuntimeLoader.methodCache.put(622510083, method)
          }
          (method as Method).invoke(null, *args) as Char
        } catch (e: Throwable) {
          throw e.cause ?: e
        }
        block[0] = secondValue
        // sum changes only after both halves, so both halves of a round see the same value.
        sum -= 40503
        round++
      }
      // After all 16 rounds, the block is written back at the same two positions it was read from.
      output[state.index] = block[0]
      output[state.index + 1] = block[1]
      // Advances the state to the next block.
      try {
        val args = arrayOf<Any?>(state, state)
        // state.index is never changed in this loop, so the loop ends only because the reflective
        // call updates the state object it receives as both arguments.
        var method = RuntimeLoader.methodCache.get(1070087820)
        if (method == null) {
          val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
          val cls = RuntimeLoader.loadClass(
              28 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
              2852 - KeyEvent.normalizeMetaState(0),
              (25905 - Color.argb(0, 0, 0, 0)).toChar()) as Class<*>
          val name = arrayOfNulls<Any>(1)
          decodeName(0, 0, 1, name)
          method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
          RuntimeLoader.methodCache.put(1070087820, method)
        }
        (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        // Unwraps the InvocationTargetException from Method.invoke so callers see the target's own
        // exception.
        throw e.cause ?: e
      }
    }
    // Only the first length characters are kept; anything after them in output is dropped.
    result[0] = String(output, 0, length)
  }

  /** Decodes a method name from [nameBytes] into `result[0]`. */
  private fun decodeName(seed: Int, length: Short, offset: Byte, result: Array<Any?>) {
    var position = 3 - seed * 2
    val source = nameBytes
    var value = offset + 99
    // The buffer holds length * 3 + 1 bytes and the loop stops when index equals length * 3. With
    // length 0, as in every call here, one byte is produced before nameBytes is read.
    val last = length * 3
    val bytes = ByteArray(last + 1)
    var index: Int
    if (source == null) {
      value = position + value
      index = 0
    } else {
      index = 0
    }
    while (true) {
      bytes[index] = value.toByte()
      position++
      val next = index + 1
      if (index == last) {
        result[0] = String(bytes, Charsets.ISO_8859_1)
        return
      }
      // Later bytes are running sums of deltas from nameBytes. Reading starts one past the initial
      // position, because position is advanced before each read.
      value += source!![position]
      index = next
    }
  }
}
