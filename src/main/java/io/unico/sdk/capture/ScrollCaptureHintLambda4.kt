/*
 * Supplies a ScrollCaptureDelegate on demand: invoking the shared lambda looks up
 * CaptureDependencies in ServiceLocator and casts the found object to ScrollCaptureDelegate. A
 * null lookup ends in NotImplementedError built from the missing type's name plus text produced by
 * decrypt. decrypt transforms chars in pairs over 16 rounds, calling a round-step method and a
 * cursor-advance method that DynamicClasses loads and methodCache keeps, with names built by
 * decodeName from cipherData. The companion's init prepares cipher data and round chars before
 * creating INSTANCE. invoke, resolveDelegate and decrypt each rewrite shared counters modulo 128.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

/**
 * Zero-argument function object; callers use the single INSTANCE built in the companion's init.
 */
internal class ScrollCaptureHintLambda4 : Lambda<Any?>(0), Function0<Any?> {

    /**
     * stateZ is assigned only in init, so entry is 0 + 83 = 83, odd, and the delegate is returned
     * from the second call.
     */
    override fun invoke(): Any? {
        val zero = 2 % 2
        val entry = stateZ + 83
        stateIndex = entry % 128
        if (entry % 2 == 0) {
            resolveDelegate()
            throw NullPointerException()
        }
        return resolveDelegate()
    }

    /**
     * Never returns null: an absent CaptureDependencies ends in NotImplementedError, and an object
     * that is not a ScrollCaptureDelegate ends in ClassCastException.
     */
    fun resolveDelegate(): ScrollCaptureDelegate {
        val zero = 2 % 2
        val entry = stateZ + 77
        stateIndex = entry % 128
        val dependencies: Any?
        if (entry % 2 == 0) {
            dependencies = ServiceLocator.find(CaptureDependencies::class)
            val trap = 73 / 0
        } else {
            dependencies = ServiceLocator.find(CaptureDependencies::class)
        }
        if (dependencies != null) {
            if (dependencies != null) {
                // The found object must be both a CaptureDependencies and a ScrollCaptureDelegate,
                // otherwise ClassCastException reaches the caller.
                val container = dependencies as CaptureDependencies
                val base = stateZ
                val check = base + 109
                stateIndex = check % 128
                val checkParity = check % 2
                val delegate = container as ScrollCaptureDelegate
                val exit = base + 45
                stateIndex = exit % 128
                val exitParity = exit % 2
                return delegate
            }
            // Color.green(0) is 0, so length here is 104.
            val length = 104 - Color.green(0)
            val result = arrayOfNulls<Any>(1)
            decrypt("", length, result)
            val message = (result[0] as String).intern()
            throw NullPointerException(message)
        }
        // Reached only when the locator found nothing; simpleName is null for anonymous classes.
        val simpleName = CaptureDependencies::class.simpleName
        // Edge slop shifted right by 16 is 0 for any slop below 65536, giving length 28.
        val length = (ViewConfiguration.getEdgeSlop() shr 16) + 28
        val result = arrayOfNulls<Any>(1)
        decrypt("", length, result)
        val message = simpleName + (result[0] as String).intern()
        throw NotImplementedError(message)
    }

