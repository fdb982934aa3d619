/*
 * Builds a MenuHandler from a dependency registered in ServiceLocator and, when none is
 * registered, fails with a NotImplementedError whose text is decoded at run time. The invoker
 * calls createMenu, which either wraps the resolved MenuHandlerDependency in MenuHandlerImpl or
 * raises the error. The message suffix comes from decrypt, which runs a 16-round pairwise char
 * transform through helper methods found by reflection and cached in ReflectionCache. Method names
 * for those lookups come from decodeBytes. The counters stateA to stateD and the four key chars
 * are shared object state that init sets before any call.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object MenuProvider : () -> MenuHandler {

    /**
     * Steps the stateC/stateD counters around a single createMenu call and returns its result
     * unchanged; any NotImplementedError from createMenu passes straight out.
     */
    override fun invoke(): MenuHandler {
        val base = 2 % 2
        val step = stateD + 31
        stateC = step % 128
        val parity = step % 2
        val menu = createMenu()
        val nextStep = stateC + 9
        stateD = nextStep % 128
        // stateD starts at 1 and only takes odd values here. For example, 1 + 31 = 32 gives stateC
        // 32, and 32 + 9 = 41 is odd. An odd stateD makes step even and nextStep odd, so with the
        // shown code this throw is not reached.
        if (nextStep % 2 == 0) {
            throw NullPointerException()
        }
        return menu
    }

    /**
     * ServiceLocator is queried each time, so every call returns a new MenuHandlerImpl around
     * whatever dependency is registered at that moment.
     */
    fun createMenu(): MenuHandler {
        val dependency = ServiceLocator.resolve(MenuHandlerDependency::class)
        if (dependency == null) {
            val simpleName = MenuHandlerDependency::class.simpleName
            val seed = 28 - (KeyEvent.getMaxKeyCode() shr 16)
            val out = arrayOfNulls<Any>(1)
            decrypt("", seed, out)
            // The message is the dependency's simple class name followed by the decoded suffix,
            // interned before it is joined.
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        return MenuHandlerImpl(dependency as MenuHandlerDependency)
    }

    // region decryption
    private fun decrypt(
        encoded: String,
        length: Int,
        out: Array<Any?>
    ): Unit {
        // Works on the input two chars at a time. Each pair gets 16 rounds in which one half is
        // recomputed from the other half, a running sum and a key char, and the result is written
        // back in place.
        val base = 2 % 2
        val charArray = encoded.toCharArray()
        val state = CharPairState()
        val result = CharArray(charArray.size)
        state.position = 0
        val pair = CharArray(2)
        // Each pass reads position and position + 1, so the input needs an even length. Only the
        // helper invoked at the end of the pass receives the state, because nothing in this method
        // changes state.position.
        while (state.position < charArray.size) {
            val step = stateB + 75
            stateA = step % 128
            val parity = step % 2
            pair[0] = charArray[state.position]
            pair[1] = charArray[state.position + 1]
            // The sum starts at 58224 for every pair and drops by 40503 after each round, ending
            // at 58224 - 16 × 40503 = -589824 after round 16.
            var sum = 58224
            var round = 0
            // 16 rounds over each pair of chars, the round steps run through reflectively loaded helpers
            while (round < 16) {
                val second = pair[1]
                val first = pair[0]
                // The right-hand key term is a key char XORed with a 64-bit constant and cut down
                // to a Char. keyD feeds this first half-round and keyA feeds the second.
                val mixedFirst = (first.code + sum) xor
                    ((first.code shl 4) + (keyD.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                val shiftedFirst = first.code ushr 5
                val firstRoundKey = keyC
                val newSecond = try {
                    // Both half-rounds use cache id 622510083, so whichever lookup runs first
                    // fills the cache for both. The branch below that loads the class and resolves
                    // the four-int method runs at most once per process unless the cache is
                    // cleared.
                    var method = ReflectionCache.methods.get(622510083)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            (android.os.Process.myPid() shr 22) + 44,
                            517 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            KeyEvent.getDeadChar(0, 0).toChar()
                        ) as Class<*>
                        val minusOne: Byte = -1
                        val zero = (minusOne + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(minusOne, zero, zero.toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(622510083, method)
                    }
                    (method as Method).invoke(null, second.code, mixedFirst, shiftedFirst, firstRoundKey.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException, so the
                    // cause is rethrown to let callers see the helper's own exception.
                    throw e.cause ?: e
                }
                pair[1] = newSecond
                val firstAgain = pair[0]
                val mixedSecond = (newSecond.code + sum) xor
                    ((newSecond.code shl 4) + (keyA.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                val shiftedSecond = newSecond.code ushr 5
                val secondRoundKey = keyB
                val newFirst = try {
                    var method = ReflectionCache.methods.get(622510083)
                    if (method == null) {
                        val first = 44 - Color.alpha(0)
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val type = ReflectionCache.loadClass(
                            first,
                            518 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toChar()
                        ) as Class<*>
                        val minusOne: Byte = -1
                        val zero = (minusOne + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(minusOne, zero, zero.toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(622510083, method)
                    }
                    (method as Method).invoke(null, firstAgain.code, mixedSecond, shiftedSecond, secondRoundKey.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = newFirst
                sum -= 40503
                round++
                val roundStep = stateA + 85
                stateB = roundStep % 128
                val roundParity = roundStep % 2
            }
            // The transformed pair goes to the same offsets it came from, so the output keeps the
            // input's layout.
            result[state.position] = pair[0]
            result[state.position + 1] = pair[1]
            try {
                // This helper takes two Object arguments, and both are the same state instance.
                var method = ReflectionCache.methods.get(1070087820)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        ImageFormat.getBitsPerPixel(0) + 29,
                        TextUtils.getCapsMode("", 0, 0) + 2852,
                        ((ViewConfiguration.getWindowTouchSlop() shr 8) + 25905).toChar()
                    ) as Class<*>
                    val minusOne: Byte = -1
                    val one = (-minusOne).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(minusOne, one, (one - 1).toByte().toShort(), name)
                    method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(1070087820, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars of the result are kept.
        out[0] = String(
            result,
            0,
            length
        )
    }

    /**
     * decodeBytes reads this array when it needs more than one output byte; with the zero lengths
     * passed in this file it is never indexed.
     */
    private var encryptedBytes: ByteArray? = byteArrayOf()

    private var xorMask = 0xD8

    private var stateA = 0

    private var stateB = 1

    private var stateC = 0

    private var stateD = 1

    /**
     * All four key chars are zero until initKeys runs during object initialisation.
     */
    private var keyA: Char = '\u0000'

    private var keyB: Char = '\u0000'

    private var keyC: Char = '\u0000'

    private var keyD: Char = '\u0000'

    /**
     * The counters are reset and the keys loaded before the first use of the object, because
     * decrypt reads keyA to keyD.
     */
    init {
        stateA = 0
        stateB = 1
        stateC = 0
        stateD = 1
        initKeys()
        val step = stateD + 5
        stateC = step % 128
        val parity = step % 2
    }

    private fun initKeys() {
        keyB = '\u4371'
        keyA = '\u3787'
        keyD = '\u4bd0'
        keyC = '\u116b'
    }

    private fun decodeBytes(
        start: Byte,
        base: Byte,
        length: Short,
        out: Array<Any?>
    ): Unit {
        // Builds a Latin-1 string of length × 2 + 1 bytes. The first byte is base + 99, and each
        // later byte adds the next entry of encryptedBytes, starting at index start + 5. With
        // length 0, as at every call site here, it writes only the first byte and returns. The
        // sites pass base 0 or 1, so they get different one-char names.
        var cursor = start + 4
        var value = base + 99
        val lastIndex = length * 2
        val source = encryptedBytes
        val bytes = ByteArray(size = lastIndex + 1)
        var position: Int
        if (source == null) {
            value = lastIndex + value
            position = 0
        } else {
            position = 0
        }
        while (true) {
            bytes[position] = value.toByte()
            cursor++
            val next = position + 1
            if (position == lastIndex) {
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            // Each output byte is the running sum of the preceding source bytes, truncated to a
            // byte when stored.
            value += source!![cursor]
            position = next
        }
    }
    // endregion

}
