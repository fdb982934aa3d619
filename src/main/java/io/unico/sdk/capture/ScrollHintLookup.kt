/*
 * Supplies a ScrollHint on demand: invoking the lambda asks ServiceLocator for a ScrollHintSource
 * registered under its Kotlin class and returns it cast to ScrollHint. When nothing is registered,
 * decrypt runs a character cipher over a string, the result is appended to the class's simple
 * name, and NotImplementedError is thrown. The cipher and the name decoder share companion state:
 * a byte table and seed set at class load, a 64-bit key mixed into every output value, and four
 * counters that calls advance modulo 128. Methods found through reflection are looked up once and
 * then kept in ReflectionCache.methodCache under fixed integer keys.
 */
package io.unico.sdk.capture

import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Reflection

/**
 * Function0 whose one shared INSTANCE is created in the companion init block; invoke hands off to
 * resolveHint.
 */
internal class ScrollHintLookup : Lambda<Any>(0), Function0<Any> {
    companion object {
        /**
         * Read by decodeName only when more than one byte is produced, from index 4 - 4*s upward.
         */
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        /**
         * Combined with a fixed constant and XORed into each cipher output in decrypt.
         */
        private var cipherKey = 0L
        /**
         * Shared counters rewritten as sums modulo 128 by decrypt, resolveHint and invoke, so for
         * non-negative sums they stay in 0..127.
         */
        private var counterA = 0
        private var counterB = 1
        private var counterC = 0
        private var counterD = 1

        @JvmField
        val INSTANCE: ScrollHintLookup

        /**
         * Runs once at class load, setting the table and key before INSTANCE exists, so no call
         * made through INSTANCE can see them unset.
         */
        init {
            initNameTable()
            counterA = 0
            counterB = 1
            counterC = 0
            counterD = 1
            initCipherKey()
            INSTANCE = ScrollHintLookup()
            val next = counterD + 1
            // With counterD at 1, counterC ends as 2 % 128 = 2.
            counterC = next % 128
        }

        private fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 12
        }

        private fun initCipherKey() {
            cipherKey = 7938491876301163184L
        }

