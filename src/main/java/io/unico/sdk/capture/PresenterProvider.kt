/*
 * Supplies a BasePresenter on demand: it looks up a SelfieTarget in Registry and wraps it in a
 * PresenterImpl, or throws NotImplementedError whose message is the target's simple name followed
 * by a string decoded at run time. Decoding runs a 16-round block routine over pairs of ints, with
 * round keys taken from keyTable after each entry passes through a method found by reflection.
 * Reflected methods are resolved once and cached in ReflectionCache.methodCache under fixed
 * integer keys, and their names come from buildName reading nameTable. Exceptions from reflected
 * calls are unwrapped before being rethrown.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda

/**
 * Acts as a zero-argument function returning BasePresenter, so the object itself can be passed
 * wherever a presenter factory is expected; the 0 given to Lambda is that arity.
 */
internal object PresenterProvider : Lambda<BasePresenter>(0), () -> BasePresenter {

    // Key table used by the string cipher
    private var keyTable: IntArray? = intArrayOf()

    // Byte table used to build the reflective method names
    private var nameTable: ByteArray? = byteArrayOf()

    /**
     * Every call repeats the registry lookup, because no presenter is kept here.
     */
    override fun invoke(): BasePresenter {
        return resolvePresenter()
    }

    fun resolvePresenter(): BasePresenter {
        // A null result means no SelfieTarget has been registered, which sends control to the
        // throwing branch.
        val selfieTarget = Registry[SelfieTarget::class]
        return selfieTarget?.let {
            // The registry entry is cast to SelfieTarget, so an entry of another type fails here
            // with ClassCastException.
            PresenterImpl(target = it as SelfieTarget)
        } ?: run {
            val simpleName = SelfieTarget::class.simpleName
            // decode returns nothing, so this one-slot array receives its string.
            val message = arrayOfNulls<Any>(1)
            decode(intArrayOf(), 27 - ExpandableListView.getPackedPositionChild(0L), message)
            // The decoded text is interned before it is appended to the simple name.
            throw NotImplementedError(simpleName + (message[0] as String).intern())
        }
    }

