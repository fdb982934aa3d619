package io.unico.sdk.capture

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

/**
 * Supplies an InjectedDependency as a zero-argument function. invoke advances companion counters
 * and calls resolveView, which returns the instance registered in ServiceLocator or throws
 * NotImplementedError whose message ends in text produced by decryptString. decryptString treats
 * its input as two-character blocks and runs 16 rounds per block, each round computing both halves
 * through one reflected four-int helper and four round keys from initKeys. decodeName supplies
 * reflected method names from the table set by initNameTable. Each method advances the shared
 * counters modulo 128 and branches on their parity.
 */
internal class UnicoCheckLoaderloadSdkInjections17_4 internal constructor() : Lambda<InjectedDependency>(0), Function0<InjectedDependency> {
  /**
   * Resolves InjectedDependency; when stateCounterIndex + 61 is odd it performs the lookup and
   * then throws NullPointerException. Worked case straight after init and invoke
   * (stateCounterIndex 123): entry is 184, which is even; indexA becomes 56; counter is 181,
   * stateCounterIndex becomes 53, and because 181 is odd the instance is returned.
   */
  public fun resolveView(): InjectedDependency {
    val entry = stateCounterIndex + 61
    indexA = entry % 128
    if (entry % 2 != 0) {
        ServiceLocator.`get`(InjectedDependency::class)
        throw NullPointerException()
    }
    val `get` = ServiceLocator.`get`(InjectedDependency::class)
    if (`get` != null) {
        val counter = indexA + 125
        stateCounterIndex = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
        return `get` as InjectedDependency
    }
    // No registered instance: report the missing type
    val simpleName = InjectedDependency::class.simpleName
    // The length argument limits how many decoded characters are kept and is derived from a
    // platform timeout shifted right by 16 plus 28.
    val i = (ViewConfiguration.getJumpTapTimeout() shr 16) + 28
    val bArr = arrayOfNulls<Any>(1)
    decryptString("", i, bArr)
    val obj = simpleName + (bArr[0] as String).intern()
    throw NotImplementedError(obj)
  }

    /**
     * Sets indexA before resolving, and after resolving throws NullPointerException when
     * stateCounterIndex + 85 is odd. Worked numbers: with stateCounterIndex 53 after resolveView,
     * counter is 138, which is even, so the dependency is returned and indexA becomes 10.
     */
    public override operator fun invoke(): InjectedDependency {
    indexA = (stateCounterIndex + 63) % 128
    val dependency = resolveView()
    val counter = stateCounterIndex + 85
    indexA = counter % 128
    if (counter % 2 != 0) {
        throw NullPointerException()
    }
    return dependency
  }