        // Advances the cipher state through a reflectively resolved step method.
        private fun advance(state: CipherState, owner: Class<*>) {
            // Only a call that finds this slot empty decodes the name and calls getMethod; later
            // calls reuse the cached Method.
            var method: Any? = ReflectionCache.methodCache[-731638236]
            if (method == null) {
                val b: Byte = 0
                val b1 = (b + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                // With s1 = 0, step and last are both 0, so decodeName writes a single byte and
                // returns a one-character name.
                decodeName(b.toShort(), b1, (b1 - 1).toByte().toShort(), name)
                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                ReflectionCache.methodCache.put(-731638236, method)
            }
            (method as Method).invoke(null, state, state)
        }

        /**
         * Produces a string the same length as s in out[0]: each char goes with a shared
         * CipherState to a reflected method, its Long result is XORed with the derived key, and
         * advance updates the state between chars; a second pass truncates each value to a char.
         */
        private fun decrypt(s: String?, key: Int, out: Array<Any?>) {
            val next = counterA + 93
            counterB = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            val chars = s?.toCharArray()
            val state = CipherState()
            state.key = key
            // A null s fails here with NullPointerException before any cipher work.
            val length = chars!!.size
            val values = LongArray(length)
            state.index = 0
            // Nothing in this loop writes state.index, so it ends only if the reflected call
            // inside advance moves the index forward.
            while (state.index < chars.size) {
                val step = counterB + 31
                counterA = step % 128
                // Captured before the calls, so the result lands at the position of the char just
                // read even after advance changes state.index.
                val index = state.index
                val c = chars[state.index]
                val value: Long
                try {
                    var method: Any? = ReflectionCache.methodCache[-1189392097]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            27 - KeyEvent.getDeadChar(0, 0),
                            AndroidCharacter.getMirror('0').code + 2585,
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b.toShort(), b1, b1.toShort(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionCache.methodCache.put(-1189392097, method)
                    }
                    value = (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps failures in InvocationTargetException, so the underlying
                    // cause is rethrown when there is one.
                    throw e.cause ?: e
                }
                // The effective mask is cipherKey XOR a fixed constant; because XOR is its own
                // inverse, applying the same mask twice restores the value.
                values[index] = value xor (cipherKey xor 0xb1197bfa120771aaUL.toLong())
                try {
                    // Until the step method is cached, advance needs a real class to resolve it
                    // from; once cached, the owner is ignored, so Any::class.java is enough.
                    if (ReflectionCache.methodCache[-731638236] == null) {
                        advance(
                            state,
                            ReflectionCache.loadClass(
                                (Process.myTid() shr 22) + 46,
                                TextUtils.indexOf("", '0') + 2717,
                                (45117 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar()
                            ) as Class<*>
                        )
                    } else {
                        advance(state, Any::class.java)
                    }
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Keeps only the low 16 bits of each Long, e.g. 0x10061 becomes the char 0x0061.
            val result = CharArray(length)
            // Reset for the second pass; again only advance moves the index on each turn.
            state.index = 0
            while (state.index < chars.size) {
                result[state.index] = values[state.index].toInt().toChar()
                try {
                    if (ReflectionCache.methodCache[-731638236] == null) {
                        val elapsed = SystemClock.elapsedRealtimeNanos()
                        advance(
                            state,
                            ReflectionCache.loadClass(
                                46 - TextUtils.indexOf("", ""),
                                2717 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1),
                                (View.resolveSize(0, 0) + 45117).toChar()
                            ) as Class<*>
                        )
                    } else {
                        advance(state, Any::class.java)
                    }
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
        }

        /**
         * Builds 1 - 3*s1 bytes: the first is b + 67, and each later byte is the previous one
         * minus the next nameBytes entry.
         */
        private fun decodeName(s: Short, b: Byte, s1: Short, out: Array<Any?>) {
            val step = s1 * 3
            var pos = 3 - s * 4
            var value = b + 67
            val table = nameBytes
            val bytes = ByteArray(1 - step)
            val last = 0 - step
            var written = 0
            // A null table adds -last to the start value; in both calls made here last is 0, so
            // nothing is added and the table is never read.
            if (table == null) {
                value += -last
            }
            while (true) {
                pos++
                bytes[written] = value.toByte()
                // written reaching last means all 1 - step bytes are filled.
                if (written == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val next = table!![pos]
                written++
                value += -next
            }
        }
    }

    /**
     * Returns the registered ScrollHintSource cast to ScrollHint, which throws ClassCastException
     * if that object is not also a ScrollHint; with no service, throws NotImplementedError naming
     * the class.
     */
    fun resolveHint(): ScrollHint {
        val first = counterD + 125
        counterC = first % 128
        if (first % 2 != 0) {
            ServiceLocator.getService(Reflection.getOrCreateKotlinClass(ScrollHintSource::class.java))
            throw NullPointerException()
        }
        val service = ServiceLocator.getService(
            Reflection.getOrCreateKotlinClass(ScrollHintSource::class.java)
        )
        if (service != null) {
            val source = service as ScrollHintSource
            val second = counterD + 63
            counterC = second % 128
            val third = counterC + 73
            counterD = third % 128
            return source as ScrollHint
        }
        val simpleName =
            Reflection.getOrCreateKotlinClass(ScrollHintSource::class.java).simpleName
        // The shift drops the low 16 bits of the timeout, so any timeout below 65536 gives a key
        // of 40343.
        val key = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 40343
        val text = arrayOfNulls<Any>(1)
        // decrypt writes its result into text[0]; intern then returns the pooled copy of that
        // string.
        decrypt("", key, text)
        throw NotImplementedError(simpleName + (text[0] as String).intern())
    }

    /**
     * Returns resolveHint's result unchanged, so a missing service surfaces from here as
     * NotImplementedError.
     */
    override fun invoke(): Any {
        val first = counterD + 13
        counterC = first % 128
        if (first % 2 != 0) {
            resolveHint()
            throw NullPointerException()
        }
        val hint = resolveHint()
        val second = counterD + 95
        counterC = second % 128
        if (second % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val crash = 22 / 0
        }
        return hint
    }
}
