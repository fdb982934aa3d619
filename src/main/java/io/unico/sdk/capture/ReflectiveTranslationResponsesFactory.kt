/*
 * Builds a TranslationResponsesImpl from the TranslationConfig registered in ServiceLocator. When
 * no config is registered, it throws NotImplementedError whose message is the config class name
 * followed by a decrypted suffix. decryptString produces that suffix from the characters returned
 * by XorCipherState.prepare, turning them into text one at a time through a method loaded by
 * reflection, and decodeName supplies the names of the reflective methods. cipherKey is set by
 * initKey from the object's init block, so it is in place before any decryption runs. Found Method
 * objects are stored in RuntimeLoader.methodCache under integer keys so later calls skip the
 * lookup.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.math.sign

internal object ReflectiveTranslationResponsesFactory : () -> TranslationResponsesHolder {

  // Key of the string cipher, set by initKey().
  private var cipherKey = 0L

  // Encoded bytes of the reflectively called method names.
  private var nameBytes: ByteArray? = byteArrayOf()

  init {
    // Runs on first access to the object, so cipherKey is set before createTranslationResponses
    // can reach decryptString.
    initKey()
  }

  /**
   * As a function type, the object can be passed wherever a () -> TranslationResponsesHolder
   * factory is expected.
   */
  override fun invoke(): TranslationResponsesHolder =
      createTranslationResponses()

  /**
   * Returns a [TranslationResponsesImpl] for the registered [TranslationConfig] or fails.
   */
  fun createTranslationResponses(): TranslationResponsesHolder {
    val translationConfig = ServiceLocator.get(TranslationConfig::class)
        ?: run {
          val simpleName = TranslationConfig::class.simpleName
          val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
          // A thread time of 0 or more gives 1, exactly -1 gives 0, and anything lower gives -1;
          // the result is the length argument of decryptString.
          val length = if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1
          val message = arrayOfNulls<Any>(1)
          decryptString("", length, message)
          throw NotImplementedError(simpleName + (message[0] as String).intern())
        }
    // If the registry holds a value that is not a TranslationConfig, this cast throws
    // ClassCastException.
    return TranslationResponsesImpl(translationConfig as TranslationConfig)
  }

  internal fun initKey() {
    cipherKey = -2192996320731568856L
  }

  /**
   * Decrypts [encrypted] character by character and stores the result in `result[0]`.
   * The primitives are loaded reflectively through [RuntimeLoader].
   */
  private fun decryptString(encrypted: String, length: Int, result: Array<Any?>) {
    val source = encrypted.toCharArray()
    val state = XorCipherState()
    // -0x3920e5b229c28bf9L is 0xc6df1a4dd63d7407 as a signed long
    val chars = XorCipherState.prepare(cipherKey xor -0x3920e5b229c28bf9L, source, length)
    // The first four prepared characters are not output; each later character is mixed with
    // chars[index % 4], one of those four, and offset counts output positions from 0.
    state.index = 4
    while (state.index < chars.size) {
      state.offset = state.index - 4
      val current = state.index
      val mixed = (chars[state.index].code xor chars[state.index % 4].code).toLong()
      val offset = state.offset.toLong()
      val key = cipherKey
      val value = try {
        val args = arrayOf<Any?>(mixed, offset, key)
        // The Method is found by reflection only when the cache has nothing under this key; the
        // class comes from RuntimeLoader.loadClass, with arguments computed from platform calls,
        // and the name comes from decodeName.
        var method = RuntimeLoader.methodCache.get(-1754741379)
        if (method == null) {
          val classId = KeyEvent.getDeadChar(0, 0) + 44
          val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
          val cls = RuntimeLoader.loadClass(
              classId,
              globalActionKeyTimeout.sign + 719,
              View.combineMeasuredStates(0, 0).toChar()) as Class<*>
          val name = arrayOfNulls<Any>(1)
          decodeName(0, 0, 0, name)
          method = cls.getMethod(
              name[0] as String,
              Long::class.javaPrimitiveType,
              Long::class.javaPrimitiveType,
              Long::class.javaPrimitiveType)
          RuntimeLoader.methodCache.put(-1754741379, method)
        }
        (method as Method).invoke(null, *args) as Char
      } catch (e: Throwable) {
        // Method.invoke wraps exceptions thrown by the target in InvocationTargetException;
        // rethrowing the cause lets callers see the original error, and errors without a cause are
        // rethrown as they are.
        throw e.cause ?: e
      }
      chars[current] = value
      // Advances the state to the next character.
      try {
        // state.index is never incremented in this loop, so the loop ends only because the
        // reflectively called method updates the state object, which is passed as both arguments.
        val args = arrayOf<Any?>(state, state)
        var method = RuntimeLoader.methodCache.get(1104599672)
        if (method == null) {
          val cls = RuntimeLoader.loadClass(
              28 - ExpandableListView.getPackedPositionGroup(0L),
              2276 - TextUtils.lastIndexOf("", '0'),
              (MotionEvent.axisFromString("") + 1).toChar()) as Class<*>
          val name = arrayOfNulls<Any>(1)
          decodeName(0, 0, 1, name)
          method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
          RuntimeLoader.methodCache.put(1104599672, method)
        }
        (method as Method).invoke(null, *args)
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
    }
    // Drops the four leading characters, so prepared input of exactly four characters gives an
    // empty message.
    result[0] = String(chars, 4, chars.size - 4)
  }

  /** Decodes a method name from [nameBytes] into `result[0]`. */
  private fun decodeName(seed: Byte, length: Short, offset: Short, result: Array<Any?>) {
    val source = nameBytes
    // The buffer holds 1 - 2 * length bytes and the loop stops when index reaches -2 * length.
    // With length 0, as in both calls here, one byte is written and returned before nameBytes is
    // read.
    val doubled = length * 2
    var value = offset * 4 + 102
    var position = 4 - seed * 2
    val bytes = ByteArray(1 - doubled)
    val last = 0 - doubled
    var index: Int
    if (source == null) {
      index = 0
      var next = position
      next++
      value = position + value
      position = next
    } else {
      index = 0
    }
    while (true) {
      bytes[index] = value.toByte()
      if (index == last) {
        result[0] = String(bytes, Charsets.ISO_8859_1)
        return
      }
      // Each further byte is the previous value plus the next delta from nameBytes, so the name is
      // a running sum over that table.
      val delta = source!![position]
      index++
      position++
      value += delta
    }
  }
}
