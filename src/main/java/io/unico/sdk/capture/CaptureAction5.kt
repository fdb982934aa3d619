/*
 * Builds a CaptureProcessorImpl from a CaptureService taken from ServiceLocator and a new
 * CaptureFormatter. When the service is missing, it throws NotImplementedError with the type's
 * simple name and a decoded suffix. invoke advances the flag counters and calls buildProcessor.
 * decodeString works on two-character blocks over 16 rounds. In each round, one half of the pair
 * is recomputed from the other through a reflected four-integer helper, using a running sum and
 * the four seed characters from initSeed; the result is cut to the requested length. Helpers are
 * cached in ReflectionRegistry.methodCache and named by decodeName over cipherBytes.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object CaptureAction5 : () -> Any {
    /**
     * flagB takes flagA + 41 modulo 128, which stays within 0..127. The processor is built before
     * the parity of that step is checked.
     */
    override fun invoke(): CaptureProcessor {
      val step = flagA + 41
      flagB = step % 128
      val parity = step % 2
      val processor = buildProcessor()
      if (parity == 0) {
        80 / 0
      }
      return processor
    }

    /**
     * Each call creates a new CaptureFormatter, while the CaptureService is whichever instance
     * ServiceLocator returns.
     */
    fun buildProcessor(): CaptureProcessor {
      val service = (ServiceLocator.resolve(CaptureService::class) ?: run {
        val simpleName = CaptureService::class.simpleName
        val length = 28 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val out = arrayOfNulls<Any>(1)
        decodeString("", length, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
      }) as CaptureService
      val formatter = CaptureFormatter()
      return CaptureProcessorImpl(service, formatter)
    }

    private var cipherSeed: Int = 0
    private var cipherBytes: ByteArray? = null
    private var stateA: Int = 0
    private var stateB: Int = 0
    private var seedChar1: Char = '\u0000'
    private var flagA: Int = 0
    private var flagB: Int = 0
    private var seedChar2: Char = '\u0000'
    private var seedChar3: Char = '\u0000'
    private var seedChar4: Char = '\u0000'

    /**
     * Runs on first access, so the four seed characters and cipherBytes are in place before any
     * block is decoded.
     */
    init {
      cipherSeed = 0
      initCipher()
      stateA = 0
      stateB = 1
      flagA = 0
      flagB = 1
      initSeed()
      val step = flagB + 79
      flagA = step % 128
    }

    // Decodes an obfuscated string into out[0], two characters per block.
    private fun decodeString(encoded: String?, length: Int, out: Array<Any?>) {
      val step = stateB + 109
      stateA = step % 128
      if (step % 2 != 0) {
        throw NullPointerException()
      }
      val source: CharArray?
      if (encoded != null) {
        source = encoded.toCharArray()
        val next = stateB + 49
        stateA = next % 128
      } else {
        source = null
      }
      val state = BlockState()
      // The output array matches the source size. The source length must be even, because each
      // block reads index and index + 1.
      val plainChars = CharArray(source!!.size)
      state.index = 0
      val pair = CharArray(2)
      val xorMask = 0xfcc25b32ffb13905uL.toLong()
      while (state.index < source.size) {
        val blockStep = stateB + 83
        stateA = blockStep % 128
        pair[0] = source[state.index]
        pair[1] = source[state.index + 1]
        // sum starts each block at 58224 and drops by 40503 per round: 58224, 17721, -22782 and so
        // on. It reaches 58224 - 15*40503 = -549321 in the last round, far from Int overflow.
        var sum = 58224
        var round = 0
        while (true) {
          if (round < 16) {
            val second = pair[1]
            val first = pair[0]
            // This computes (first + sum) xor ((first shl 4) + k), where k is the low 16 bits of
            // seedChar4's code XORed with xorMask. The helper then combines it with pair[1], first
            // ushr 5 and seedChar3.
            val mixed = (first.code + sum) xor
              ((first.code shl 4) + (seedChar4.code.toLong() xor xorMask).toInt().toChar().code)
            val shifted = first.code ushr 5
            val key = seedChar3
            var updated = '\u0000'
            try {
              // Both half-updates use cache key 622510083. Whichever lookup runs first fills the
              // entry, so the second lookup branch normally does not run.
              var method = ReflectionRegistry.methodCache.get(622510083)
              if (method == null) {
                val classId = 44 - Color.argb(0, 0, 0, 0)
                val keyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                val cls = ReflectionRegistry.loadClass(classId,
                  518 - keyTimeout.compareTo(0L),
                  (TextUtils.indexOf("", '0') + 1).toChar()) as Class<*>
                val b = 0.toByte()
                val b1 = b
                val name = arrayOfNulls<Any>(1)
                decodeName(b, b1.toShort(), b1.toShort(), name)
                method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java,
                  Int::class.java)
                ReflectionRegistry.methodCache.put(622510083, method)
              }
              updated = (method as Method).invoke(null, second.code, mixed, shifted, key.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            // pair[1] is replaced before the second half-update, which derives its inputs from the
            // new pair[1]. Swapping the order would change every round.
            pair[1] = updated
            val firstAgain = pair[0]
            val mixedAgain = (updated.code + sum) xor
              ((updated.code shl 4) + (seedChar1.code.toLong() xor xorMask).toInt().toChar().code)
            val shiftedAgain = updated.code ushr 5
            val keyAgain = seedChar2
            var updatedAgain = '\u0000'
            try {
              var method = ReflectionRegistry.methodCache.get(622510083)
              if (method == null) {
                val classId = (ViewConfiguration.getEdgeSlop() shr 16) + 44
                val maxVolume = AudioTrack.getMaxVolume()
                val cls = ReflectionRegistry.loadClass(classId,
                  (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 516,
                  Drawable.resolveOpacity(0, 0).toChar()) as Class<*>
                val b = 0.toByte()
                val b1 = b
                val name = arrayOfNulls<Any>(1)
                decodeName(b, b1.toShort(), b1.toShort(), name)
                method = cls.getMethod(name[0] as String, Int::class.java, Int::class.java, Int::class.java,
                  Int::class.java)
                ReflectionRegistry.methodCache.put(622510083, method)
              }
              updatedAgain = (method as Method).invoke(null, firstAgain.code, mixedAgain, shiftedAgain,
                keyAgain.code) as Char
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
            // Each round rewrites pair[0] from the new pair[1] using seedChar1 and seedChar2,
            // mirroring the first half-update with the other two seed characters.
            pair[0] = updatedAgain
            sum -= 40503
            round++
            continue
          }
          // The finished pair is stored only after all 16 rounds. state.index is changed only by
          // the following reflected call, so the outer loop ends only if that call advances it.
          plainChars[state.index] = pair[0]
          plainChars[state.index + 1] = pair[1]
          try {
            var method = ReflectionRegistry.methodCache.get(1070087820)
            if (method == null) {
              val cls = ReflectionRegistry.loadClass(28 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                TextUtils.getCapsMode("", 0, 0) + 2852,
                (25904 - TextUtils.indexOf("", '0', 0, 0)).toChar()) as Class<*>
              val b = (cipherSeed and 7).toByte()
              val b1 = (b - 1).toByte()
              val name = arrayOfNulls<Any>(1)
              decodeName(b, b1.toShort(), b1.toShort(), name)
              method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
              ReflectionRegistry.methodCache.put(1070087820, method)
            }
            (method as Method).invoke(null, state, state)
            break
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
      }
      // The result is cut to the first length characters, so length must not exceed the source
      // size.
      out[0] = String(plainChars, 0, length)
    }

    // Decodes a reflected method name from the cipher bytes into out[0].
    private fun decodeName(base: Byte, count: Short, start: Short, out: Array<Any?>) {
      // Writes 1 - 4*count bytes, so count must be zero or negative. For count = -1 it writes five
      // bytes: base + 99, then four running sums that add cipherBytes entries starting at index
      // start*2+4.
      var value = base + 99
      val table = cipherBytes
      val size = 1 - count * 4
      var index = start * 2 + 4
      val bytes = ByteArray(size)
      var position = 0
      // With a null table the first value grows by size and index moves one place ahead; any
      // further byte would fail on the non-null assertion.
      if (table == null) {
        index++
        value += size
      }
      while (true) {
        val next = position + 1
        bytes[position] = value.toByte()
        if (next == size) {
          // ISO_8859_1 maps each byte to one char in 0..255, so the name has exactly size
          // characters.
          out[0] = String(bytes, Charsets.ISO_8859_1)
          return
        }
        val delta = table!![index]
        index++
        value += delta
        position = next
      }
    }

    private fun initSeed() {
      seedChar2 = '\u89e8'
      seedChar1 = '\u6e16'
      seedChar4 = '\u3136'
      seedChar3 = '\u88c8'
    }

    private fun initCipher() {
      cipherBytes = byteArrayOf()
      cipherSeed = 249
    }
}
