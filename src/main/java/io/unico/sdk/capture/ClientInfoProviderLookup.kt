/*
 * Supplies a ClientInfoProvider when invoked as a function, which is how the lazy property in
 * CapturePayloadBuilder uses it. invoke delegates to lookup, which returns whatever
 * ECDSA384.resolve gives for ClientInfoProvider. When that result is null, lookup throws
 * NotImplementedError with the interface's simple name followed by a suffix decoded at runtime.
 * The block decoder and its key fields are this object's own copies, filled by its init. The
 * counters are object-wide state that each call rewrites.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.NotImplementedError

internal object ClientInfoProviderLookup : () -> ClientInfoProvider {

    private var key: ByteArray? = null
    private var seed = 0
    private var intTable: IntArray? = null
    private var cursor: Int = 0
    private var cursorNext: Int = 0
    private var phase: Int = 0
    private var phaseNext: Int = 0

    /**
     * initKey and initTable run when the object is created, before anything can call decodeString,
     * which dereferences intTable with !!.
     */
    init {
        initKey()
        cursor = 0
        cursorNext = 1
        phase = 0
        phaseNext = 1
        initTable()
        val step = phaseNext + 97
        phase = step % 128
        if (step % 2 != 0) {
            18 / 0
        }
    }

    /**
     * Called by the lazy in CapturePayloadBuilder on first access. The counter updates around the
     * call do not change the provider returned.
     */
    override fun invoke(): ClientInfoProvider {
        val before = phaseNext + 113
        phase = before % 128
        val value = lookup()
        val after = phaseNext + 91
        phase = after % 128
        return value
    }

    fun lookup(): ClientInfoProvider {
        // A non-null result is cast to ClientInfoProvider, so an object of any other type fails
        // with ClassCastException.
        val instance = ECDSA384.resolve(ClientInfoProvider::class)
        if (instance != null) {
            val step = phaseNext + 77
            var next = step % 128
            phase = next
            val client = instance as ClientInfoProvider
            next += 111
            phaseNext = next % 128
            return client
        }
        // The message is the simple name followed by the first length decoded chars. A null name
        // would appear as the text null.
        val className = ClientInfoProvider::class.simpleName
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val length = 28 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)
        val messageOut = arrayOfNulls<Any>(1)
        decodeString(intArrayOf(), length, messageOut)
        // NotImplementedError is an Error, not an Exception, so callers that catch only Exception
        // do not catch it.
        throw NotImplementedError(className + (messageOut[0] as String).intern())
    }

    /** Decodes a string stored as 32-bit blocks with a 16-round block cipher keyed by [intTable]. */
    private fun decodeString(values: IntArray, groupCount: Int, callerContext: Array<Any?>) {
        val state = BlockCipherState()
        val block = CharArray(4)
        // Same layout as in CapturePayloadBuilder: two ints per block and two chars per int, so
        // values.size must be even.
        val chars = CharArray(values.size * 2)
        // Every intTable entry goes through a reflected int-to-int method. Only the size of this
        // copy is used; the round keys come from the second pass below.
        var table = intTable
        if (table != null) {
            val length = table.size
            val copy = IntArray(length)
            for (i in 0 until length) {
                val value = table[i]
                val result: Int
                try {
                    var method = CipherClassLoader.methodCache[317792223]
                    if (method == null) {
                        val first = Color.alpha(0) + 52
                        val second = 2123 - Color.argb(0, 0, 0, 0)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val cls = CipherClassLoader.loadClass(
                            first,
                            second,
                            (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, -1, nameOut)
                        // decodeBytes(0, 0, -1) yields a single byte of value 115 without reading
                        // key, so the method name looked up is one byte long.
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        CipherClassLoader.methodCache[317792223] = method
                    }
                    result = (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                copy[i] = result
            }
            table = copy
        }
        val keyCount = table!!.size
        val keys = IntArray(keyCount)
        var original = intTable
        if (original != null) {
            val length = original.size
            val copy = IntArray(length)
            for (i in 0 until length) {
                val value = original[i]
                val result: Int
                try {
                    var method = CipherClassLoader.methodCache[317792223]
                    if (method == null) {
                        val cls = CipherClassLoader.loadClass(
                            TextUtils.getTrimmedLength("") + 52,
                            2123 - TextUtils.indexOf("", "", 0),
                            (ViewConfiguration.getWindowTouchSlop() shr 8).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(0, 0, -1, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        CipherClassLoader.methodCache[317792223] = method
                    }
                    result = (method as Method).invoke(null, value) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                copy[i] = result
            }
            original = copy
        }
        // Each block reads keys[0] to keys[17], so intTable needs at least 18 entries.
        System.arraycopy(original, 0, keys, 0, keyCount)
        state.index = 0
        // state.index changes only inside the reflected call at the end of the loop body, which
        // receives state.
        while (state.index < values.size) {
            block[0] = (values[state.index] shr 16).toChar()
            block[1] = values[state.index].toChar()
            block[2] = (values[state.index + 1] shr 16).toChar()
            block[3] = values[state.index + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // The keys are reversed before and after each block. The 16 rounds therefore use them
            // from the end, and the next block starts from the original order.
            BlockCipherState.reverseKeys(keys)
            val blockStep = cursorNext + 27
            cursor = blockStep % 128
            for (round in 0 until 16) {
                // Each round xors left with its key and passes the mixed value and state to the
                // reflected round function. It then moves right into left and the result into
                // right.
                state.left = state.left xor keys[round]
                val mixed = BlockCipherState.mix(state.left)
                val result: Int
                try {
                    var method = CipherClassLoader.methodCache[2090314269]
                    if (method == null) {
                        val cls = CipherClassLoader.loadClass(
                            46 - TextUtils.getTrimmedLength(""),
                            (ViewConfiguration.getTouchSlop() shr 8) + 1939,
                            (ExpandableListView.getPackedPositionType(0L) + 61820).toChar()
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        // With i = 0, b = 1 and b1 = -1, the name is one byte of value 118: i2
                        // starts at 1 * 3 + 115, and the loop returns before reading key.
                        decodeBytes(0, 1, -1, nameOut)
                        method = cls.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        CipherClassLoader.methodCache[2090314269] = method
                    }
                    result = (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                state.left = state.right
                state.right = result
            }
            // Undoes the swap made by the last round, then xors the halves with keys[16] and
            // keys[17].
            val swapped = state.left
            state.left = state.right
            state.right = swapped
            state.right = state.right xor keys[16]
            state.left = state.left xor keys[17]
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()
            BlockCipherState.reverseKeys(keys)
            chars[state.index * 2] = block[0]
            chars[state.index * 2 + 1] = block[1]
            chars[state.index * 2 + 2] = block[2]
            chars[state.index * 2 + 3] = block[3]
            try {
                var method = CipherClassLoader.methodCache[-354853043]
                if (method == null) {
                    method = (CipherClassLoader.loadClass(
                        61 - (ViewConfiguration.getTapTimeout() shr 16),
                        android.os.Process.getGidForName("") + 3290,
                        (TextUtils.indexOf("", '0') + 43520).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    CipherClassLoader.methodCache[-354853043] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // groupCount caps the returned length and must not exceed chars.size.
        val result = String(chars, 0, groupCount)
        val step = cursor + 59
        cursorNext = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        callerContext[0] = result
    }

    private fun initTable() {
        intTable = intArrayOf()
    }

    private fun initKey() {
        key = byteArrayOf()
        seed = 112
    }

    /** Builds a name from running differences over [key]. */
    private fun decodeBytes(i: Int, b: Byte, b1: Byte, os: Array<Any?>) {
        // The first byte is b * 3 + 115, and each following byte subtracts the next key byte.
        // Because i1 is incremented before it is read, the key is read starting at key[b1 + 5].
        // The result holds i * 3 + 1 bytes, so i = 0, which every call here passes, returns a
        // single byte and leaves key unread.
        var i1 = b1 + 4
        val bytes = key
        var i2 = b * 3 + 115
        val i3 = i * 3
        val bs1 = ByteArray(i3 + 1)
        var i4: Int
        if (bytes == null) {
            i2 = i1 + -i3
            i4 = 0
        } else {
            i4 = 0
        }
        while (true) {
            bs1[i4] = i2.toByte()
            i1++
            val next = i4 + 1
            if (i4 == i3) {
                os[0] = String(bs1, Charsets.ISO_8859_1)
                return
            }
            i2 += -bytes!![i1]
            i4 = next
        }
    }
}