    // Decodes an encoded string; the result is stored in out[0]
    private fun decode(encoded: IntArray, length: Int, out: Array<Any?>) {
        // state holds the left and right halves and the current index, and it is passed to the
        // reflected helpers that take part in each round and block.
        val state = CipherState()
        val block = CharArray(4)
        // Each int carries two 16-bit chars, so the output has twice as many chars as there are
        // input ints.
        val chars = CharArray(encoded.size * 2)
        // This first pass maps each key through the reflected int-to-int method; only the size of
        // its result is used, as keyCount.
        var keys = keyTable
        if (keys != null) {
            val converted = IntArray(keys.size)
            var index = 0
            while (index < keys.size) {
                val key = keys[index]
                val value = try {
                    // The method is looked up under the same cache key that the second pass reads,
                    // so only the first call pays for loadClass and getMethod.
                    var method = ReflectionCache.methodCache.get(317792223)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 51,
                            2123 - (ViewConfiguration.getEdgeSlop() shr 16),
                            (-1 - ImageFormat.getBitsPerPixel(0)).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(0, 0, 1, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(317792223, method)
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    // Rethrows the cause of a reflective failure, so callers see the original
                    // exception rather than the reflection wrapper.
                    throw e.cause ?: e
                }
                converted[index] = value
                index++
            }
            keys = converted
        }
        val keyCount = keys!!.size
        val roundKeys = IntArray(keyCount)
        // The second pass repeats the mapping over keyTable, and its results become the round
        // keys.
        var source = keyTable
        if (source != null) {
            val converted = IntArray(source.size)
            for (index in source.indices) {
                val key = source[index]
                val value = try {
                    var method = ReflectionCache.methodCache.get(317792223)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollDefaultDelay() shr 16) + 52,
                            2123 - (Process.myPid() shr 22),
                            Color.red(0).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(0, 0, 1, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(317792223, method)
                    }
                    (method as Method).invoke(null, key) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                converted[index] = value
            }
            source = converted
        }
        // Both passes read the same table, so copying keyCount entries fills roundKeys exactly.
        System.arraycopy(source, 0, roundKeys, 0, keyCount)
        state.index = 0
        // Each block reads two ints starting at state.index; nothing in this loop advances that
        // index, which changes only through the calls that receive state.
        while (state.index < encoded.size) {
            block[0] = (encoded[state.index] shr 16).toChar()
            block[1] = encoded[state.index].toChar()
            block[2] = (encoded[state.index + 1] shr 16).toChar()
            block[3] = encoded[state.index + 1].toChar()
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // The keys are reordered in place before and after every block.
            CipherState.permuteKeys(roundKeys)
            // Each round XORs left with its round key, mixes the result through roundFunction and
            // the reflected helper, and then shifts the halves.
            for (round in 0 until 16) {
                state.left = state.left xor roundKeys[round]
                val mixed = CipherState.roundFunction(state.left)
                val value = try {
                    var method = ReflectionCache.methodCache.get(2090314269)
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(
                            Color.alpha(0) + 46,
                            TextUtils.lastIndexOf("", '0', 0) + 1940,
                            ((if (globalActionKeyTimeout < 0L) -1
                            else if (globalActionKeyTimeout == 0L) 0 else 1) + 61819).toChar()
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        buildName(0, 0, 0, name)
                        method = owner.getMethod(
                            name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                            Any::class.java, Any::class.java
                        )
                        ReflectionCache.methodCache.put(2090314269, method)
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The old right half becomes left, and the mixed value becomes the new right.
                state.left = state.right
                state.right = value
            }
            // Undoes the last half swap, then XORs in keys 16 and 17, so roundKeys needs at least
            // 18 entries.
            val left = state.left
            state.left = state.right
            state.right = left
            state.right = state.right xor roundKeys[16]
            state.left = state.left xor roundKeys[17]
            // ushr keeps the top 16 bits without sign extension before the narrowing to char.
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()
            CipherState.permuteKeys(roundKeys)
            // The block read from ints i and i+1 fills chars 2i through 2i+3.
            chars[state.index * 2] = block[0]
            chars[state.index * 2 + 1] = block[1]
            chars[state.index * 2 + 2] = block[2]
            chars[state.index * 2 + 3] = block[3]
            try {
                var method = ReflectionCache.methodCache.get(-354853043)
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val classId = 62 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    val classOffset = 3288 - TextUtils.lastIndexOf("", '0', 0)
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    method = (ReflectionCache.loadClass(
                        classId, classOffset,
                        (43520 - (if (elapsedRealtimeNanos < 0L) -1
                        else if (elapsedRealtimeNanos == 0L) 0 else 1)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionCache.methodCache.put(-354853043, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Keeps only the first length chars, dropping the rest of the last block.
        out[0] = String(chars, 0, length)
    }

    // Builds a method name from the name table; the result is stored in out[0]
    private fun buildName(offsetSeed: Short, lengthSeed: Int, valueSeed: Byte, out: Array<Any?>) {
        // The starting position and the first byte value are derived from the seeds by multiplying
        // each seed by 3 and subtracting it from a base.
        var position = 4 - offsetSeed * 3
        val doubled = lengthSeed * 2
        val table = nameTable
        var current = 118 - valueSeed * 3
        // The output holds 1 - 2*lengthSeed bytes, so a lengthSeed of 0 yields a single byte.
        val bytes = ByteArray(1 - doubled)
        val last = 0 - doubled
        var index = -1
        // Without a table, the position is moved on by one and added into the starting value.
        if (table == null) {
            var next = position
            next++
            index = -1
            current = position + current
            position = next
        }
        while (true) {
            index++
            bytes[index] = current.toByte()
            // With one byte, the loop stores the starting value and returns before it reads any
            // table entry.
            if (index == last) {
                // This String constructor uses 0 as the high byte of every char, so each byte maps
                // to one char.
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            // Each later byte is the previous value plus the next table byte, so the table holds
            // running differences.
            val value = table!![position]
            position++
            current = value + current
        }
    }
}
