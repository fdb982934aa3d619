package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

/**
 * Supplies a FaceFrameView as a zero-argument function for dependency wiring. invoke advances a
 * pair of companion counters and calls resolveView, which returns the instance registered in
 * ServiceLocator or throws NotImplementedError naming the missing type. The message suffix comes
 * from decryptChars, which reads alphabet, encodedOffset and the two input-mode flags set by
 * initKeys, and whose helper names come from decodeName reading the table set by initNameTable.
 * Every method advances the shared counters modulo 128 and branches on their parity. Reflected
 * helper methods are looked up once per numeric key and kept in ReflectionRegistry.methodCache.
 */
internal class UnicoCheckLoaderloadSdkInjections17_2 internal constructor() : Lambda<FaceFrameView>(0), Function0<FaceFrameView> {
  /**
   * Looks up FaceFrameView in ServiceLocator and casts it on success; a null lookup falls through
   * to the error path. The counters are advanced on the success path, and an even first sum or an
   * odd second sum throws NullPointerException. Worked case straight after init (indexA 65, indexB
   * 0) followed by invoke (indexB 106): entry is 147, indexA becomes 19, and 147 is odd; counter
   * is 120, indexB becomes 120, and 120 is even, so the view is returned.
   */
  public fun resolveView(): FaceFrameView {
    2 % 2
    val `get` = ServiceLocator.`get`(FaceFrameView::class)
    if (`get` != null) {
        val entry = indexB + 41
        var counter = entry % 128
        indexA = counter
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        val view = `get` as FaceFrameView
        counter += 101
        indexB = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return view
    }
    // No registered instance: report the missing type
    val simpleName = FaceFrameView::class.simpleName
    // The offset passed to decryptChars is derived from a platform timeout shifted right by 16
    // plus 127; codes and chars are null, so the byte path must be the one taken.
    val i = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 127
    val bArr = arrayOfNulls<Any>(1)
    decryptChars(null, i, null, "", bArr)
    // The decoded suffix is interned before being appended, so the message is the type name
    // immediately followed by the decoded text.
    val obj = simpleName + (bArr[0] as String).intern()
    throw NotImplementedError(obj)
  }

    /**
     * Records the parity of indexA + 41 before resolving, and throws ArithmeticException only
     * after resolveView returns, when that parity was odd. Any exception from resolveView
     * propagates before this check runs.
     */
    public override operator fun invoke(): FaceFrameView {
    val entry = indexA + 41
    indexB = entry % 128
    val parity = entry % 2
    val view = resolveView()
    if (parity != 0) {
        throw ArithmeticException("/ by zero")
    }
    return view
  }

