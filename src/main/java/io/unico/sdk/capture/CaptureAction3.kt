/*
 * Builds a CaptureController around a CaptureProcessor taken from ServiceLocator. If none is
 * registered, it throws NotImplementedError carrying the type's simple name plus text from
 * decodeString. invoke advances the flag counters and calls buildController. decodeString runs a
 * keyed per-character transform: a rolling register copied from seed and a table copied from key
 * drive four reflected helpers. Those helpers pick table positions, update a KeyState and return a
 * replacement table character, and each output character mixes the register, the input character
 * and the constants set in initSeed. Resolved helpers are cached in
 * ReflectionRegistry.methodCache, and decodeName builds their names from cipherBytes.
 */
package io.unico.sdk.capture

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object CaptureAction3 : () -> Any {
    /**
     * Creates a new CaptureController on each call, while the processor itself comes from whatever
     * ServiceLocator has registered.
     */
    fun buildController(): CaptureController {
      val processor = (ServiceLocator.resolve(CaptureProcessor::class) ?: run {
        val simpleName = CaptureProcessor::class.simpleName
        val shift = TextUtils.indexOf("", "", 0)
        val mask = (38181 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeString(shift, "\u0000\u0000\u0000\u0000", "", "", mask, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
      }) as CaptureProcessor
      return CaptureController(processor)
    }

    /**
     * Both branches build the controller the same way; the two steps only move flagA and flagB,
     * each kept within 0..127 by the modulo.
     */
    override fun invoke(): Any {
      val step = flagB + 33
      flagA = step % 128
      val result: CaptureController
      if (step % 2 != 0) {
        result = CaptureAction3.buildController()
        25 / 0
      } else {
        result = CaptureAction3.buildController()
      }
      val next = flagA + 19
      flagB = next % 128
      if (next % 2 == 0) {
        26 / 0
      }
      return result
    }

    private var cipherSeed: Int = 0
    private var cipherBytes: ByteArray? = null
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var seedChar: Char = '\u0000'
    private var seedValue: Int = 0
    private var flagA: Int = 0
    private var seedLong: Long = 0L
    private var flagB: Int = 0

    /**
     * Runs on first access, so cipherSeed, cipherBytes and the seed constants are set before
     * decodeString builds any reflected method name from them.
     */
    init {
      cipherSeed = 0
      initCipher()
      stateA = 0
      stateB = 1
      flagA = 0
      flagB = 1
      initSeed()
      val step = flagB + 93
      flagA = step % 128
    }

    // Decodes an obfuscated string into out[0].
    private fun decodeString(
      shift: Int,
      key: String?,
      encoded: String?,
      seed: String?,
      mask: Char,
      out: Array<Any?>,
    ) {
      // seed, key and encoded must all be non-null, since each is asserted with !!. key needs at
      // least three characters for table[2], and seed needs enough characters for rolling[index %
      // 4] and rolling[second].
      val seedChars = seed?.toCharArray()
      val data: CharArray?
      if (encoded != null) {
        val step = stateA + 103
        stateB = step % 128
        data = encoded.toCharArray()
      } else {
        data = null
      }
      val keyChars: CharArray?
      if (key != null) {
        val step = stateB + 19
        stateA = step % 128
        keyChars = key.toCharArray()
      } else {
        keyChars = null
      }
      val state = KeyState()
      val length = seedChars!!.size
      val rolling = CharArray(length)
      val keyLength = keyChars!!.size
      val table = CharArray(keyLength)
      // rolling and table are working arrays that change on every character, so later characters
      // see the updates made by earlier ones.
      System.arraycopy(seedChars, 0, rolling, 0, length)
      System.arraycopy(keyChars, 0, table, 0, keyLength)
      rolling[0] = (rolling[0].code xor mask.code).toChar()
      // shift is added to the code of table[2]; for example, shift 2 turns 'a' (97) into 'c' (99).
      table[2] = (table[2].code + shift).toChar()
      val dataLength = data!!.size
      val plainChars = CharArray(dataLength)
      val xorMask = 0xb3507951f789f159uL.toLong()
      state.index = 0
      while (state.index < dataLength) {
        val step = stateB + 49
        stateA = step % 128
        var first = 0
        var second = 0
        try {
          // first and second are integers read from state by two reflected one-argument helpers.
          // They index table and rolling, so they must fall within those arrays.
          var method = ReflectionRegistry.methodCache.get(1701627852)
          if (method == null) {
            val cls = ReflectionRegistry.loadClass(27 - (ViewConfiguration.getTapTimeout() shr 16),
              (ViewConfiguration.getWindowTouchSlop() shr 8) + 2012,
              (33769 - View.MeasureSpec.makeMeasureSpec(0, 0)).toChar()) as Class<*>
            val b = 0.toByte()
            val b1 = b
            val name = arrayOfNulls<Any>(1)
            decodeName(b.toShort(), b1, b1.toInt(), name)
            method = cls.getMethod(name[0] as String, Any::class.java)
            ReflectionRegistry.methodCache.put(1701627852, method)
          }
          first = (method as Method).invoke(null, state) as Int
          var secondMethod = ReflectionRegistry.methodCache.get(1686150497)
          if (secondMethod == null) {
            val cls = ReflectionRegistry.loadClass(TextUtils.getOffsetAfter("", 0) + 55,
              1092 - ExpandableListView.getPackedPositionType(0L),
              (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()) as Class<*>
            val b = cipherBytes!!.size.toByte()
            val b1 = (b - 4).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeName(b.toShort(), b1, b1.toInt(), name)
            secondMethod = cls.getMethod(name[0] as String, Any::class.java)
            ReflectionRegistry.methodCache.put(1686150497, secondMethod)
          }
          second = (secondMethod as Method).invoke(null, state) as Int
        } catch (e: Throwable) {
          throw e.cause ?: e
        }

        // For example, a register character with code 2 gives 2 * 32718 = 65436. That product and
        // table[first] are passed, together with state, to the helper that updates state.
        val product = rolling[state.index % 4].code * 32718
        val keyChar = table[first]
        try {
          var method = ReflectionRegistry.methodCache.get(1798546916)
          if (method == null) {
            val classId = (ViewConfiguration.getEdgeSlop() shr 16) + 28
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            val cls = ReflectionRegistry.loadClass(classId,
              2522 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
              (KeyEvent.getModifierMetaStateMask().toByte() + 5644).toChar()) as Class<*>
            val b = (cipherSeed and 1).toByte()
            val b1 = (b - 1).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeName(b.toShort(), b1, b1.toInt(), name)
            method = cls.getMethod(name[0] as String, Any::class.java, Int::class.java, Int::class.java)
            ReflectionRegistry.methodCache.put(1798546916, method)
          }
          (method as Method).invoke(null, state, product, keyChar.code)
        } catch (e: Throwable) {
          throw e.cause ?: e
        }

        val secondProduct = rolling[second].code * 32718
        val secondKeyChar = table[first]
        var updated = '\u0000'
        try {
          var method = ReflectionRegistry.methodCache.get(44862285)
          if (method == null) {
            val classId = View.resolveSizeAndState(0, 0, 0) + 27
            val complex = TypedValue.complexToFloat(0)
            val cls = ReflectionRegistry.loadClass(classId,
              (if (complex > 0.0f) 1 else if (complex == 0.0f) 0 else -1) + 2440,
              (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()) as Class<*>
            val b = (cipherSeed and 2).toByte()
            val b1 = (b - 2).toByte()
            val name = arrayOfNulls<Any>(1)
            decodeName(b.toShort(), b1, b1.toInt(), name)
            method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java)
            ReflectionRegistry.methodCache.put(44862285, method)
          }
          updated = (method as Method).invoke(null, secondProduct, secondKeyChar.code) as Char
        } catch (e: Throwable) {
          throw e.cause ?: e
        }

        // rolling[second] takes state.value, which is set during the three-argument reflected
        // call. That call must therefore run before this read.
        table[second] = updated
        rolling[second] = state.value
        val position = state.index
        val dataChar = data[state.index]
        // Only the low 16 bits survive the final toChar, so the high bits of the long mask terms
        // do not affect the output character.
        val mixed = (rolling[second].code xor dataChar.code).toLong() xor (seedLong xor xorMask)
        plainChars[position] = ((seedValue.toLong() xor xorMask).toInt().toLong() xor mixed
          xor (seedChar.code.toLong() xor xorMask).toInt().toChar().code.toLong()).toInt().toChar()
        // Unlike the two-character decoders, this loop advances its own index, one input character
        // per pass.
        state.index++
      }
      out[0] = String(plainChars)
    }

    // Decodes a reflected method name from the cipher bytes into out[0].
    private fun decodeName(base: Short, start: Byte, count: Int, out: Array<Any?>) {
      // Writes 1 - 2*count bytes, so count must be zero or negative. For count = -1 it writes
      // three bytes: base + 112, then that value plus cipherBytes[start*3+4], then plus
      // cipherBytes[start*3+5].
      var index = start * 3 + 4
      val doubled = count * 2
      var value = base + 112
      val table = cipherBytes
      val bytes = ByteArray(1 - doubled)
      val last = 0 - doubled
      var position = -1
      // With a null table the first byte becomes index + last and index moves one place ahead; any
      // further byte would fail on the non-null assertion.
      if (table == null) {
        value = index + last
        index++
      }
      while (true) {
        position++
        bytes[position] = value.toByte()
        if (position == last) {
          // ISO_8859_1 maps each byte to one char in 0..255, which gives a name of exactly 1 -
          // 2*count characters.
          out[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        value += table!![index]
        index++
      }
    }

    private fun initSeed() {
      seedChar = '\u38b6'
      seedValue = -141954727
      seedLong = -5525783349831274151L
    }

    private fun initCipher() {
      cipherBytes = byteArrayOf()
      cipherSeed = 63
    }
}
