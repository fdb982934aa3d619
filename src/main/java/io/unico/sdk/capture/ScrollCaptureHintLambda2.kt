/*
 * Supplies a ScrollCaptureService on demand: invoking the shared lambda looks up
 * CaptureDependencies in ServiceLocator and casts the found object to ScrollCaptureService. When
 * the lookup returns null, it throws NotImplementedError naming the missing type. Error text comes
 * from decrypt, a 16-round pairwise char transform whose round step and cursor advance are static
 * methods loaded through DynamicClasses and cached in its methodCache, with decodeName building
 * those method names from cipherData. The companion's init must run initCipher and initChars
 * before decrypt is used. invoke, resolveService and decrypt each rewrite shared counters modulo
 * 128 as they run.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

/**
 * Zero-argument function object; callers use the single INSTANCE built in the companion's init.
 */
internal class ScrollCaptureHintLambda2 : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Returns resolveService's result unchanged; the counter steps around the call only rewrite
     * stateMax from stateIndex.
     */
    override fun invoke(): Any? {
        val zero = 2 % 2
        val entry = stateIndex + 65
        stateMax = entry % 128
        val entryParity = entry % 2
        val service = resolveService()
        val exit = stateIndex + 103
        stateMax = exit % 128
        val exitParity = exit % 2
        return service
    }

    /**
     * Never returns null: a missing CaptureDependencies registration ends in NotImplementedError,
     * and a registered object that is not a ScrollCaptureService ends in ClassCastException at the
     * cast.
     */
    fun resolveService(): ScrollCaptureService {
        val zero = 2 % 2
        val entry = stateIndex + 23
        stateMax = entry % 128
        val dependencies: Any?
        if (entry % 2 == 0) {
            dependencies = ServiceLocator.find(CaptureDependencies::class)
            val trap = 31 / 0
        } else {
            dependencies = ServiceLocator.find(CaptureDependencies::class)
        }
        if (dependencies != null) {
            var step = stateMax
            val check = step + 33
            stateIndex = check % 128
            val checkParity = check % 2
            if (dependencies != null) {
                // The found object must be both a CaptureDependencies and a ScrollCaptureService,
                // otherwise ClassCastException propagates to the caller.
                val container = dependencies as CaptureDependencies
                step += 19
                val next = step % 128
                stateIndex = next
                val stepParity = step % 2
                val service = container as ScrollCaptureService
                val exit = next + 35
                stateMax = exit % 128
                val exitParity = exit % 2
                return service
            }
            val length = 104 - (ViewConfiguration.getLongPressTimeout() shr 16)
            val result = arrayOfNulls<Any>(1)
            decrypt("", length, result)
            val message = (result[0] as String).intern()
            throw NullPointerException(message)
        }
        // Reached only when the locator found nothing; simpleName is null for anonymous classes,
        // so the message can then start with the text null.
        val simpleName = CaptureDependencies::class.simpleName
        val uptimeMillis = SystemClock.uptimeMillis()
        // Sign of the uptime plus 27; uptime since boot is positive on a running device, so length
        // is normally 28.
        val length = (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 27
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
         * Key and mask chars read by every decrypt round; they stay zero until initChars assigns
         * them.
         */
        private var firstKey: Char = '\u0000'

        private var secondMask: Char = '\u0000'

        private var firstMask: Char = '\u0000'

        private var secondKey: Char = '\u0000'

        /**
         * Counters that decrypt rewrites modulo 128 on entry and after each pair.
         */
        private var decryptFlow: Int = 0

        private var decryptBranch: Int = 0

        /**
         * Counters shared by invoke and resolveService, each update storing a sum modulo 128.
         */
        private var stateIndex: Int = 0

        private var stateMax: Int = 0

        /**
         * Exposed as a plain static field so Java callers read the singleton without an accessor.
         */
        @JvmField
        val INSTANCE: ScrollCaptureHintLambda2

        /**
         * Cipher data and round chars are set before INSTANCE exists, so any later decrypt sees
         * them; the closing check computes 0 + 75 = 75, odd, so the throw is skipped.
         */
        init {
            initCipher()
            decryptFlow = 0
            decryptBranch = 1
            stateIndex = 0
            stateMax = 1
            initChars()
            INSTANCE = ScrollCaptureHintLambda2()
            val check = stateIndex + 75
            stateMax = check % 128
            if (check % 2 == 0) {
                throw NullPointerException()
            }
        }

        // Decodes an obfuscated string in 16 reflectively resolved rounds per character pair.
        private fun decrypt(s: String?, length: Int, result: Array<Any?>) {
            try {
                val zero = 2 % 2
                // decryptBranch is assigned only in init, so it stays 1 and entry is 94, even,
                // which skips the throwing branch.
                val entry = decryptBranch + 93
                decryptFlow = entry % 128
                if (entry % 2 != 0) {
                    (null as Any?)!!.hashCode()
                    throw NullPointerException()
                }
                // Input must be non-null and of even length, since each pass reads a char and its
                // successor.
                val source = s!!.toCharArray()
                val cursor = CipherCursor()
                val output = CharArray(source.size)
                cursor.position = 0
                val pair = CharArray(2)
                val step = decryptBranch + 15
                decryptFlow = step % 128
                val stepParity = step % 2
                while (cursor.position < source.size) {
                    pair[0] = source[cursor.position]
                    pair[1] = source[cursor.position + 1]
                    // The round sum starts at 58224 and drops by 40503 after each of the 16
                    // rounds, so the last round uses 58224 - 15 * 40503 = -549321.
                    var sum = 58224
                    var round = 0
                    while (round < 16) {
                        val right = pair[1]
                        val left = pair[0]
                        // Mixes the left char with the round sum and with the left shifted by 4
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
                            // The step method is resolved once and cached under a fixed key, so
                            // later rounds skip class loading and name decoding.
                            var method = DynamicClasses.methodCache.get(622510083)
                            if (method == null) {
                                val owner = DynamicClasses.loadClass(
                                        44 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                        517 - (KeyEvent.getMaxKeyCode() shr 16),
                                        (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar()) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toInt(), second, second.toInt(), name)
                                // The owner must expose a public static method taking four ints;
                                // invoke passes a null receiver and casts the result to Char.
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                        Int::class.javaPrimitiveType)
                                DynamicClasses.methodCache.put(622510083, method)
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            // Reflection wraps failures in InvocationTargetException; rethrowing
                            // the cause surfaces the step method's own exception.
                            throw e.cause ?: e
                        }
                        // The right half is updated first, and the left-half update below reads
                        // this new value.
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
                            // Uses the same cache key as the first half, so this lookup normally
                            // hits and these loadClass arguments matter only on an empty cache.
                            var method = DynamicClasses.methodCache.get(622510083)
                            if (method == null) {
                                val owner = DynamicClasses.loadClass((Process.myPid() shr 22) + 44,
                                        516 - Process.getGidForName(""),
                                        (KeyEvent.getMaxKeyCode() shr 16).toChar()) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val name = arrayOfNulls<Any>(1)
                                decodeName(first.toInt(), second, second.toInt(), name)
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
                    // After 16 rounds, the transformed pair overwrites the same two positions in
                    // output.
                    output[cursor.position] = pair[0]
                    output[cursor.position + 1] = pair[1]
                    // cursor.position changes only through this reflective call, which receives
                    // the cursor as both arguments; without it the outer loop would not end.
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = DynamicClasses.methodCache.get(1070087820)
                        if (method == null) {
                            val scale = TypedValue.complexToFloat(0)
                            val owner = DynamicClasses.loadClass(
                                    (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 28,
                                    View.MeasureSpec.getMode(0) + 2852,
                                    (Process.getGidForName("") + 25906).toChar()) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toInt(), second, (second + 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            DynamicClasses.methodCache.put(1070087820, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val exit = decryptBranch + 89
                    decryptFlow = exit % 128
                    val exitParity = exit % 2
                }
                // Keeps the first length chars; a length beyond output's size throws
                // IndexOutOfBoundsException.
                result[0] = String(output, 0, length)
            } catch (undeclared: Throwable) {
                throw undeclared
            }
        }

        /**
         * Must run before decrypt; until then all four round chars are zero.
         */
        internal fun initChars() {
            secondKey = '\u0956'
            secondMask = '\uca10'
            firstMask = '\u0641'
            firstKey = '\u54ef'
        }

        // Builds a reflective method name from the cipher data.
        private fun decodeName(count: Int, offset: Byte, base: Int, result: Array<Any?>) {
            val data = cipherData
            var value = base + 99
            val last = count * 3
            var index = 3 - offset * 2
            val bytes = ByteArray(last + 1)
            var position = -1
            // Taken only when cipherData is null, which initCipher prevents.
            if (data == null) {
                position = -1
                value = -index + value
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                index++
                if (position == last) {
                    // ISO-8859-1 maps each byte to exactly one char, so the name has one char per
                    // byte written.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value = -data!![index] + value
            }
        }

        /**
         * Leaves cipherData non-null but empty; cipherSeed is set alongside it.
         */
        internal fun initCipher() {
            cipherData = byteArrayOf()
            cipherSeed = 228
        }
    }
}
