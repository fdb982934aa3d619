/*
 * Supplies a PermissionTarget built around the registered PermissionKiller instance, exposed as a
 * no-argument function. invoke hands off to findTarget, which asks InstanceRegistry for that
 * instance and wraps it in PermissionTargetImpl. When no instance is registered, findTarget throws
 * NotImplementedError with the class name plus text built by decodeString. decodeString and
 * decodeChunk find helper methods by reflection and cache them in ReflectCache.methodCache. They
 * also read keyBytes and seed, which the initializer sets through init0 and initSeed before any
 * decoding runs.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object RevokePermissionOnKillLambda : () -> Any {
    /**
     * Read only by decodeChunk. init0 sets it to an empty array, not null.
     */
    private var keyBytes: ByteArray? = null

    private var keySeed = 0

    /**
     * Passed as the second argument to the reflected per-character transform in decodeString.
     */
    private var seed = 0

    private var decodeGuard = 0

    private var decodeGuardNext = 0

    private var invokeGuard = 0

    private var invokeGuardStep = 0

    init {
        init0()
        decodeGuard = 0
        decodeGuardNext = 1
        invokeGuard = 0
        invokeGuardStep = 1
        initSeed()
        // invokeGuardStep was just set to 1, so step is 110, which is even; the throw is skipped
        // and invokeGuard becomes 110 % 128 = 110.
        val step = invokeGuardStep + 109
        invokeGuard = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): Any {
        // invokeGuardStep is only ever set to 1 here, so step is 104, which is even; the branch is
        // skipped and findTarget's result is returned.
        val step = invokeGuardStep + 103
        invokeGuard = step % 128
        if (step % 2 != 0) {
            findTarget()
            throw NullPointerException()
        }
        return findTarget()
    }

    // Decodes an obfuscated string into out[0]; characters are advanced and transformed through reflected helpers.
    private fun decodeString(shift: Int, reverse: Boolean, source: String, offset: Int, length: Int, out: Array<Any?>) {
        val chars: CharArray = source.toCharArray()
        val decodeState = DecodeState()
        var decoded = CharArray(length)
        decodeState.index = 0
        while (decodeState.index < length) {
            // Every guard update is reduced modulo 128, so these counters stay between 0 and 127.
            decodeGuard = (decodeGuardNext + 69) % 128
            decodeState.current = chars[decodeState.index]
            // Each source character is first raised by offset, then replaced by the reflected
            // transform.
            decoded[decodeState.index] = (offset + decodeState.current.code).toChar()
            val index = decodeState.index
            val current = decoded[index]
            val charValue: Char
            try {
                // On a cache miss the class comes from ReflectCache.loadClass and the method name
                // from decodeChunk; storing the result lets later characters and calls skip the
                // lookup.
                var method = ReflectCache.methodCache[-636811389]
                if (method == null) {
                    val target = ReflectCache.loadClass(
                        27 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2578,
                        View.resolveSizeAndState(0, 0, 0).toChar()
                    ) as Class<*>
                    val lengthCode: Byte = 0
                    val startCode = (lengthCode + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(lengthCode, startCode, (-startCode).toByte(), name)
                    method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectCache.methodCache[-636811389] = method
                }
                charValue = (method as Method).invoke(null, current.code, seed) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps a thrown exception in InvocationTargetException, so
                // rethrowing its cause surfaces the helper's own exception.
                throw e.cause ?: e
            }
            decoded[index] = charValue
            // Advances decodeState.index
            try {
                var method = ReflectCache.methodCache[698798718]
                if (method == null) {
                    val target = ReflectCache.loadClass(
                        View.MeasureSpec.getSize(0) + 44,
                        1271 - (ViewConfiguration.getTapTimeout() shr 16),
                        TextUtils.indexOf("", "", 0).toChar()
                    ) as Class<*>
                    val lengthCode: Byte = 0
                    val startCode: Byte = lengthCode
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(lengthCode, startCode, (startCode - 1).toByte(), name)
                    method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectCache.methodCache[698798718] = method
                }
                (method as Method).invoke(null, decodeState, decodeState)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by shift: with length 5 and shift 2, "abcde" becomes "cdeab". shift must
        // not exceed length, or System.arraycopy throws IndexOutOfBoundsException.
        if (shift > 0) {
            decodeGuardNext = (decodeGuard + 67) % 128
            decodeState.shift = shift
            val rotated = CharArray(length)
            System.arraycopy(decoded, 0, rotated, 0, length)
            System.arraycopy(rotated, 0, decoded, length - decodeState.shift, decodeState.shift)
            System.arraycopy(rotated, decodeState.shift, decoded, 0, length - decodeState.shift)
            decodeGuardNext = (decodeGuard + 85) % 128
        }
        // Builds the reversed text in a new array, because overwriting decoded in place would lose
        // characters still to be read; it is swapped in once the loop ends.
        if (reverse) {
            val reversed = CharArray(length)
            decodeState.index = 0
            while (decodeState.index < length) {
                reversed[decodeState.index] = decoded[length - decodeState.index - 1]
                // Advances decodeState.index
                try {
                    var method = ReflectCache.methodCache[698798718]
                    if (method == null) {
                        val target = ReflectCache.loadClass(
                            44 - View.combineMeasuredStates(0, 0),
                            1270 - KeyEvent.getModifierMetaStateMask().toByte(),
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar()
                        ) as Class<*>
                        val lengthCode: Byte = 0
                        val startCode: Byte = lengthCode
                        val name = arrayOfNulls<Any>(1)
                        decodeChunk(lengthCode, startCode, (startCode - 1).toByte(), name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectCache.methodCache[698798718] = method
                    }
                    (method as Method).invoke(null, decodeState, decodeState)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            decodeGuard = (decodeGuardNext + 41) % 128
            decoded = reversed
        }
        // The result goes back through the caller's one-slot array rather than a return value.
        out[0] = String(decoded)
    }

    private fun initSeed() {
        seed = -1870008763
    }

    // Builds a reflected method name from keyBytes into out[0].
    private fun decodeChunk(lengthCode: Byte, startCode: Byte, keyOffset: Byte, out: Array<Any?>) {
        // Both callers pass lengthCode 0, so scaled and last are 0 and result holds one byte. The
        // loop stores value, sees index == last on the first pass and returns, so keyBytes is not
        // indexed.
        val scaled = lengthCode * 3
        var position = keyOffset + 4
        var value = 108 - startCode
        val bytes = keyBytes
        val result = ByteArray(1 - scaled)
        val last = 0 - scaled
        var index: Int
        // With keyBytes null, value is raised by -last, which is 0 when lengthCode is 0.
        if (bytes == null) {
            index = 0
            value += -last
        } else {
            index = 0
        }
        while (true) {
            position++
            result[index] = value.toByte()
            if (index == last) {
                // ISO-8859-1 turns each byte into exactly one character.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            index++
            value += -bytes!![position]
        }
    }

    fun findTarget(): PermissionTarget {
        // Reuses an already registered PermissionKiller rather than creating one.
        val singletonInstance = InstanceRegistry.findInstance(PermissionKiller::class)
        if (singletonInstance != null) {
            val killer = singletonInstance as PermissionKiller?
            if (killer != null) {
                return PermissionTargetImpl(killer)
            }
        }
        // The error message starts with the class's simple name, which can be null for anonymous
        // classes.
        val simpleName = PermissionKiller::class.simpleName
        val out = arrayOfNulls<Any>(1)
        decodeString(
            7 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            false,
            "",
            View.resolveSizeAndState(0, 0, 0) + 158,
            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 28,
            out
        )
        // The decoded suffix is interned before being appended to the message.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    private fun init0() {
        // An empty array rather than null, so decodeChunk takes its non-null branch.
        keyBytes = byteArrayOf()
        keySeed = 201
    }
}
