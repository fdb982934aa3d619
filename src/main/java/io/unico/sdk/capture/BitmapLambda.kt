/*
 * Supplies ImageBitmap instances to ServiceLocator as a no-argument function: invoke calls create,
 * which resolves a BreakStrategy and wraps it in ImageBitmapHolder. When the lookup yields null,
 * create builds an error message through decryptText and throws NotImplementedError naming
 * BreakStrategy. decryptText and decryptBytes read the tables and seeds that initDecoder and
 * initKeys fill in, so those must run first, and the object initializer runs them before anything
 * else. The reflected helpers are looked up once by name and cached in ClassResolver.methods under
 * fixed integer keys, while the cursor and counter fields are shared mutable state kept in 0..127
 * by % 128.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object BitmapLambda : () -> ImageBitmap {
    /**
     * lengthSeed, indexSeed and the table entries are stored masked with this key; every read does
     * (x.toLong() xor XOR_KEY).toInt() and then narrows, so only the low bits of the unmasked
     * value reach the arithmetic.
     */
    private const val XOR_KEY = 0x7b7b95aab8e3683dL

    /**
     * Running-sum source for decryptBytes; initDecoder sets it before any reflected member name is
     * built.
     */
    private var decoderBytes: ByteArray? = null
    private var decoderOffset = 0
    private var lengthSeed = 0
    private var builderSeed = 0
    private var shortTable: ShortArray? = null
    private var indexSeed = 0
    private var byteTable: ByteArray? = null
    /**
     * cursorA/cursorB and callCounterA/callCounterB are step counters kept in 0..127 by % 128, and
     * their parity picks branches in init, invoke and decryptText.
     */
    private var cursorA = 0
    private var cursorB = 1
    private var callCounterA = 0
    private var callCounterB = 1

    init {
        // Tables and seeds are set before the counter check, so every later decryptText call finds
        // them initialised.
        initDecoder()
        initKeys()
        // From the initial callCounterB of 1, step is 84, so callCounterA becomes 84, and 84 is
        // even, so the throw below is skipped.
        val step = callCounterB + 83
        callCounterA = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ImageBitmap {
        val check = 2 % 2
        // callCounterA is written only in init, so after it step is 84 + 85 = 169: callCounterB
        // becomes 41, and the odd value sends control to the plain return of create().
        val step = callCounterA + 85
        callCounterB = step % 128
        if (step % 2 == 0) {
            create()
            throw NullPointerException()
        }
        return create()
    }

    fun create(): ImageBitmap {
        // A non-null result is cast to BreakStrategy and wrapped; the cast assumes resolve hands
        // back an object of the requested class.
        val instance = ServiceLocator.resolve(BreakStrategy::class)
        if (instance != null) {
            return ImageBitmapHolder(instance as BreakStrategy)
        }
        val simpleName = BreakStrategy::class.simpleName
        // mask, builderArg, start, lengthArg and shift come from platform calls rather than
        // literals and go straight to decryptText, which applies mask and shift to every character
        // and uses start as the table origin.
        val mask = (View.resolveSizeAndState(0, 0, 0) + 44).toByte()
        val builderArg = android.os.Process.getGidForName("") - 197716098
        val start = TextUtils.lastIndexOf("", '0') - 764748533
        val lengthArg = (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 93
        val shift = (ViewConfiguration.getKeyRepeatTimeout() shr 16).toShort()
        val out = arrayOfNulls<Any>(1)
        decryptText(mask, builderArg, start, lengthArg, shift, out)
        // The message is the simple name followed by the decoded text; a null simpleName is
        // rendered as "null" by Kotlin's nullable string plus.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Decodes an obfuscated string into out[0].
    private fun decryptText(mask: Byte, builderArg: Int, start: Int, lengthArg: Int, shift: Short, out: Array<Any?>) {
        val check = 2 % 2
        // state carries position, current, previous and count across the decode loop and is also
        // passed to a reflected helper before the first character is appended.
        val state = CharDecodeState()
        val builder = StringBuilder()
        val seed = lengthSeed
        // The length comes from a reflected two-int method applied to lengthArg and lengthSeed;
        // the Method is looked up on first use and cached under -788997336, and the same cached
        // method later turns start and indexSeed into a table index.
        var length = try {
            val args = arrayOf<Any?>(lengthArg, seed)
            var method = ClassResolver.methods[-788997336]
            if (method == null) {
                val cls = ClassResolver.loadClass(
                    55 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                    1037 - KeyEvent.getDeadChar(0, 0),
                    View.combineMeasuredStates(0, 0).toChar()
                ) as Class<*>
                val first: Byte = 0
                val second = first
                val name = arrayOfNulls<Any>(1)
                decryptBytes(first.toInt(), second.toInt(), second.toInt(), name)
                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ClassResolver.methods[-788997336] = method
            }
            (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Method.invoke wraps thrown errors in InvocationTargetException; rethrowing the cause
            // lets callers see the helper's own exception.
            throw e.cause ?: e
        }
        val fromTable: Int
        // A result of -1 means the length must be read from byteTable or shortTable instead;
        // fromTable records that choice as 1 or 0 and later shifts the start position by one.
        if (length == -1) {
            val step = cursorA + 113
            cursorB = step % 128
            val parity = step % 2
            fromTable = 1
        } else {
            fromTable = 0
        }
        if (fromTable != 0) {
            // Each entry of byteTable is passed through a reflected byte function into a fresh
            // array; byteTable itself is not modified.
            var table = byteTable
            if (table != null) {
                val step = cursorA + 27
                cursorB = step % 128
                val parity = step % 2
                val size = table.size
                val mapped = ByteArray(size)
                for (index in 0 until size) {
                    val raw = table[index]
                    val value = try {
                        val args = arrayOf<Any?>(raw.toInt())
                        var method = ClassResolver.methods[1731179746]
                        if (method == null) {
                            val cls = ClassResolver.loadClass(
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 28,
                                2688 - (android.os.Process.myTid() shr 22),
                                Gravity.getAbsoluteGravity(0, 0).toChar()
                            ) as Class<*>
                            // The name arguments use decoderOffset and 7, so initDecoder must have
                            // run before this lookup.
                            val first = (decoderOffset and 7).toByte()
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decryptBytes(first.toInt(), second.toInt(), second.toInt(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methods[1731179746] = method
                        }
                        (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[index] = value
                }
                val next = cursorB + 11
                cursorA = next % 128
                val nextParity = next % 2
                table = mapped
            }
            if (table != null) {
                val rawTable = byteTable
                val offset = indexSeed
                // The table index comes from the same cached method as the length, this time
                // applied to start and indexSeed.
                val index = try {
                    val args = arrayOf<Any?>(start, offset)
                    var method = ClassResolver.methods[-788997336]
                    if (method == null) {
                        val cls = ClassResolver.loadClass(
                            55 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            ExpandableListView.getPackedPositionChild(0L) + 1038,
                            (android.os.Process.myPid() shr 22).toChar()
                        ) as Class<*>
                        val first: Byte = 0
                        val second = first
                        val name = arrayOfNulls<Any>(1)
                        decryptBytes(first.toInt(), second.toInt(), second.toInt(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ClassResolver.methods[-788997336] = method
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The table entry and lengthSeed are each unmasked, summed and narrowed to a
                // signed byte, so the length lies in -128..127, and a result of zero or below
                // skips decoding.
                length = ((rawTable!![index].toLong() xor XOR_KEY).toInt().toByte() +
                        (lengthSeed.toLong() xor XOR_KEY).toInt()).toByte().toInt()
            } else {
                // Short-table variant: the index is start plus the unmasked indexSeed, and the sum
                // is narrowed to Short, giving a length in -32768..32767.
                length = ((shortTable!![start + (indexSeed.toLong() xor XOR_KEY).toInt()].toLong() xor XOR_KEY)
                    .toInt().toShort() + (lengthSeed.toLong() xor XOR_KEY).toInt()).toShort().toInt()
            }
        }
        // For zero or negative lengths the builder stays empty, and out[0] still receives a
        // string.
        if (length > 0) {
            // Characters are read backwards: position starts at start + length - 2 plus the
            // unmasked indexSeed, plus 1 when the length came from a table, and the loop
            // decrements it. For example, start 10, length 3, unmasked indexSeed 0 and fromTable 0
            // give position 11.
            state.position = start + length - 2 + (indexSeed.toLong() xor XOR_KEY).toInt() +
                    (if (fromTable != 1) 0 else 1)
            val builderSeedValue = builderSeed
            // A reflected four-argument helper, cached under -1387297828, receives state,
            // builderArg, builderSeed and builder and returns the builder; state.current is then
            // appended as the first character.
            val target = try {
                val args = arrayOf<Any?>(state, builderArg, builderSeedValue, builder)
                var method = ClassResolver.methods[-1387297828]
                if (method == null) {
                    val nameLength = (android.os.Process.myTid() shr 22) + 28
                    val nameOffset = 3029 - (android.os.Process.myTid() shr 22)
                    val maxVolume = AudioTrack.getMaxVolume()
                    val cls = ClassResolver.loadClass(
                        nameLength,
                        nameOffset,
                        ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 32615).toChar()
                    ) as Class<*>
                    val first: Byte = 2
                    val second = (first - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decryptBytes(first.toInt(), second.toInt(), second.toInt(), name)
                    method = cls.getMethod(
                        name[0] as String,
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ClassResolver.methods[-1387297828] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (target as StringBuilder).append(state.current)
            state.previous = state.current
            // The unmasked copy decides only whether the loop reads bytes or shorts; inside the
            // loop each entry is unmasked again straight from byteTable.
            var decoded = byteTable
            if (decoded != null) {
                val step = cursorA + 111
                cursorB = step % 128
                val parity = step % 2
                val size = decoded.size
                val mapped = ByteArray(size)
                for (index in 0 until size) {
                    mapped[index] = (decoded[index].toLong() xor XOR_KEY).toInt().toByte()
                }
                decoded = mapped
            }
            val useBytes = if (decoded != null) 1 else 0
            state.count = 1
            // count starts at 1 because the first character is already appended, so the loop adds
            // length - 1 more.
            while (state.count < length) {
                if (useBytes != 0) {
                    val step = cursorA + 71
                    cursorB = step % 128
                    val parity = step % 2
                    val value = (byteTable!![state.position--].toLong() xor XOR_KEY).toInt().toByte()
                    // Each character is the previous one plus ((entry + shift) narrowed to byte)
                    // xor mask, so the text is a running sum: with previous 'a' (97), entry 3,
                    // shift 0 and mask 0, the next char is 'd' (100).
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                } else {
                    val value = (shortTable!![state.position--].toLong() xor XOR_KEY).toInt().toShort()
                    // Same step with 16-bit entries from shortTable, narrowed to Short before the
                    // xor.
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        out[0] = builder.toString()
    }

    /**
     * The seeds are stored already masked and are unmasked on each read in decryptText; because
     * byteTable is non-null after this, decryptText takes its byte-table branches.
     */
    private fun initKeys() {
        builderSeed = -1288994658
        lengthSeed = -1193056159
        indexSeed = -1787409563
        byteTable = byteArrayOf()
    }

    // Decodes a reflected member name into out[0].
    private fun decryptBytes(base: Int, width: Int, start: Int, out: Array<Any?>) {
        // Builds a Latin-1 string of 1 - width * 3 bytes: the first byte is 105 - base, and each
        // later byte adds the next source byte to the running value, reading from index 4 - start
        // * 2 onward. With width 0 it returns after one byte without reading source, and a
        // positive width makes the array size negative, so ByteArray throws.
        var position = 3 - start * 2
        val size = 1 - width * 3
        var value = 105 - base
        val source = decoderBytes
        val result = ByteArray(size)
        var index = 0
        if (source == null) {
            // Without a source array, the start position is folded into the first value.
            value += position
        }
        while (true) {
            position++
            val next = index + 1
            result[index] = value.toByte()
            if (next == size) {
                // ISO-8859-1 maps each byte to the char with the same unsigned code, so the name
                // matches the bytes one for one.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            value = source!![position] + value
            index = next
        }
    }

    private fun initDecoder() {
        decoderBytes = byteArrayOf()
        // 153 and 7 is 1, so the byte-mapper lookup in decryptText passes 1 and 0 to decryptBytes.
        decoderOffset = 153
    }
}
