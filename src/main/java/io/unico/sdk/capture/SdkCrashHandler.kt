/*
 * Installs a process-wide uncaught-exception handler that writes a crash report and notifies
 * listeners for throwables the filter accepts, then passes every throwable on to the handler that
 * was installed before it. register() must run first: it saves the previous default handler,
 * installs this one, calls onInstalled on the listeners and replays the source's pending reports
 * to them. The companion object holds static state set once when the class loads, including a tag
 * string built by decodeString. decodeString and decodeMethodName look up helper methods by
 * reflection and cache them by integer key. Counters toggleA and toggleB are updated modulo 128
 * along the way.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Collaborators: listeners get install and crash callbacks, provider supplies pending reports and
 * reporter persists new ones. uncaughtException calls the filter and the factory through their
 * types, not through these fields.
 */
class SdkCrashHandler(
  private val session: SdkCrashFilter,
  private val listeners: List<CrashListener>,
  private val provider: CrashReportSource,
  private val selector: CrashReportFactory,
  private val reporter: CrashReportWriter
) : Thread.UncaughtExceptionHandler {
  companion object {
    private var nameBytes: ByteArray? = null
    private var nameSeed: Int = 0
    private var keyOffset: Int = 0
    private var reverseMode = false
    private var alphabet: CharArray? = null
    private var useShift = false
    private var decodeToggleA: Int = 0
    private var decodeToggleB: Int = 0
    private var toggleA: Int = 0
    private var toggleB: Int = 0

    private val tag: String

    /**
     * Order matters: nameBytes must be set before decodeString runs, because decodeMethodName
     * reads it. initFlags sets the alphabet, keyOffset and mode flags that decodeString consults.
     */
    init {
      initNameBytes()
      decodeToggleA = 0
      decodeToggleB = 1
      toggleA = 0
      toggleB = 1
      initFlags()
      // For any long-press timeout below 65536 ms, the shift yields 0 and the seed is 127.
      val seed = 127 - (ViewConfiguration.getLongPressTimeout() shr 16)
      val out = arrayOfNulls<Any>(1)
      decodeString(null, seed, null, "", out)
      val obj = out[0]
      // Interning makes equal strings share one instance.
      tag = (obj as String).intern()
      val _t = toggleA
      val temp = _t + 67
      toggleB = temp % 128
    }

    // Decodes an obfuscated string into out[0]; the character mapping and the key
    // come from methods that are resolved by reflection and cached.
    private fun decodeString(
      indices: IntArray?, shift: Int, text: String?, input: String?,
      out: Array<Any?>
    ) {
      // ISO-8859-1 maps each char with code up to 255 to exactly one byte, so the byte count
      // equals the string length.
      val bytes: ByteArray? = if (input != null) {
        val i = decodeToggleB
        val temp = i + 95
        decodeToggleA = temp % 128
        if (temp % 2 != 0) {
          val encoded = input.toByteArray(Charsets.ISO_8859_1)
          val unreachable = 92 / 0
          encoded
        } else {
          input.toByteArray(Charsets.ISO_8859_1)
        }
      } else null
      val local: CharArray? = if (text != null) {
        val i = decodeToggleA
        val temp = i + 13
        decodeToggleB = temp % 128
        text.toCharArray()
      } else null
      // DecoderState carries count and position for the loops below. The first two loops never
      // change position themselves, so they end only if the reflected call that receives decodeFn
      // advances it.
      val decodeFn = DecoderState()
      var local2 = alphabet
      // A non-null alphabet is replaced by a copy with each char passed through a reflected
      // int-to-char method. With the empty array from initFlags, this loop runs zero times.
      if (local2 != null) {
        val cfg = decodeToggleB
        val temp2 = cfg + 95
        decodeToggleA = temp2 % 128
        val selectedCfg = local2.size
        val tempArray = CharArray(selectedCfg)
        for (index in 0 until selectedCfg) {
          val char = local2[index]
          val charValue = try {
            // The Method is looked up once and stored under its key, so later calls skip the
            // reflection lookup.
            var method: Any? = ReflectionCache.methods.get(1989253885)
            if (method == null) {
              val owner = ReflectionCache.loadClass(
                TextUtils.getCapsMode("", 0, 0) + 27,
                TextUtils.indexOf("", "") + 2440,
                (ExpandableListView.getPackedPositionChild(0L) + 1).toChar()
              ) as Class<*>
              val first: Byte = 2
              val second = (first - 2).toByte()
              val names = arrayOfNulls<Any>(1)
              decodeMethodName(first.toShort(), second.toShort(), second.toInt(), names)
              method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
              ReflectionCache.methods.put(1989253885, method)
            }
            (method as Method).invoke(null, char.code) as Char
          } catch (e: Throwable) {
            // Reflection wraps the invoked method's exception in an InvocationTargetException;
            // rethrowing its cause gives callers the original exception.
            throw e.cause ?: e
          }
          tempArray[index] = charValue
        }
        local2 = tempArray
      }
      val seedCo = keyOffset
      // i2 is derived from keyOffset by a reflected method and is subtracted from every output
      // char in all three decoding paths.
      val i2: Int = try {
        var method: Any? = ReflectionCache.methods.get(2121126195)
        if (method == null) {
          val owner = ReflectionCache.loadClass(
            TextUtils.indexOf("", "") + 59,
            TextUtils.lastIndexOf("", '0') + 1723,
            ExpandableListView.getPackedPositionGroup(0L).toChar()
          ) as Class<*>
          val first: Byte = 1
          val second = (first - 1).toByte()
          val names = arrayOfNulls<Any>(1)
          decodeMethodName(first.toShort(), second.toShort(), second.toInt(), names)
          method = owner.getMethod(names[0] as String, Int::class.javaPrimitiveType)
          ReflectionCache.methods.put(2121126195, method)
        }
        (method as Method).invoke(null, seedCo) as Int
      } catch (e: Throwable) {
        throw e.cause ?: e
      }
      // initFlags sets reverseMode, so this path is the one taken. It needs a non-null input and
      // reads its bytes back to front: with 3 bytes, position 0 uses bytes[2] and position 2 uses
      // bytes[0]. Each byte plus shift indexes the alphabet, and i2 is subtracted from the char
      // found.
      if (reverseMode) {
        decodeFn.count = bytes!!.size
        val result = CharArray(decodeFn.count)
        decodeFn.position = 0
        while (decodeFn.position < decodeFn.count) {
          result[decodeFn.position] =
            (local2!![bytes[decodeFn.count - 1 - decodeFn.position] + shift].code - i2).toChar()
          try {
            var method: Any? = ReflectionCache.methods.get(-511316555)
            if (method == null) {
              val owner = ReflectionCache.loadClass(
                View.combineMeasuredStates(0, 0) + 34,
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 2818,
                View.combineMeasuredStates(0, 0).toChar()
              ) as Class<*>
              val first: Byte = 0
              val second = first
              val names = arrayOfNulls<Any>(1)
              decodeMethodName(first.toShort(), second.toShort(), second.toInt(), names)
              method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
              ReflectionCache.methods.put(-511316555, method)
            }
            (method as Method).invoke(null, decodeFn, decodeFn)
          } catch (e: Throwable) {
            throw e.cause ?: e
          }
        }
        out[0] = String(result)
        return
      }
      // This path reads the chars of text and needs it to be non-null.
      if (useShift) {
        val i = decodeToggleA
        val temp = i + 103
        decodeToggleB = temp % 128
        val result: CharArray
        if (temp % 2 == 0) {
          decodeFn.count = local!!.size
          result = CharArray(decodeFn.count)
        } else {
          decodeFn.count = local!!.size
          result = CharArray(decodeFn.count)
        }
        decodeFn.position = 0
        while (decodeFn.position < decodeFn.count) {
          val i3 = decodeToggleB
          val temp3 = i3 + 47
          decodeToggleA = temp3 % 128
          if (temp3 % 2 != 0) {
            result[decodeFn.position] =
              (local2!![local[decodeFn.count % 1 - decodeFn.position].code % shift].code shl i2).toChar()
            try {
              var method: Any? = ReflectionCache.methods.get(-511316555)
              if (method == null) {
                val owner = ReflectionCache.loadClass(
                  34 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                  Color.alpha(0) + 2818,
                  (TextUtils.lastIndexOf("", '0') + 1).toChar()
                ) as Class<*>
                val first: Byte = 0
                val second = first
                val names = arrayOfNulls<Any>(1)
                decodeMethodName(first.toShort(), second.toShort(), second.toInt(), names)
                method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                ReflectionCache.methods.put(-511316555, method)
              }
              (method as Method).invoke(null, decodeFn, decodeFn)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          } else {
            // Same back-to-front scheme as the byte path, but shift is subtracted from the char
            // code before indexing.
            result[decodeFn.position] =
              (local2!![local[decodeFn.count - 1 - decodeFn.position].code - shift].code - i2).toChar()
            try {
              var method: Any? = ReflectionCache.methods.get(-511316555)
              if (method == null) {
                val owner = ReflectionCache.loadClass(
                  82 - AndroidCharacter.getMirror('0').code,
                  2817 - ExpandableListView.getPackedPositionChild(0L),
                  (TextUtils.lastIndexOf("", '0', 0, 0) + 1).toChar()
                ) as Class<*>
                val first: Byte = 0
                val second = first
                val names = arrayOfNulls<Any>(1)
                decodeMethodName(first.toShort(), second.toShort(), second.toInt(), names)
                method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                ReflectionCache.methods.put(-511316555, method)
              }
              (method as Method).invoke(null, decodeFn, decodeFn)
            } catch (e: Throwable) {
              throw e.cause ?: e
            }
          }
        }
        out[0] = String(result)
        return
      }
      // Index path: needs indices to be non-null. next advances only in the branch below, so
      // position moves only when that branch runs.
      var next = 0
      decodeFn.count = indices!!.size
      val result = CharArray(decodeFn.count)
      while (true) {
        decodeFn.position = next
        if (decodeFn.position >= decodeFn.count) {
          break
        }
        val i8 = decodeToggleA
        val temp13 = i8 + 5
        decodeToggleB = temp13 % 128
        if (temp13 % 2 == 0) {
          result[decodeFn.position] =
            (local2!![indices[(decodeFn.count shr 1) - decodeFn.position] + shift].code - i2).toChar()
          next = decodeFn.position
          continue
        }
        result[decodeFn.position] =
          (local2!![indices[decodeFn.count - 1 - decodeFn.position] - shift].code - i2).toChar()
        next = decodeFn.position + 1
      }
      out[0] = String(result)
    }

    /**
     * With reverseMode true, decodeString returns from its byte path and never reaches the shift
     * or index paths while these values hold.
     */
    private fun initFlags() {
      this.useShift = true
      this.reverseMode = true
      this.alphabet = charArrayOf()
      this.keyOffset = 224900967
    }

    // Builds the name of a reflectively called method from nameBytes into out[0].
    private fun decodeMethodName(base: Short, start: Short, length: Int, out: Array<Any?>) {
      var index = start * 4 + 4
      val source = nameBytes
      val doubled = length * 2
      var value = 111 - base
      val array = ByteArray(1 - doubled)
      val last = 0 - doubled
      var position: Int
      // With no source bytes, the start value comes from the index instead of from base.
      if (source == null) {
        position = 0
        value = index + last
        index++
      } else {
        position = 0
      }
      while (true) {
        array[position] = value.toByte()
        if (position == last) {
          out[0] = String(array, Charsets.ISO_8859_1)
          return
        }
        val read = source!![index]
        position++
        value += read
        index++
      }
    }

    private fun initNameBytes() {
      nameBytes = byteArrayOf()
      nameSeed = 240
    }
  }

  /**
   * Set only by register. While it is null, uncaughtException forwards to nothing.
   */
  private var previousHandler: Thread.UncaughtExceptionHandler? = null

  /**
   * The previous handler must be saved before this one is installed; otherwise the saved value
   * would be this handler itself and forwarding would call back into it. Calling register twice
   * has the same effect.
   */
  fun register() {
    this.previousHandler = Thread.getDefaultUncaughtExceptionHandler()
    Thread.setDefaultUncaughtExceptionHandler(this)
    val listenerIterator = this.listeners.iterator()
    while (listenerIterator.hasNext()) {
      val i = toggleB
      val temp = i + 39
      toggleA = temp % 128
      if (temp % 2 != 0) {
        listenerIterator.next().onInstalled()
        throw NullPointerException()
      }
      listenerIterator.next().onInstalled()
    }
    // Replays reports left pending by the provider, passing each one's type, message and details
    // to the listeners.
    val reportIterator = this.provider.pendingReports().iterator()
    while (reportIterator.hasNext()) {
      val i = toggleB
      val temp = i + 75
      toggleA = temp % 128
      if (temp % 2 != 0) {
        reportIterator.next()
        this.listeners.iterator()
        throw NullPointerException()
      }
      val item = reportIterator.next()
      for (le in this.listeners) {
        le.onCrash(item.errorType(), item.errorMessage(), item.errorDetails())
      }
      val i2 = toggleA
      val temp2 = i2 + 67
      toggleB = temp2 % 128
    }
    val tail = toggleB + 95
    toggleA = tail % 128
  }

  /**
   * The filter only decides whether a report is written and listeners are told. Forwarding below
   * happens for every throwable.
   */
  override fun uncaughtException(thread: Thread, throwable: Throwable) {
    if (SdkCrashFilter.isSdkThrowable(throwable)) {
      val temp = toggleA + 1
      toggleB = temp % 128
      TextUtils.getOffsetBefore("", 0)
      TextUtils.getTrimmedLength("")
      throwable.message
      // The report is written before the listeners are called, so it is stored even if a listener
      // throws.
      val iniciarRosto = CrashReportFactory.fromThrowable(throwable)
      this.reporter.write(iniciarRosto)
      val iterator = this.listeners.iterator()
      while (true) {
        if (!iterator.hasNext()) {
          break
        } else {
          iterator.next().onCrash(iniciarRosto.errorType(), iniciarRosto.errorMessage(), iniciarRosto.errorDetails())
          val temp2 = toggleA + 13
          toggleB = temp2 % 128
        }
      }
    }
    // Handing the throwable on keeps the earlier handler's behaviour, such as the platform's
    // default crash handling, for all throwables.
    val previousHandler2 = this.previousHandler
    previousHandler2?.uncaughtException(thread, throwable)
  }
}