  public companion object {
    private var nameBytes: ByteArray? = null
    private var nameSeed = 0
    /**
     * Four round keys filled by initKeys; pairs of them feed the left and right halves of each
     * round.
     */
    private var roundKey3 = '\u0000'
    private var roundKey0 = '\u0000'
    private var roundKey2 = '\u0000'
    private var roundKey1 = '\u0000'
    private var stateCounterA = 0
    private var stateCounterB = 0
    private var indexA = 0
    private var stateCounterIndex = 0

    @JvmField
    val INSTANCE: UnicoCheckLoaderloadSdkInjections17_4

    /**
     * After the counters and keys are set, the final step leaves stateCounterIndex at 123 (0 +
     * 123), the value invoke starts from.
     */
    init {
        initNameTable()
        stateCounterA = 0
        stateCounterB = 1
        indexA = 0
        stateCounterIndex = 1
        initKeys()
        INSTANCE = UnicoCheckLoaderloadSdkInjections17_4()
        val counter = indexA + 123
        stateCounterIndex = counter % 128
    }

    // Decodes an obfuscated string into result[0] using 16-round two-character blocks.
    private fun decryptString(s: String?, length: Int, result: Array<Any?>) {
        val input: CharArray?
        if (s != null) {
            // An odd counter throws after converting the string; a null s leaves input null, and
            // that null fails at the !! below.
            val counter = stateCounterB + 107
            stateCounterA = counter % 128
            if (counter % 2 != 0) {
                s.toCharArray()
                throw NullPointerException()
            }
            input = s.toCharArray()
        } else {
            input = null
        }
        val state = BlockDecodeState()
        val output = CharArray(input!!.size)
        state.index = 0
        val block = CharArray(2)
        // Each pass consumes the pair at state.index and state.index + 1, so a non-pair-aligned
        // input overruns the array; the index is advanced only through the reflected call after
        // each block.
        while (state.index < input.size) {
            val counter = stateCounterA + 99
            stateCounterB = counter % 128
            val parity = counter % 2
            // sum starts at 58224 for every block and falls by 40503 per round, ending 648048
            // lower after 16 rounds.
            var sum = 58224
            var round: Int
            if (parity == 0) {
                block[0] = input[state.index]
                block[0] = input[state.index - 1]
                round = 1
            } else {
                block[0] = input[state.index]
                block[1] = input[state.index + 1]
                round = 0
            }
            while (round < 16) {
                val roundCounter = stateCounterB + 77
                stateCounterA = roundCounter % 128
                val right = block[1]
                val left = block[0]
                // Left-half mix: (left + sum) xor ((left shl 4) + key), where the key is roundKey0
                // xored with a fixed long and truncated to a char.
                val mixedLeft = (left.code + sum) xor ((left.code shl 4) + (roundKey0.code.toLong() xor -0x33da4cd004ec6fbL).toInt().toChar().code)
                val shiftedLeft = left.code ushr 5
                val keyLeft = roundKey1
                // The reflected helper receives the right half, the mix, left ushr 5 and
                // roundKey1, and returns the new right half as a Char.
                val newRight = try {
                    var method = ReflectionRegistry.methodCache.get(622510083)
                    if (method == null) {
                        val first = 44 - View.resolveSize(0, 0)
                        val second = 517 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val type = ReflectionRegistry.loadClass(
                            first,
                            second,
                            ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1).toChar()
                        ) as Class<*>
                        val one: Byte = 1
                        val negated = (-one).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(one.toInt(), negated.toInt(), (negated + 1).toByte().toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionRegistry.methodCache.put(622510083, method)
                    }
                    (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, keyLeft.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[1] = newRight
                val current = block[0]
                // The second half-round uses the new right half with roundKey2 and roundKey3,
                // mirroring the first.
                val mixedRight = (newRight.code + sum) xor ((newRight.code shl 4) + (roundKey2.code.toLong() xor -0x33da4cd004ec6fbL).toInt().toChar().code)
                val shiftedRight = newRight.code ushr 5
                val keyRight = roundKey3
                val newLeft = try {
                    var method = ReflectionRegistry.methodCache.get(622510083)
                    if (method == null) {
                        val type = ReflectionRegistry.loadClass(
                            44 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 517,
                            KeyEvent.keyCodeFromString("").toChar()
                        ) as Class<*>
                        val one: Byte = 1
                        val negated = (-one).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(one.toInt(), negated.toInt(), (negated + 1).toByte().toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionRegistry.methodCache.put(622510083, method)
                    }
                    (method as Method).invoke(null, current.code, mixedRight, shiftedRight, keyRight.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                sum -= 40503
                round++
            }
            // The finished pair is written back to the same positions it was read from.
            output[state.index] = block[0]
            output[state.index + 1] = block[1]
            // This reflected call receives state twice and is the only place in the loop where
            // state.index can change.
            try {
                var method = ReflectionRegistry.methodCache.get(1070087820)
                if (method == null) {
                    val type = ReflectionRegistry.loadClass(
                        ExpandableListView.getPackedPositionType(0L) + 28,
                        TextUtils.lastIndexOf("", '0', 0) + 2853,
                        (25905 - (ViewConfiguration.getScrollBarSize() shr 8)).toChar()
                    ) as Class<*>
                    val zero: Byte = 0
                    val negated = (zero - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), negated.toInt(), (negated + 1).toByte().toShort(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionRegistry.methodCache.put(1070087820, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length characters are kept; a length larger than the output makes the
        // String constructor throw.
        val decoded = String(output, 0, length)
        val tail = stateCounterB + 47
        stateCounterA = tail % 128
        // An odd tail counter throws after decoding is complete, so result[0] stays unset.
        if (tail % 2 != 0) {
            throw NullPointerException()
        }
        result[0] = decoded
    }

    @JvmStatic
    fun initKeys() {
        roundKey3 = '\u35ee'
        roundKey2 = '\ucdd5'
        roundKey0 = '\u7713'
        roundKey1 = '\ua86c'
    }

    // Builds a reflective member name from the name table into result[0].
    private fun decodeName(seed: Int, start: Int, shift: Short, result: Array<Any?>) {
        // The first byte is 100 minus seed; out holds 1 - 4 * shift bytes, and every caller here
        // passes shift 0, so one byte is written.
        var value = 100 - seed
        var cursor = start + 4
        val table = nameBytes
        val scaled = shift * 4
        val out = ByteArray(1 - scaled)
        val last = 0 - scaled
        var written: Int
        // Without a table, the starting value is replaced by cursor minus last.
        if (table == null) {
            written = 0
            value = cursor + -last
        } else {
            written = 0
        }
        while (true) {
            out[written] = value.toByte()
            if (written == last) {
                result[0] = String(out, Charsets.ISO_8859_1)
                return
            }
            // Each further byte subtracts the next table byte from the running value, reading from
            // start + 5 onward.
            cursor++
            written++
            value += -table!![cursor]
        }
    }

    @JvmStatic
    fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 92
    }
  }
}
