/*
 * Supplies an ItemSelectedListener on demand: invoking the object calls createListener, which
 * pulls four collaborators out of ServiceLocator by class and throws NotImplementedError when any
 * is absent. The error message appends text produced by decrypt, a 16-round two-char block cipher
 * whose half-rounds run through a method loaded through DynamicLoader and cached in its
 * methodCache. The initializer must set keyBytes and the four key chars first, because decrypt and
 * decodeString both read that shared state.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Because it is a function type, the object can be passed wherever a () -> ItemSelectedListener
 * factory is expected, and each call constructs a new listener.
 */
internal object ListenerProvider : () -> ItemSelectedListener {

    // 0xfcc25b32ffb13905 as a signed long
    private const val KEY_MASK: Long = -0x33DA4CD004EC6FBL

    private var keyIndex: Int = 0
    private var keyBytes: ByteArray? = null
    private var key0: Char = '\u0000'
    private var key1: Char = '\u0000'
    private var key2: Char = '\u0000'
    private var key3: Char = '\u0000'
    private var decodeCounter: Int = 0
    private var decodeCounterMirror: Int = 0
    private var invokeCounter: Int = 0
    private var invokeCounterMirror: Int = 0

    /**
     * Runs once, on first access to the object, so the keys are in place before invoke can reach
     * decrypt or decodeString.
     */
    init {
        initKeyBytes()
        decodeCounter = 0
        decodeCounterMirror = 1
        invokeCounter = 0
        invokeCounterMirror = 1
        initKeyChars()
        val next = invokeCounterMirror + 91
        invokeCounter = next % 128
        // Worked trace: invokeCounterMirror is 1, so next is 92 and invokeCounter becomes 92; 92
        // is even, so the throw is not reached.
        if (next % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ItemSelectedListener {
        invokeCounter = (invokeCounterMirror + 21) % 128
        val listener = createListener()
        invokeCounter = (invokeCounterMirror + 83) % 128
        return listener
    }

    /**
     * Lookups run in argument order, so the first missing dependency is the one reported. A null
     * lookup throws NotImplementedError with the type's simple name, and a non-null value of
     * another type fails the cast with ClassCastException.
     */
    fun createListener(): ItemSelectedListener = ItemSelectedListener(
        (ServiceLocator[LayerBuilder::class]
            ?: throw NotImplementedError(LayerBuilder::class.simpleName + decrypt("", ExpandableListView.getPackedPositionForGroup(0).sign + 28).intern())) as LayerBuilder,
        (ServiceLocator[DocumentBackgroundColors::class]
            ?: throw NotImplementedError(DocumentBackgroundColors::class.simpleName + decrypt("", 27 - TextUtils.lastIndexOf("", '0', 0)).intern())) as DocumentBackgroundColors,
        (ServiceLocator[TransitionFinisher::class]
            ?: throw NotImplementedError(TransitionFinisher::class.simpleName + decrypt("", View.MeasureSpec.getMode(0) + 28).intern())) as TransitionFinisher,
        (ServiceLocator[DisplayRotationUpdater::class]
            ?: throw NotImplementedError(DisplayRotationUpdater::class.simpleName + decrypt("", SystemClock.uptimeMillis().sign + 27).intern())) as DisplayRotationUpdater
    )

    // TEA-style decryption of two chars per block; each half-round runs through a reflectively loaded helper
    private fun decrypt(encoded: String?, length: Int): String {
        val chars: CharArray
        if (encoded != null) {
            decodeCounterMirror = (decodeCounter + 19) % 128
            chars = encoded.toCharArray()
            decodeCounter = (decodeCounterMirror + 17) % 128
        } else {
            throw NullPointerException()
        }
        val cursor = DecodeCursor()
        val decoded = CharArray(chars.size)
        cursor.position = 0
        val block = CharArray(2)
        // A null input throws NullPointerException above. The input must hold an even number of
        // chars because each block reads two.
        while (cursor.position < chars.size) {
            block[0] = chars[cursor.position]
            block[1] = chars[cursor.position + 1]
            // sum starts at 58224 and drops by 40503 per round, so it is 17721 after the first
            // round and negative from the third round on.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val right = block[1]
                val left = block[0]
                // Only the low 16 bits of key2 xor KEY_MASK survive the toInt().toChar() chain, so
                // the mixed-in key word is a 16-bit value.
                val mixed = (left.code + sum) xor ((left.code shl 4) + (key2.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shifted = left.code ushr 5
                val roundKey = key3
                val charValue: Char = try {
                    // Both half-rounds share this cache id, so whichever runs first loads the
                    // helper and stores it for every later call.
                    var method = DynamicLoader.methodCache[622510083]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val loaded = DynamicLoader.loadClass(
                            44 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 517,
                            (TextUtils.indexOf("", '0') + 1).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        method = loaded.getMethod(
                            decodeString(zero.toShort(), zero.toInt(), zero.toShort()),
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java
                        )
                        DynamicLoader.methodCache[622510083] = method
                    }
                    (method as Method).invoke(null, right.code, mixed, shifted, roundKey.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the helper's own exceptions, so the cause is rethrown to
                    // surface the original failure. If there is no cause, the caught throwable
                    // itself is rethrown.
                    throw e.cause ?: e
                }
                // The first half-round replaces the right char. The second half uses that new
                // value with key0 and key1 to replace the left char, so the two halves must run in
                // this order.
                block[1] = charValue
                val first = block[0]
                val mixedBack = (charValue.code + sum) xor ((charValue.code shl 4) + (key0.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val shiftedBack = charValue.code ushr 5
                val roundKeyBack = key1
                val charValueBack: Char = try {
                    var method = DynamicLoader.methodCache[622510083]
                    if (method == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val loaded = DynamicLoader.loadClass(
                            44 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            517 - TextUtils.indexOf("", ""),
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        method = loaded.getMethod(
                            decodeString(zero.toShort(), zero.toInt(), zero.toShort()),
                            Int::class.java, Int::class.java, Int::class.java, Int::class.java
                        )
                        DynamicLoader.methodCache[622510083] = method
                    }
                    (method as Method).invoke(null, first.code, mixedBack, shiftedBack, roundKeyBack.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = charValueBack
                sum -= 40503
                round++
            }
            decoded[cursor.position] = block[0]
            decoded[cursor.position + 1] = block[1]
            // the loaded helper moves the cursor on to the next block
            try {
                // The loop relies on this helper to move position forward. The same cursor object
                // is passed for both parameters.
                var method = DynamicLoader.methodCache[1070087820]
                if (method == null) {
                    val loaded = DynamicLoader.loadClass(
                        Process.getGidForName("") + 29,
                        View.MeasureSpec.getMode(0) + 2852,
                        (ExpandableListView.getPackedPositionType(0L) + 25905).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    method = loaded.getMethod(
                        decodeString(zero.toShort(), zero.toInt(), (zero + 1).toShort()),
                        Any::class.java, Any::class.java
                    )
                    DynamicLoader.methodCache[1070087820] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            decodeCounterMirror = (decodeCounter + 39) % 128
        }
        // Only the first length decoded chars are returned, so length must not exceed the input
        // size.
        return String(decoded, 0, length)
    }

    /**
     * These act as round keys: key2 and key3 feed the first half-round, and key0 and key1 feed the
     * second.
     */
    private fun initKeyChars() {
        key1 = '\u2208'
        key0 = '\u6f0b'
        key2 = '\ucf95'
        key3 = '\ue46e'
    }

    // builds a short name from keyBytes, one char per byte with a zero high byte
    private fun decodeString(length: Short, start: Int, seed: Short): String {
        // With a length of 0, the loop returns on its first pass before reading keyBytes. That
        // gives a one-char name built from seed, and also from start when keyBytes is null.
        var index: Int = start * 3 + 4
        var value: Int = seed + 99
        val bytes = keyBytes
        // length*4 is the last write position, so the output holds length*4+1 bytes.
        val last: Int = length * 4
        val out = ByteArray(last + 1)
        var position = 0
        if (bytes == null) {
            value = index + value
            index++
        }
        while (true) {
            out[position] = value.toByte()
            if (position == last) {
                // Masking with 0xff maps each byte to a char with the same low 8 bits, so stored
                // values 0..255 come out unchanged.
                return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
            }
            // Each later char adds the next keyBytes byte to the running value, which wraps when
            // stored with toByte.
            position++
            value += bytes!![index]
            index++
        }
    }

    /**
     * Leaves keyBytes non-null, so decodeString skips its null-only adjustment of value and index.
     */
    private fun initKeyBytes() {
        keyBytes = ByteArray(0)
        keyIndex = 254
    }

}
