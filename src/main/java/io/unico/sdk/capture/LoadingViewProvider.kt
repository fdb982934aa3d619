/*
 * Supplies a LoadingView on demand: invoke delegates to create, which wraps the CaptureComponent
 * found in DependencyRegistry in a DefaultLoadingView, or throws NotImplementedError naming the
 * component followed by a suffix produced by decryptMessage. decryptMessage expands its input with
 * CharDecryptCursor.prepare, then rewrites every character after the first four through a static
 * method found by reflection and cached in MethodCache.methods, while a second cached method
 * advances the shared cursor. decodeMethodName yields the names handed to getMethod.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object LoadingViewProvider : () -> LoadingView {

    // Key used by decryptMessage
    private var messageKey: Long = 3486285940180214242L

    // Encoded method names used by decodeMethodName
    private var encodedNames: ByteArray? = byteArrayOf()
    private var nameMask: Int = 167

    // These counters only feed parity checks
    private var decryptCounter = 0
    private var decryptState = 1
    private var invokeCounter = 0
    private var invokeSeed = 1

    /**
     * With invokeSeed at 1, next is 36, which is even, so the check does not throw and
     * invokeCounter starts at 36.
     */
    init {
        val next = invokeSeed + 35
        invokeCounter = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    /**
     * The first four characters returned by prepare act as a repeating key: each later character
     * is XORed with the key character at position % 4, then passed with its offset from index 4
     * and messageKey to the reflected method. Only positions 4 and up are overwritten, so the key
     * stays intact, and it is dropped from the returned string.
     */
    private fun decryptMessage(encrypted: String?, seed: Int): String {
        var chars: CharArray? = null
        val guard = 2 % 2
        // decryptCounter is never assigned in this object, so step is always 101, which is odd,
        // and the else branch is the one that runs.
        if (encrypted != null) {
            val step = decryptCounter + 101
            decryptState = step % 128
            if (step % 2 == 0) {
                chars = encrypted.toCharArray()
                val trap = 16 / 0
            } else {
                chars = encrypted.toCharArray()
            }
        }
        val cursor = CharDecryptCursor()
        // A null input leaves chars null when it reaches prepare; the key handed to prepare is
        // messageKey XORed with a fixed mask.
        val decoded = CharDecryptCursor.prepare(messageKey xor 0xc6df1a4dd63d7407uL.toLong(), chars, seed)
        // Decoding starts at index 4 because indexes 0 to 3 hold the key; a prepared array of
        // exactly four characters skips the loop and yields an empty string.
        cursor.position = 4
        while (cursor.position < decoded.size) {
            cursor.offset = cursor.position - 4
            val index = cursor.position
            val mixed = (decoded[cursor.position].code xor decoded[cursor.position % 4].code).toLong()
            val offset = cursor.offset.toLong()
            val currentKey = messageKey
            val value = try {
                var method = MethodCache.methods.get(-1754741379)
                if (method == null) {
                    val owner = MethodCache.loadClass(
                        View.getDefaultSize(0, 0) + 44,
                        View.resolveSize(0, 0) + 720,
                        Color.red(0).toChar()
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    method = owner.getMethod(
                        decodeMethodName(nameSeed.toInt(), nameSeed.toInt(), nameSeed.toInt()),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    MethodCache.methods.put(-1754741379, method)
                }
                (method as Method).invoke(null, mixed, offset, currentKey) as Char
            } catch (e: Throwable) {
                // Unwraps InvocationTargetException so callers see the exception the target threw.
                throw e.cause ?: e
            }
            decoded[index] = value
            // Only this reflected call, given the cursor, can move cursor.position, so the loop
            // ends only because of it.
            try {
                var method = MethodCache.methods.get(1104599672)
                if (method == null) {
                    val classSeed = 28 - Color.green(0)
                    val minVolume = AudioTrack.getMinVolume()
                    val owner = MethodCache.loadClass(
                        classSeed,
                        (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 2277,
                        (ViewConfiguration.getTapTimeout() shr 16).toChar()
                    ) as Class<*>
                    // nameMask is 167, so maskBit is 1 and nameSeed is 0, and this name is decoded
                    // with base 1 instead of 0.
                    val maskBit = (nameMask and 1).toByte()
                    val nameSeed = (maskBit - 1).toByte()
                    method = owner.getMethod(
                        decodeMethodName(maskBit.toInt(), nameSeed.toInt(), nameSeed.toInt()),
                        Any::class.java,
                        Any::class.java
                    )
                    MethodCache.methods.put(1104599672, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val step = decryptCounter + 15
            decryptState = step % 128
            val stepParity = step % 2
        }
        return String(decoded, 4, decoded.size - 4)
    }

    /**
     * invokeCounter starts even and stays even: an even counter plus 113 is odd, stays odd after %
     * 128, and plus 103 is even again. For example 36 gives 149, invokeSeed 21, second 124, so the
     * check on second is never taken.
     */
    override fun invoke(): LoadingView {
        val guard = 2 % 2
        val first = invokeCounter + 113
        invokeSeed = first % 128
        val firstParity = first % 2
        val loadingView = create()
        val second = invokeSeed + 103
        invokeCounter = second % 128
        if (second % 2 != 0) {
            val trap = 87 / 0
        }
        return loadingView
    }

    // Builds the loading view from the registered component; fails when none is registered
    fun create(): LoadingView {
        val found = DependencyRegistry.find(CaptureComponent::class)
        if (found != null) {
            // The cast relies on the registry returning a CaptureComponent for that class key.
            return DefaultLoadingView(found as CaptureComponent)
        }
        val simpleName = CaptureComponent::class.simpleName
        val seed = 1 - TextUtils.getOffsetAfter("", 0)
        throw NotImplementedError(simpleName + decryptMessage("", seed).intern())
    }

    /**
     * Fills 1 - 3*count bytes, starting from base*4 + 102 and adding successive encodedNames
     * entries. Both calls pass count 0, so one byte is written and the loop returns before the
     * table is read.
     */
    private fun decodeMethodName(base: Int, start: Int, count: Int): String {
        var value = base * 4 + 102
        var tableIndex = 3 - start * 3
        val table = encodedNames
        val tripled = count * 3
        val bytes = ByteArray(1 - tripled)
        val last = 0 - tripled
        var index = 0
        // encodedNames holds an empty array, not null, so the starting value is not shifted by
        // tableIndex.
        if (table == null) {
            value += tableIndex
        }
        while (true) {
            tableIndex++
            bytes[index] = value.toByte()
            if (index == last) {
                return java.lang.String(bytes, 0).toString()
            }
            val next = table!![tableIndex]
            index++
            value = next + value
        }
    }
}