  public companion object {
    /**
     * Byte table that decodeName walks; it is null until initNameTable runs.
     */
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    /**
     * Chooses the byte-input path in decryptChars; it is checked before useCharInput, so the byte
     * path wins while both are set.
     */
    private var useByteInput = false
    /**
     * Substitution table indexed by adjusted input codes; when non-null, every entry is remapped
     * at the start of each decryptChars call.
     */
    private var alphabet: CharArray? = null
    private var useCharInput = false
    /**
     * Key passed to a reflected helper to obtain the per-call shift.
     */
    private var encodedOffset = 0
    private var stateCounterA = 0
    private var stateCounterB = 0
    private var indexB = 0
    private var indexA = 0

    @JvmField
    val INSTANCE: UnicoCheckLoaderloadSdkInjections17_2

    /**
     * Order matters: the name table, counters and keys must be in place before INSTANCE exists,
     * because invoke reads all of them. Worked numbers: indexB is 0, so counter is 65, indexA
     * becomes 65, and 65 is odd, so no exception is thrown.
     */
    init {
        initNameTable()
        stateCounterA = 0
        stateCounterB = 1
        indexB = 0
        indexA = 1
        initKeys()
        INSTANCE = UnicoCheckLoaderloadSdkInjections17_2()
        val counter = indexB + 65
        indexA = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes an obfuscated string into result[0]; the per-character steps are looked up reflectively and cached.
    private fun decryptChars(codes: IntArray?, offset: Int, chars: String?, bytes: String?, result: Array<Any?>) {
        // Advances stateCounterB from stateCounterA; an even sum throws before any decoding
        // starts.
        val entry = stateCounterA + 15
        stateCounterB = entry % 128
        if (entry % 2 == 0) {
            throw NullPointerException()
        }
        // Both inputs are converted eagerly, and each is null when its argument is null; only the
        // branch chosen by the flags dereferences one of them.
        val byteInput = bytes?.toByteArray(charset(""))
        val charInput = chars?.toCharArray()
        val state = CharDecodeState()
        // A fresh remapped copy of the alphabet is built on each call; the stored alphabet itself
        // is never replaced.
        var table = alphabet
        if (table != null) {
            val length = table.size
            val decoded = CharArray(length)
            for (position in 0 until length) {
                val counter = stateCounterB + 71
                stateCounterA = counter % 128
                val original = table[position]
                val mapped = try {
                    // The reflected single-int helper is resolved once under this cache key and
                    // reused for every later character and call.
                    var method = ReflectionRegistry.methodCache.get(1989253885)
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            27 - (ViewConfiguration.getScrollDefaultDelay() shr 16),
                            2440 - View.resolveSize(0, 0),
                            (Color.rgb(0, 0, 0) + 16777216).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), zero.toInt(), (zero + 2).toByte().toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionRegistry.methodCache.put(1989253885, method)
                    }
                    (method as Method).invoke(null, original.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures, so the wrapped cause is rethrown when present and
                    // callers see the helper's own exception.
                    throw e.cause ?: e
                }
                decoded[position] = mapped
            }
            table = decoded
        }
        val offsetKey = encodedOffset
        // The shift is computed once per call and applied to every output character in each of the
        // three paths.
        val shift = try {
            var method = ReflectionRegistry.methodCache.get(2121126195)
            if (method == null) {
                val type = ReflectionRegistry.loadClass(
                    59 - Drawable.resolveOpacity(0, 0),
                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1722,
                    Color.blue(0).toChar()
                ) as Class<*>
                val zero: Byte = 0
                val name = arrayOfNulls<Any>(1)
                decodeName(zero.toInt(), zero.toInt(), (zero + 1).toByte().toShort(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                ReflectionRegistry.methodCache.put(2121126195, method)
            }
            (method as Method).invoke(null, offsetKey) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        // Since initKeys sets both flags, this path is taken unless useByteInput is cleared; a
        // null bytes argument then fails at the !!.
        if (useByteInput) {
            state.length = byteInput!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            // state.index is never incremented in this loop, so ending it depends on the reflected
            // call receiving state changing that field.
            while (state.index < state.length) {
                val counter = stateCounterB + 125
                stateCounterA = counter % 128
                if (counter % 2 != 0) {
                    // Taken when the counter is odd: the table character is shifted left by shift
                    // instead of having shift subtracted.
                    decoded[state.index] = (table!![byteInput[(state.length ushr 1) ushr state.index] - offset].code shl shift).toChar()
                    try {
                        var method = ReflectionRegistry.methodCache.get(-511316555)
                        if (method == null) {
                            val type = ReflectionRegistry.loadClass(
                                34 - (Process.myTid() shr 22),
                                TextUtils.indexOf("", '0') + 2819,
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), zero.toInt(), zero.toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionRegistry.methodCache.put(-511316555, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    // Reads bytes from the end backwards: with length 3, index 0 reads byte 2, and
                    // offset is added before the table lookup.
                    decoded[state.index] = (table!![byteInput[state.length - 1 - state.index] + offset].code - shift).toChar()
                    try {
                        var method = ReflectionRegistry.methodCache.get(-511316555)
                        if (method == null) {
                            val type = ReflectionRegistry.loadClass(
                                TextUtils.indexOf("", "", 0, 0) + 34,
                                2818 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            decodeName(zero.toInt(), zero.toInt(), zero.toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            ReflectionRegistry.methodCache.put(-511316555, method)
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            result[0] = String(decoded)
            return
        }
        // Reached only when useByteInput is false; it reverses the characters, subtracting offset
        // from each code and then subtracting shift from the table entry.
        if (useCharInput) {
            val counter = stateCounterB + 33
            stateCounterA = counter % 128
            state.length = charInput!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (state.index < state.length) {
                decoded[state.index] = (table!![charInput[state.length - 1 - state.index].code - offset].code - shift).toChar()
                try {
                    var method = ReflectionRegistry.methodCache.get(-511316555)
                    if (method == null) {
                        val first = 34 - (ViewConfiguration.getEdgeSlop() shr 16)
                        val second = 2818 - (Process.myPid() shr 22)
                        val length = PointF.length(0.0f, 0.0f)
                        val type = ReflectionRegistry.loadClass(
                            first,
                            second,
                            (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(zero.toInt(), zero.toInt(), zero.toShort(), name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionRegistry.methodCache.put(-511316555, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result[0] = String(decoded)
            return
        }
        // Fallback when neither flag is set; a null codes array throws here, and only this loop
        // advances state.index itself.
        state.length = codes!!.size
        val decoded = CharArray(state.length)
        state.index = 0
        while (state.index < state.length) {
            // Same reversal as the char path: with three codes, output position 0 takes codes[2]
            // minus offset through the table.
            decoded[state.index] = (table!![codes[state.length - 1 - state.index] - offset].code - shift).toChar()
            state.index++
        }
        result[0] = String(decoded)
    }

    /**
     * Sets both input-mode flags, an empty alphabet and the offset key; decryptChars reads all
     * four, so it must run first, as the companion init ensures.
     */
    @JvmStatic
    fun initKeys() {
        useCharInput = true
        useByteInput = true
        alphabet = charArrayOf()
        encodedOffset = 224900888
    }

    // Builds a reflective member name from the name table into result[0].
    private fun decodeName(seed: Int, start: Int, shift: Short, result: Array<Any?>) {
        // The first output byte is 111 minus shift; later bytes each subtract the next table byte
        // from the previous value.
        val first = 111 - shift
        val table = nameBytes
        // Table reading begins at start * 3 + 4, and out holds 1 - 4 * seed bytes; every caller in
        // this class passes seed 0, so one byte is written.
        var position = start * 3 + 4
        val scaled = seed * 4
        val out = ByteArray(1 - scaled)
        val last = 0 - scaled
        run decode@{
            var delta: Int
            var cursor: Int
            var written: Int
            // With no table, writing starts at index 0 using the raw starting position as the
            // running value.
            if (table == null) {
                delta = last
                cursor = position
                written = 0
            } else {
                val index = 0
                out[index] = first.toByte()
                written = index + 1
                // With seed 0, last is 0, so this return fires after the single byte and the table
                // is never read.
                if (index == last) {
                    return@decode
                }
                delta = table[position].toInt()
                cursor = position
                position = first
            }
            while (true) {
                cursor++
                val index = written
                position += -delta
                out[index] = position.toByte()
                written = index + 1
                if (index == last) {
                    break
                }
                delta = table!![cursor].toInt()
            }
        }
        // ISO-8859-1 maps each byte to one character, so the name length always equals out.size.
        result[0] = String(out, Charsets.ISO_8859_1)
    }

    @JvmStatic
    fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 50
    }
  }
}
