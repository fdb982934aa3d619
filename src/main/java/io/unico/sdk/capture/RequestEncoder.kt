/*
 * Encodes a RequestData by putting its value into the caller's hints map under a key string
 * produced by decryptString, then handing the content and the hints to the inherited encode.
 * decryptString builds text from the keyChars table in stages: it maps each char through a static
 * method found by reflection, copies a slice described by meta, optionally runs a chained
 * two-argument transform per char, then rotates, reverses and shifts the result. buildKeyString
 * produces the method names for those reflective lookups. Resolved Method objects are stored in
 * MethodResolver.methodCache under fixed integer keys, so later calls reuse them instead of
 * resolving again.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object RequestEncoder : BaseEncoder() {
    /**
     * Byte table that buildKeyString reads from once it has written its first byte.
     */
    private var keyBytes: ByteArray? = null
    /**
     * Set to 24 by initKeyBytes; decryptString ORs it with 0x20 to get a name seed, so 24 gives 24
     * or 32 = 56.
     */
    private var keyOffset = 0
    /**
     * Source chars for decryptString; each one is mapped through a reflective call before a slice
     * of them is copied.
     */
    private var keyChars: CharArray? = null
    /**
     * indexA and indexB are counters reduced mod 128, updated at several points while decoding.
     */
    private var indexA = 0
    private var indexB = 1
    private var guardCounterA = 0
    private var guardCounterB = 1
    /**
     * Interned result of decryptString, computed once when the object is initialised.
     */
    private val displayHintKey: String

    /**
     * Order matters here: keyBytes and keyChars must be set before decryptString runs, because it
     * reads keyChars directly and keyBytes through buildKeyString.
     */
    init {
        keyOffset = 0

        initKeyBytes()
        indexA = 0
        indexB = 1
        guardCounterA = 0
        guardCounterB = 1

        initKeyChars()
        val intArray = IntArray(0)
        val emptyArray = arrayOfNulls<Any>(1)
        decryptString(null, intArray, true, emptyArray)
        displayHintKey = (emptyArray[0] as java.lang.String).intern()
        guardCounterA = (guardCounterB + 19) % 128
        val unused = guardCounterA % 2 == 0
    }

    private fun initKeyBytes() {
        keyBytes = byteArrayOf()
        keyOffset = 24
    }

    /**
     * Replaces the char table that decryptString reads at its start.
     */
    private fun initKeyChars() {
        keyChars = charArrayOf()
    }

    // Builds a method name from the key bytes, one byte per step.
    private fun buildKeyString(seed: Int, length: Int, salt: Short, output: Array<Any?>) {
        // Output length is 1 - length * 3, and the loop stops once index reaches -(length * 3).
        // Every caller shown passes length 0, which gives a one-byte array; the loop then writes
        // seed + 65 at index 0 and returns before it reads byteArray. With salt 0, keyCursor
        // starts at 4.
        val byteArray = keyBytes
        val end = length * 3
        var keyByte = seed + 65
        var keyCursor = 4 - salt * 2
        val out = ByteArray(1 - end)
        val last = 0 - end
        var index: Int
        // With no byte table, the first byte becomes keyCursor minus the seed-derived value, and
        // the cursor moves forward one place.
        if (byteArray == null) {
            keyByte = -keyByte + keyCursor
            keyCursor++
            index = 0
        } else {
            index = 0
        }
        while (true) {
            out[index] = keyByte.toByte()
            val next = index + 1
            if (index == last) {
                // The (byte[], int) String constructor uses the given high byte, here 0, together
                // with each byte's low 8 bits, so each byte becomes one char.
                output[0] = java.lang.String(out, 0).toString()
                return
            }
            keyByte = -byteArray!![keyCursor] + keyByte
            keyCursor++
            index = next
        }
    }

    /**
     * Writes data.value into the caller's hints map before encoding, so the map is changed after
     * the call. If the map already has an entry under the decoded key, that entry is replaced.
     */
    @JvmStatic
    fun encodeRequest(
      hints: MutableMap<String, Any>,
      data: RequestData,
    ): String? {
        val parity = 2 % 2
        guardCounterA = (guardCounterB + 73) % 128
        val content = data.content
        val intArray = IntArray(0)
        val emptyArray = arrayOfNulls<Any>(1)
        decryptString(null, intArray, true, emptyArray)
        hints[(emptyArray[0] as java.lang.String).intern()] = data.value
        // The encoded result depends on content together with the hints as modified one line
        // above.
        val encoded = encode(content, hints)
        val next = guardCounterA + 95
        guardCounterB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
        return encoded
    }

    // Decodes a string from the key chars; meta holds start, size, shift and rotation.
    private fun decryptString(
      header: String?,
      meta: IntArray,
      flipSubstitution: Boolean,
      output: Array<Any?>,
    ) {
        val parity = 2 % 2
        // ISO-8859-1 turns each char of the header into exactly one byte, so header byte i lines
        // up with working char i.
        val headerBytes = header?.toByteArray(Charsets.ISO_8859_1)
        val cursor = CharCursor()
        val start = meta[0]
        val size = meta[1]
        val shift = meta[2]
        val mirror = meta[3]
        val workBuffer = keyChars
        // If keyChars is null, cleaned stays null and the arraycopy below throws
        // NullPointerException.
        val cleaned: CharArray? = run {
            if (workBuffer == null) {
                workBuffer
            } else {
                indexB = (indexA + 73) % 128
                val processed = CharArray(workBuffer.size)
                workBuffer.forEachIndexed { position, item ->
                    val code = try {
                        val args = arrayOfNulls<Any>(1)
                        args[0] = item.code
                        // The cache is keyed by a fixed integer per method. The first time the key
                        // is missing, the class and the method name are resolved and the result is
                        // stored.
                        var callable = MethodResolver.methodCache[192865687]
                        if (callable == null) {
                            val resolvedClass = MethodResolver.resolveClass(
                              28 - Color.red(0),
                              2762 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                              (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            ) as Class<*>
                            val zeroByte = 0.toByte()
                            val buffer = arrayOfNulls<Any>(1)
                            buildKeyString(55, zeroByte.toInt(), zeroByte.toShort(), buffer)
                            val name = buffer[0] as String
                            callable = resolvedClass.getMethod(name, Int::class.javaPrimitiveType)
                            MethodResolver.methodCache[192865687] = callable
                        }
                        val method = callable as Method
                        method.invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause of an InvocationTargetException, so callers see the
                        // invoked method's own exception. If there is no cause, the original
                        // throwable is thrown.
                        throw e.cause ?: e
                    }
                    processed[position] = code
                }
                processed
            }
        }
        var workingBuffer = CharArray(size)
        // Copies size chars starting at start. IndexOutOfBoundsException is thrown if start + size
        // is larger than the table length.
        System.arraycopy(cleaned, start, workingBuffer, 0, size)
        if (headerBytes != null) {
            val next = indexA + 61
            indexB = next % 128
            val temp: CharArray
            var state: Char
            if (next % 2 == 0) {
                temp = CharArray(size)
                cursor.position = 1
                state = '\u0001'
            } else {
                temp = CharArray(size)
                cursor.position = 0
                state = '\u0000'
            }
            while (cursor.position < size) {
                indexA = (indexB + 3) % 128
                // The header is read at the same index as the buffer, so a header shorter than
                // size throws ArrayIndexOutOfBoundsException.
                val code = headerBytes[cursor.position].toInt()
                // A header byte of 1 chooses one two-argument transform and any other value
                // chooses another. Both take the current char and the previous output char.
                temp[cursor.position] = if (code == 1) {
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state.code
                        args[0] = workingBuffer[cursor.position].code
                        var callable = MethodResolver.methodCache[-906496827]
                        if (callable == null) {
                            val classIndex = 53 - (ViewConfiguration.getTapTimeout() shr 16)
                            val maxVolume = AudioTrack.getMaxVolume()
                            val resolvedClass = MethodResolver.resolveClass(
                              classIndex,
                              2388 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                              (38561 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            ) as Class<*>
                            val nameSeed = (keyOffset or 0x20).toByte()
                            val zeroByte = 0.toByte()
                            val buffer = arrayOfNulls<Any>(1)
                            buildKeyString(
                              nameSeed.toInt(),
                              zeroByte.toInt(),
                              zeroByte.toShort(),
                              buffer,
                            )
                            val name = buffer[0] as String
                            callable = resolvedClass.getMethod(
                              name,
                              Int::class.javaPrimitiveType,
                              Int::class.javaPrimitiveType,
                            )
                            MethodResolver.methodCache[-906496827] = callable
                        }
                        val method = callable as Method
                        method.invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state.code
                        args[0] = workingBuffer[cursor.position].code
                        var callable = MethodResolver.methodCache[1875659467]
                        if (callable == null) {
                            val classIndex = KeyEvent.keyCodeFromString("") + 29
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val complexValue = TypedValue.complexToFloat(0)
                            val resolvedClass = MethodResolver.resolveClass(
                              classIndex,
                              (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 3112,
                              (26766 - (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1)).toChar(),
                            ) as Class<*>
                            val zeroByte = 0.toByte()
                            val buffer = arrayOfNulls<Any>(1)
                            buildKeyString(54, zeroByte.toInt(), zeroByte.toShort(), buffer)
                            val name = buffer[0] as String
                            callable =
                              resolvedClass.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            MethodResolver.methodCache[1875659467] = callable
                        }
                        val method = callable as Method
                        method.invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Each output char becomes the state for the next position, so every result
                // depends on the one before it.
                state = temp[cursor.position]
                // This is the only place in the loop that can change cursor.position, because
                // nothing else increments it. The loop therefore relies on this call passing the
                // cursor to move forward.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var callable = MethodResolver.methodCache[266633811]
                    if (callable == null) {
                        val resolvedClass = MethodResolver.resolveClass(
                          ExpandableListView.getPackedPositionType(0L) + 28,
                          2094 - TextUtils.lastIndexOf("", '0', 0, 0),
                          (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                        ) as Class<*>
                        val zeroByte = 0.toByte()
                        val buffer = arrayOfNulls<Any>(1)
                        buildKeyString(
                          zeroByte.toInt(),
                          zeroByte.toInt(),
                          zeroByte.toShort(),
                          buffer,
                        )
                        val name = buffer[0] as String
                        callable = resolvedClass.getMethod(name, Any::class.java, Any::class.java)
                        MethodResolver.methodCache[266633811] = callable
                    }
                    val method = callable as Method
                    method.invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // When a header is given, the transformed chars replace the copied slice for all later
            // stages.
            workingBuffer = temp
        }
        var bufferState: CharArray = workingBuffer
        // Rotates left by mirror places, moving the first mirror chars to the end: with size 5 and
        // mirror 2, "abcde" becomes "cdeab". A mirror value larger than size gives a negative copy
        // length and throws.
        if (mirror > 0) {
            val intermediate = CharArray(size)
            System.arraycopy(bufferState, 0, intermediate, 0, size)
            System.arraycopy(intermediate, 0, bufferState, size - mirror, mirror)
            System.arraycopy(intermediate, mirror, bufferState, 0, size - mirror)
        }
        bufferState = run {
            // When flipSubstitution is true, the chars are reversed, so "cdeab" becomes "baedc".
            if (!flipSubstitution) {
                bufferState
            } else run {
                val mirrored = CharArray(size)
                cursor.position = 0
                while (cursor.position < size) {
                    mirrored[cursor.position] = bufferState[size - cursor.position - 1]
                    cursor.position++
                }
                mirrored
            }
        }
        // Subtracts shift from every char code: with shift 3, 'd' (100) becomes 'a' (97). Codes
        // below zero wrap around through toChar.
        if (shift > 0) {
            cursor.position = 0
            while (cursor.position < size) {
                indexA = (indexB + 7) % 128
                bufferState[cursor.position] =
                  (bufferState[cursor.position].code - shift).toChar()
                cursor.position++
            }
        }
        // Callers read the result from output[0] and cast it, because the method returns nothing.
        output[0] = String(bufferState)
    }
}
