/*
 * Supplies SdkInjections on demand: calling the object asks ServiceLocator for an instance and
 * throws NotImplementedError when none comes back. The error text is the type's simple name plus
 * the output of decodeString, which walks the cipher characters one at a time and, for each, calls
 * four static methods found by reflection. invokeCached stores those Method objects in
 * ReflectionHelper.methodCache under fixed ids, so each lookup lambda runs only on a cache miss.
 * Method names for the lookups come from decodeName, which reads nameTable, and the key fields are
 * unmasked with KEY_MASK at every step.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing the function type lets the object be passed wherever a () -> SdkInjections factory
 * is expected.
 */
internal object CapturePictureLoader : () -> SdkInjections {

    // 0xB3507951F789F159 as a signed long
    private const val KEY_MASK = -0x4CAF86AE08760EA7L

    // Byte table and seed used to rebuild the names of the reflective helper methods
    private val nameTable: ByteArray? = byteArrayOf()
    private val nameSeed = 129

    // Key material of the string cipher, stored masked with KEY_MASK
    private val keyChar = '\ub8e8'
    private val keyInt = -141954727
    private val keyLong = -5525783349831274151L

    /**
     * Delegates, so CapturePictureLoader() and loadSdkInjections() give the same result.
     */
    override fun invoke(): SdkInjections {
        return loadSdkInjections()
    }

    fun loadSdkInjections(): SdkInjections {
        // The elvis branch runs only when resolve returns null, so the message is built lazily.
        val instance = ServiceLocator.resolve(SdkInjections::class)
            ?: throw NotImplementedError(
                SdkInjections::class.simpleName + decodeString(
                    ExpandableListView.getPackedPositionGroup(0L),
                    "\u0000\u0000\u0000\u0000",
                    "",
                    "",
                    (13271 - KeyEvent.normalizeMetaState(0)).toChar()
                ).intern()
            )
        return instance as SdkInjections
    }

    /**
     * Decodes an obfuscated string literal. Each character step goes through
     * helper methods that are resolved by reflection and cached by id.
     */
    @JvmStatic
    private fun decodeString(shift: Int, tableText: String, cipherText: String, keyText: String, mask: Char): String {
        // toCharArray gives fresh arrays, so the in-place writes to key and table below never
        // touch the caller's strings.
        val key = keyText.toCharArray()
        val cipher = cipherText.toCharArray()
        val table = tableText.toCharArray()
        // The state object is passed into the reflected calls; its index drives the loop, and its
        // current field is read back after the third call.
        val state = DecoderState()
        // Needs keyText of at least four chars (key[index % 4] below) and tableText of at least
        // three (table[2]).
        key[0] = (key[0].code xor mask.code).toChar()
        table[2] = table[2] + shift
        // The output has one char per cipher char, and an empty cipherText skips the loop with no
        // reflective calls.
        val result = CharArray(cipher.size)
        state.index = 0
        while (state.index < cipher.size) {
            // Cache id 1701627852 is shared across all decodeString calls, so this lambda runs at
            // most once while the cache keeps the entry.
            val tableIndex = invokeCached(1701627852, state) {
                val maxVolume = AudioTrack.getMaxVolume()
                val owner = ReflectionHelper.loadClass(
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 27,
                    2013 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                    (33769 - Color.alpha(0)).toChar()
                ) as Class<*>
                owner.getMethod(decodeName(0, 0, 0), Any::class.java)
            } as Int
            val keyIndex = invokeCached(1686150497, state) {
                val owner = ReflectionHelper.loadClass(
                    55 - TextUtils.indexOf("", ""),
                    ImageFormat.getBitsPerPixel(0) + 1093,
                    (ViewConfiguration.getLongPressTimeout() shr 16).toChar()
                ) as Class<*>
                val base = nameTable!!.size.toByte()
                val offset = (base - 4).toByte()
                owner.getMethod(decodeName(base.toShort(), offset.toInt(), offset), Any::class.java)
            } as Int
            val keyProduct = key[state.index % 4].code * 32718
            // The return value is dropped; this call matters only through what it leaves in state.
            invokeCached(1798546916, state, keyProduct, table[tableIndex].code) {
                val owner = ReflectionHelper.loadClass(
                    View.MeasureSpec.makeMeasureSpec(0, 0) + 28,
                    TextUtils.indexOf("", "", 0, 0) + 2522,
                    (5642 - TextUtils.indexOf("", '0')).toChar()
                ) as Class<*>
                val base = (nameSeed and 7).toByte()
                val offset = (base - 1).toByte()
                owner.getMethod(
                    decodeName(base.toShort(), offset.toInt(), offset),
                    Any::class.java,
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
            }
            val swapProduct = key[keyIndex].code * 32718
            // The returned Char replaces the table entry at keyIndex, and the key slot then takes
            // state.current.
            val swapped = invokeCached(44862285, swapProduct, table[tableIndex].code) {
                val owner = ReflectionHelper.loadClass(
                    (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 27,
                    2440 - KeyEvent.getDeadChar(0, 0),
                    Drawable.resolveOpacity(0, 0).toChar()
                ) as Class<*>
                owner.getMethod(decodeName(2, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            } as Char
            table[keyIndex] = swapped
            key[keyIndex] = state.current
            val position = state.index
            // The masked keyLong is unmasked by XOR with KEY_MASK before mixing with the key and
            // cipher chars.
            val mixed = (key[keyIndex].code xor cipher[position].code).toLong() xor (keyLong xor KEY_MASK)
            val intPart = (keyInt.toLong() xor KEY_MASK).toInt().toLong()
            val charPart = (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
            // Only the low 16 bits of the combined XOR survive toInt().toChar(), so the upper bits
            // of the masks drop out.
            result[position] = (intPart xor mixed xor charPart).toInt().toChar()
            state.index++
        }
        return String(result)
    }

    // Looks up the method once per id and calls it statically; reflective wrappers are unwrapped
    @JvmStatic
    private fun invokeCached(id: Int, vararg args: Any?, lookup: () -> Method): Any? {
        // Any failure, including in the lookup lambda, goes to the catch below.
        try {
            var method = ReflectionHelper.methodCache[id] as Method?
            if (method == null) {
                method = lookup()
                ReflectionHelper.methodCache[id] = method
            }
            // The null receiver means every cached method must be static.
            return method.invoke(null, *args)
        } catch (e: Throwable) {
            // Reflection wraps callee exceptions; throwing the cause surfaces the callee's own
            // exception, and causeless errors are rethrown unchanged.
            throw e.cause ?: e
        }
    }

    @JvmStatic
    private fun decodeName(base: Short, lengthSeed: Int, offset: Byte): String {
        // Four table bytes are skipped per offset unit, plus four more.
        var position = offset * 4 + 4
        val table = nameTable
        var value = base + 112
        // lengthSeed 0 gives one output byte; the first byte is written before any table read, so
        // that case never reads the table.
        val length = 1 - lengthSeed * 2
        val out = ByteArray(length)
        var count: Int
        if (table == null) {
            value = -value + length
            position++
            count = 0
        } else {
            count = 0
        }
        while (true) {
            val next = count + 1
            out[count] = value.toByte()
            if (next == length) {
                // Each byte maps to the char with the same low eight bits
                return String(out, Charsets.ISO_8859_1)
            }
            value = -table!![position] + value
            position++
            count = next
        }
    }
}
