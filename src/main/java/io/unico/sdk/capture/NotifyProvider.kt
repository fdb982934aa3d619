/*
 * Builds a Notifier from two dependencies registered in ServiceLocator and fails with a
 * NotImplementedError whose text is decoded at run time when either is missing. The invoker calls
 * createNotify, which checks NotifierDependency and then NotifierSettings before joining them in
 * NotifierImpl. The message suffix comes from decrypt, which prepares a char buffer from a 64-bit
 * key and decodes it one char at a time through helpers found by reflection and cached in
 * ReflectionCache. The counters and key are object state set in init.
 */
package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object NotifyProvider : () -> Notifier {

    /**
     * Moves the stateD counter before and after one createNotify call and returns the notifier
     * unchanged. stateC stays 0, so stateD ends at 95 after each call.
     */
    override fun invoke(): Notifier {
        val base = 2 % 2
        val step = stateC + 113
        stateD = step % 128
        val parity = step % 2
        val notifier = createNotify()
        val nextStep = stateC + 95
        stateD = nextStep % 128
        val nextParity = nextStep % 2
        return notifier
    }

    /**
     * The dependencies are checked in order, so when both are missing the error names
     * NotifierDependency.
     */
    fun createNotify(): Notifier {
        val dependency = ServiceLocator.resolve(NotifierDependency::class)
        if (dependency == null) {
            val simpleName = NotifierDependency::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decrypt("", TextUtils.indexOf("", ""), out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        val fling = dependency as NotifierDependency
        // This resolve runs only after the first dependency is found, and each call builds a new
        // NotifierImpl.
        val settings = ServiceLocator.resolve(NotifierSettings::class)
        if (settings == null) {
            val simpleName = NotifierSettings::class.simpleName
            val out = arrayOfNulls<Any>(1)
            decrypt("", ExpandableListView.getPackedPositionType(0L), out)
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        return NotifierImpl(fling, settings as NotifierSettings)
    }

    // region decryption
    private fun decrypt(
        encoded: String,
        seed: Int,
        out: Array<Any?>
    ): Unit {
        // Decodes chars in place from index 4 onward. Each char is combined with one of the first
        // four chars of the prepared buffer and its offset past index 4, then passed to a helper.
        // The first four chars are left out of the result.
        val base = 2 % 2
        val step = stateB + 47
        stateA = step % 128
        val parity = step % 2
        val charArray = encoded.toCharArray()
        val state = DecryptionState()
        // The helper receives the key XORed with a 64-bit constant along with the input chars and
        // seed, and its returned array is the buffer worked on below.
        val chars = DecryptionState.prepare(key xor 0xc6df1a4dd63d7407uL.toLong(), charArray, seed)
        state.index = 4
        while (state.index < chars.size) {
            val loopStep = stateB + 5
            stateA = loopStep % 128
            val loopParity = loopStep % 2
            state.offset = state.index - 4
            val position = state.index
            // index % 4 picks one of the first four chars. At index 6 it uses chars[2], and offset
            // is 2.
            val mixed = (chars[state.index].code xor chars[state.index % 4].code).toLong()
            val offset = state.offset.toLong()
            val currentKey = key
            // each helper method is looked up reflectively once and cached under its id
            val decodedChar = try {
                // The class and method for this id are looked up once and then read back from the
                // cache on later chars.
                var method = ReflectionCache.methods.get(-1754741379)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        44 - View.getDefaultSize(0, 0),
                        719 - ExpandableListView.getPackedPositionChild(0L),
                        (android.os.Process.myPid() shr 22).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(zero.toInt(), minusOne.toInt(), (minusOne + 1).toByte().toShort(), name)
                    method = type.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    ReflectionCache.methods.put(-1754741379, method)
                }
                (method as Method).invoke(null, mixed, offset, currentKey) as Char
            } catch (e: Throwable) {
                // The helper's own exception is rethrown in place of the reflection wrapper.
                throw e.cause ?: e
            }
            chars[position] = decodedChar
            try {
                // This helper receives the state instance twice, and only it can move state.index,
                // since the loop body does not.
                var method = ReflectionCache.methods.get(1104599672)
                if (method == null) {
                    val first = ExpandableListView.getPackedPositionGroup(0L) + 28
                    val second = 2277 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val type = ReflectionCache.loadClass(
                        first,
                        second,
                        (1 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val minusOne = (zero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(zero.toInt(), minusOne.toInt(), (-minusOne).toByte().toShort(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(1104599672, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val endStep = stateA + 103
            stateB = endStep % 128
            val endParity = endStep % 2
        }
        // The result starts at index 4, so a buffer of n chars gives a string of n - 4.
        out[0] = String(chars, 4, chars.size - 4)
    }

    /**
     * With the zero lengths passed here, decodeBytes never indexes this array.
     */
    private var encryptedBytes: ByteArray? = byteArrayOf()

    private var xorMask = 0xFF

    private var stateA = 0

    private var stateB = 1

    private var stateC = 0

    private var stateD = 1

    private var key: Long = 0

    init {
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        initKey()
        val step = stateC + 29
        stateD = step % 128
        val parity = step % 2
    }

    private fun initKey() {
        // decrypt reads this key for both the prepare call and every per-char helper call.
        key = 9211741952377392611
    }

    private fun decodeBytes(
        length: Int,
        start: Int,
        base: Short,
        out: Array<Any?>
    ): Unit {
        // Builds a Latin-1 string of 1 - 3 × length bytes starting from base × 4 + 102, so length
        // must be 0 or negative. Every call here passes 0, which gives one byte and no reads. The
        // two sites pass base 0 and 1 and get different one-char names.
        val scaled = length * 3
        val source = encryptedBytes
        var value = base * 4 + 102
        var cursor = start + 4
        val bytes = ByteArray(size = 1 - scaled)
        val lastIndex = 0 - scaled
        var position: Int
        if (source == null) {
            position = 0
            value += lastIndex
        } else {
            position = 0
        }
        while (true) {
            cursor++
            bytes[position] = value.toByte()
            if (position == lastIndex) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // The cursor starts at start + 4 and is incremented before each read, so the first
            // byte read is at start + 5. Each byte stored after the first is the running sum,
            // truncated to a byte.
            val next = source!![cursor]
            position++
            value += next
        }
    }
    // endregion

}