    companion object {
        /**
         * Byte source for decodeName; initCipher sets it to an empty array.
         */
        private var cipherData: ByteArray? = null

        private var cipherSeed: Int = 0

        /**
         * Round key and mask chars used by decrypt; all are zero until initChars runs.
         */
        private var firstKey: Char = '\u0000'

        private var firstMask: Char = '\u0000'

        private var secondMask: Char = '\u0000'

        private var secondKey: Char = '\u0000'

        /**
         * decryptFlow is assigned only in init, so it stays 0; decryptBranch is rewritten by each
         * decrypt step.
         */
        private var decryptFlow: Int = 0

        private var decryptBranch: Int = 0

        /**
         * Counters for invoke and resolveDelegate; only stateIndex is rewritten after init.
         */
        private var stateZ: Int = 0

        private var stateIndex: Int = 0

        @JvmField
        val INSTANCE: ScrollCaptureHintLambda4

        /**
         * Order matters: cipher data and round chars exist before INSTANCE does, and the closing
         * check computes 0 + 107 = 107, odd, so no throw occurs.
         */
        init {
            initCipher()
            decryptFlow = 0
            decryptBranch = 1
            stateZ = 0
            stateIndex = 1
            initChars()
            INSTANCE = ScrollCaptureHintLambda4()
            val check = stateZ + 107
            stateIndex = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string in 16 reflectively resolved rounds per character pair.
        private fun decrypt(s: String?, length: Int, result: Array<Any?>) {
            try {
                val zero = 2 % 2
                // Input must be non-null and of even length, because each pass reads two adjacent
                // chars.
                val source = s!!.toCharArray()
                val cursor = CipherCursor()
                val output = CharArray(source.size)
                cursor.position = 0
                val pair = CharArray(2)
                while (cursor.position < source.size) {
                    // With decryptFlow fixed at 0, branch is 33, odd, so the else arm loads both
                    // chars of the pair.
                    val branch = decryptFlow + 33
                    decryptBranch = branch % 128
                    if (branch % 2 == 0) {
                        pair[0] = source[cursor.position]
                        pair[0] = source[cursor.position - 1]
                    } else {
                        pair[0] = source[cursor.position]
                        pair[1] = source[cursor.position + 1]
                    }
                    val step = decryptFlow + 123
                    decryptBranch = step % 128
                    val stepParity = step % 2
                    // The round sum starts at 58224 and loses 40503 per round, ending at -549321
                    // in round 16.
                    var sum = 58224
                    var round = 0
                    while (round < 16) {
                        val roundStep = decryptFlow + 39
                        decryptBranch = roundStep % 128
                        val roundParity = roundStep % 2
                        val right = pair[1]
                        val left = pair[0]
                        // Combines the left char with the round sum and with the left shifted by 4
                        // plus the low 16 bits of firstMask XOR a fixed 64-bit constant.
                        val mixed = (left.code + sum) xor ((left.code shl 4) +
                                (firstMask.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                        val shifted = left.code ushr 5
                        val key = firstKey
                        val newRight = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = key.code
                            args[2] = shifted
                            args[1] = mixed
                            args[0] = right.code
                            // The round-step method is looked up once per process under a fixed
                            // cache key; later rounds and pairs reuse it.
                            var method = DynamicClasses.methodCache.get(622510083)
                            if (method == null) {
                                val classOffset = View.resolveSize(0, 0) + 44
                                val classLength = (ViewConfiguration.getEdgeSlop() shr 16) + 517
                                val uptimeMillis = SystemClock.uptimeMillis()
                                val owner = DynamicClasses.loadClass(classOffset, classLength,
                                        (1 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1))
                                                .toChar()) as Class<*>
                                val first: Byte = 0
                                val second: Byte = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toShort(), second.toShort(), (second - 1).toByte(), name)
                                // The owner needs a public static four-int method; it is invoked
                                // with a null receiver and its result is cast to Char.
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType)
                                DynamicClasses.methodCache.put(622510083, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Unwraps InvocationTargetException so the step method's own exception
                            // is rethrown.
                            throw e.cause ?: e
                        }
                        // The right half is replaced first, and the left-half step below mixes
                        // this new right value.
                        pair[1] = newRight
                        val nextLeft = pair[0]
                        val mixedRight = (newRight.code + sum) xor ((newRight.code shl 4) +
                                (secondMask.code.toLong() xor 0xfcc25b32ffb13905uL.toLong()).toInt().toChar().code)
                        val shiftedRight = newRight.code ushr 5
                        val rightKey = secondKey
                        val newLeft = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = rightKey.code
                            args[2] = shiftedRight
                            args[1] = mixedRight
                            args[0] = nextLeft.code
                            // Shares the first half's cache key, so this loadClass branch runs
                            // only if that entry is absent.
                            var method = DynamicClasses.methodCache.get(622510083)
                            if (method == null) {
                                val owner = DynamicClasses.loadClass(
                                        44 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                        517 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                        (48 - AndroidCharacter.getMirror('0').code).toChar()) as Class<*>
                                val first: Byte = 0
                                val second: Byte = (first + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toShort(), second.toShort(), (second - 1).toByte(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType)
                                DynamicClasses.methodCache.put(622510083, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        pair[0] = newLeft
                        sum -= 40503
                        round++
                    }
                    // The pair's results go back into the same two output positions.
                    output[cursor.position] = pair[0]
                    output[cursor.position + 1] = pair[1]
                    // Only this reflective call, given the cursor as both arguments, moves
                    // cursor.position, so it is what lets the outer loop terminate.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = DynamicClasses.methodCache.get(1070087820)
                        if (method == null) {
                            val owner = DynamicClasses.loadClass(28 - Color.red(0),
                                    View.combineMeasuredStates(0, 0) + 2852,
                                    (Color.rgb(0, 0, 0) + 16803121).toChar()) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toShort(), second.toShort(), second, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            DynamicClasses.methodCache.put(1070087820, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Truncates to length chars; a length past output's size throws
                // IndexOutOfBoundsException.
                result[0] = String(output, 0, length)
            } catch (undeclared: Throwable) {
                throw undeclared
            }
        }

        /**
         * Must run before decrypt, since every round reads these four chars.
         */
        internal fun initChars() {
            secondKey = '\ueeed'
            secondMask = '\ub970'
            firstMask = '\u3f01'
            firstKey = '\uf61a'
        }

        // Builds a reflective method name from the cipher data.
        private fun decodeName(offset: Short, shift: Short, count: Byte, result: Array<Any?>) {
            var index = 3 - offset * 4
            val data = cipherData
            val size = count * 2 + 1
            var value = 100 - shift
            val bytes = ByteArray(size)
            var position: Int
            // Taken only for a null cipherData, which initCipher rules out.
            if (data == null) {
                value += -size
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                index++
                if (next == size) {
                    // ISO-8859-1 turns each byte into exactly one char.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -data!![index]
                position = next
            }
        }

        /**
         * Leaves cipherData non-null but empty; cipherSeed is set alongside it.
         */
        internal fun initCipher() {
            cipherData = byteArrayOf()
            cipherSeed = 161
        }
    }
}
