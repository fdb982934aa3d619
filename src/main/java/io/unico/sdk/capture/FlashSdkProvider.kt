/*
 * Builds a FlashSdkComponents from five instances that ServiceLocator looks up by class, and
 * throws NotImplementedError naming the class when a lookup comes back null. The text added after
 * that class name is built at run time by decode. decode shifts each input character, maps it
 * through one reflected method and moves a shared DecoderState forward through a second one, then
 * may rotate and reverse the result. Both reflected methods are found once, stored in
 * DynamicLoader.methodCache under fixed keys, and reused after that. methodName builds their names
 * from nameTable.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * The object implements () -> FlashSdkComponents, so callers get the components by invoking the
 * object itself.
 */
@Suppress("UNCHECKED_CAST")
internal object FlashSdkProvider : () -> FlashSdkComponents {
    /**
     * Passed as the second argument to the character-mapping method for every character.
     */
    private const val CHAR_KEY = -1870008756
    /**
     * This and the next key index DynamicLoader.methodCache, so each reflected method is resolved
     * only on the first call that finds its slot empty.
     */
    private const val MAP_CHAR_METHOD_KEY = -636811389
    private const val ADVANCE_METHOD_KEY = 698798718

    /**
     * Byte table read by methodName; its first entry also seeds the arguments for both method-name
     * lookups in decode.
     */
    private val nameTable: ByteArray? = byteArrayOf()

    // Resolves every dependency from the service locator and assembles the components.
    override fun invoke(): FlashSdkComponents {
        // These platform readings feed only the arithmetic that sets decode's length, offset and
        // shift arguments.
        val minVolume = AudioTrack.getMinVolume()
        val offset = 165 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // Interned, so every call shares one string instance.
        val missingSuffix = decode(
            signOf(minVolume) + 13,
            false,
            "",
            offset,
            signOf(fraction) + 28
        ).intern()
        return FlashSdkComponents(
            resolve<CaptureSessionComponent>(missingSuffix),
            resolve<List<*>>(missingSuffix),
            resolve<TextAlignmentComponent>(missingSuffix),
            resolve<TextSelectHandleComponent>(missingSuffix),
            resolve<ImageMatrixComponent>(missingSuffix)
        )
    }

    /**
     * A non-null result of the wrong type makes the cast throw ClassCastException rather than
     * returning.
     */
    private inline fun <reified T : Any> resolve(missingSuffix: String): T {
        val instance = ServiceLocator.resolve(T::class)
            ?: throw NotImplementedError(T::class.simpleName + missingSuffix)
        return instance as T
    }

    /**
     * NaN fails both comparisons and so maps to -1.
     */
    private fun signOf(value: Float): Int =
        if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1

    /**
     * The loop never increments state.index itself; the reflected advance method, given state
     * twice, is what moves it forward.
     */
    private fun decode(shift: Int, reverse: Boolean, encoded: String?, offset: Int, length: Int): String {
        val source = encoded?.toCharArray()
        val state = DecoderState()
        var chars = CharArray(length)
        state.index = 0
        while (state.index < length) {
            state.current = source!![state.index]
            // Each source character is first shifted by offset before the reflected mapping
            // replaces it.
            chars[state.index] = (offset + state.current.code).toChar()
            val position = state.index
            val original = chars[position]
            val mapped: Char
            try {
                var mapMethod = DynamicLoader.methodCache[MAP_CHAR_METHOD_KEY]
                if (mapMethod == null) {
                    val owner = DynamicLoader.loadClass(
                        26 - TextUtils.lastIndexOf("", '0', 0, 0),
                        Color.red(0) + 2578,
                        (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                    ) as Class<*>
                    val seed = (nameTable!![0] - 1).toByte()
                    mapMethod = owner.getMethod(
                        methodName(seed.toShort(), seed.toInt(), seed),
                        Int::class.java,
                        Int::class.java
                    )
                    DynamicLoader.methodCache[MAP_CHAR_METHOD_KEY] = mapMethod
                }
                // Called with the shifted code and CHAR_KEY; its Char result overwrites the
                // shifted value at the same position.
                mapped = (mapMethod as Method).invoke(null, original.code, CHAR_KEY) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps errors from the target in InvocationTargetException, so the
                // cause is rethrown to surface the original error.
                throw e.cause ?: e
            }
            chars[position] = mapped
            try {
                var advance = DynamicLoader.methodCache[ADVANCE_METHOD_KEY]
                if (advance == null) {
                    val pointLength = PointF.length(0.0f, 0.0f)
                    val owner = DynamicLoader.loadClass(
                        signOf(pointLength) + 44,
                        1271 - Color.blue(0),
                        Color.red(0).toChar()
                    ) as Class<*>
                    val seed = nameTable!![0]
                    advance = owner.getMethod(
                        methodName((seed - 1).toByte().toShort(), seed.toInt(), (seed - 1).toByte()),
                        Any::class.java,
                        Any::class.java
                    )
                    DynamicLoader.methodCache[ADVANCE_METHOD_KEY] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by shift, which must not exceed length or arraycopy throws; with length 5
        // and shift 2, "abcde" becomes "cdeab".
        if (shift > 0) {
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
        }
        // The reversing loop also relies on the advance method to step state.index.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                reversed[state.index] = chars[length - state.index - 1]
                try {
                    var advance = DynamicLoader.methodCache[ADVANCE_METHOD_KEY]
                    if (advance == null) {
                        val lastIndex = 43 - TextUtils.lastIndexOf("", '0')
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val owner = DynamicLoader.loadClass(
                            lastIndex,
                            signOf(fraction) + 1271,
                            View.resolveSize(0, 0).toChar()
                        ) as Class<*>
                        val seed = nameTable!![0]
                        advance = owner.getMethod(
                            methodName((seed - 1).toByte().toShort(), seed.toInt(), (seed - 1).toByte()),
                            Any::class.java,
                            Any::class.java
                        )
                        DynamicLoader.methodCache[ADVANCE_METHOD_KEY] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The reversed copy replaces the working array, so the returned string is the reversed
            // one.
            chars = reversed
        }
        return String(chars)
    }

    /**
     * Produces 1 - lengthSeed*4 bytes. The first byte is valueSeed + 107, and each later byte adds
     * the next table entry, starting at position indexSeed*4 + 4. For example, lengthSeed -1 gives
     * 5 bytes that read 4 table entries. Bytes map one-to-one to chars through ISO-8859-1.
     */
    private fun methodName(indexSeed: Short, valueSeed: Int, lengthSeed: Byte): String {
        val table = nameTable
        val lengthOffset = lengthSeed * 4
        var position = indexSeed * 4 + 4
        var value = valueSeed + 107
        val bytes = ByteArray(1 - lengthOffset)
        val last = 0 - lengthOffset
        var count = 0
        if (table == null) {
            value = last + value
            position++
        }
        while (true) {
            bytes[count] = value.toByte()
            // Returns right after the byte at index last is written, so no table entry is read
            // past the final byte.
            if (count == last) {
                return String(bytes, Charsets.ISO_8859_1)
            }
            val step = table!![position]
            count++
            value += step
            position++
        }
    }
}
