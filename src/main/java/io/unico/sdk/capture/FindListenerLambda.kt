/*
 * Supplies a CaptureListener on demand by asking ServiceLocator for a ListenerDependency and
 * wrapping it in a DependencyListener. If none is found, it decodes a packed int array into text
 * and throws NotImplementedError with it. Decoding relies on the key and name table set in init
 * and on helper methods that ReflectionLoader loads and caches in methodCache under integer ids,
 * so each helper is looked up once. The state of each block lives in one CipherState that the
 * round loop and the helpers share.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Being both a Lambda of arity 0 and a () -> CaptureListener, the object can be passed wherever a
 * listener supplier is expected, and invoke just delegates to createListener.
 */
internal object FindListenerLambda : Lambda<CaptureListener>(0), () -> CaptureListener {

    /**
     * Table of byte deltas that decodeName subtracts one by one; when it is null, decodeName
     * raises its start value instead.
     */
    private var nameBytes: ByteArray? = null
    /**
     * Masked with 5 in decrypt to give the seed and count for decodeName; 43 and 5 gives seed 1
     * and count 0.
     */
    private var nameSeed: Int = 0
    /**
     * Source words for the key schedule; its size fixes the working key length in decrypt.
     */
    private var cipherKey: IntArray? = null

    /**
     * Runs before the object is first used, so decrypt always sees the name table and key already
     * set.
     */
    init {
        initNameTable()
        initKey()
    }

    override fun invoke(): CaptureListener = createListener()

    fun createListener(): CaptureListener {
        // A null result falls through to the error path; a non-null result of another type throws
        // ClassCastException at this cast.
        val dependency = ServiceLocator.find(ListenerDependency::class) as ListenerDependency?
        if (dependency != null) {
            return DependencyListener(dependency)
        }
        val simpleName = ListenerDependency::class.simpleName
        val out = arrayOfNulls<Any>(1)
        // The second argument is the number of chars decrypt keeps from the decoded text: 28 plus
        // the jump-tap timeout shifted right by 16.
        decrypt(intArrayOf(), (ViewConfiguration.getJumpTapTimeout() shr 16) + 28, out)
        // The message is the dependency's simple name followed by the decoded text; intern returns
        // the pooled instance of that text.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    // Rethrows the cause of a failed reflective call, or the failure itself.
    private inline fun <T> unwrapped(block: () -> T): T =
        try {
            block()
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

    // Decodes an obfuscated string with a 16-round block cipher whose helpers are resolved reflectively.
    private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
        val state = CipherState()
        val block = CharArray(4)
        // Each input int yields two 16-bit chars, so the output needs twice as many slots as data
        // has ints.
        val chars = CharArray(data.size * 2)

        // The first transformed key only determines the key length.
        val initialKey = cipherKey
        var sizedKey = initialKey
        if (initialKey != null) {
            val transformed = IntArray(initialKey.size)
            for (i in transformed.indices) {
                val word = initialKey[i]
                transformed[i] = unwrapped {
                    // The cached Method is shared by both key passes and by every call, since they
                    // use the same id.
                    var method: Any? = ReflectionLoader.methodCache.get(317792223)
                    if (method == null) {
                        val type = ReflectionLoader.loadClass(
                            52 - (Process.myTid() shr 22),
                            2122 - TextUtils.lastIndexOf("", '0'),
                            Gravity.getAbsoluteGravity(0, 0).toChar()
                        ) as Class<*>
                        // With nameSeed 43, seed is 1 and count is 0, so decodeName builds a
                        // one-character name.
                        val seed = (nameSeed and 5).toByte()
                        val count = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed, count.toShort(), count.toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionLoader.methodCache.put(317792223, method)
                    }
                    (method as Method).invoke(null, word) as Int
                }
            }
            sizedKey = transformed
        }
        // The transform maps the array element by element, so this length equals cipherKey's size.
        val keyLength = sizedKey!!.size
        val key = IntArray(keyLength)

        // This second pass repeats the transform, and its output becomes the working key; it
        // reuses the Method cached by the first pass.
        val storedKey = cipherKey
        var sourceKey = storedKey
        if (storedKey != null) {
            val transformed = IntArray(storedKey.size)
            for (i in transformed.indices) {
                val word = storedKey[i]
                transformed[i] = unwrapped {
                    var method: Any? = ReflectionLoader.methodCache.get(317792223)
                    if (method == null) {
                        val type = ReflectionLoader.loadClass(
                            52 - Color.argb(0, 0, 0, 0),
                            2123 - TextUtils.indexOf("", ""),
                            KeyEvent.getDeadChar(0, 0).toChar()
                        ) as Class<*>
                        val seed = (nameSeed and 5).toByte()
                        val count = (seed - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed, count.toShort(), count.toShort(), name)
                        method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionLoader.methodCache.put(317792223, method)
                    }
                    (method as Method).invoke(null, word) as Int
                }
            }
            sourceKey = transformed
        }
        // Copying into a separate array lets rotateKey change key without changing cipherKey.
        System.arraycopy(sourceKey, 0, key, 0, keyLength)

        state.position = 0
        // Each block reads data[position] and data[position + 1]. This method's own code never
        // advances position; only the reflective helpers, which receive state, can change it.
        while (state.position < data.size) {
            block[0] = (data[state.position] shr 16).toChar()
            block[1] = data[state.position].toChar()
            block[2] = (data[state.position + 1] shr 16).toChar()
            block[3] = data[state.position + 1].toChar()
            // Each 32-bit half is rebuilt from two chars; for example, the word 0x00010002 gives
            // block chars 1 and 2, and left becomes 65538.
            state.left = (block[0].code shl 16) + block[1].code
            state.right = (block[2].code shl 16) + block[3].code
            // The key is rotated before and after each block, so consecutive blocks see different
            // key orderings.
            CipherState.rotateKey(key)
            // The rounds read key[0] to key[15], and key[16] and key[17] are used afterwards, so
            // the key must hold at least 18 words.
            for (round in 0 until 16) {
                state.left = state.left xor key[round]
                val mixed = CipherState.roundFunction(state.left)
                val next = unwrapped {
                    var method: Any? = ReflectionLoader.methodCache.get(2090314269)
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        // The signs of the max volume and, below, the uptime each add -1, 0 or 1
                        // to the arguments of loadClass.
                        val classId = (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 45
                        val offset = 1939 - View.resolveSize(0, 0)
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val type = ReflectionLoader.loadClass(
                            classId,
                            offset,
                            ((if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 61819).toChar()
                        ) as Class<*>
                        // A zero seed and count make decodeName return a one-character name.
                        val seed: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed, seed.toShort(), seed.toShort(), name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectionLoader.methodCache.put(2090314269, method)
                    }
                    (method as Method).invoke(null, state, mixed, state, state) as Int
                }
                state.left = state.right
                state.right = next
            }
            // Swapping the halves again undoes the swap from the last round before the two final
            // key words are applied.
            val left = state.left
            state.left = state.right
            state.right = left
            state.right = state.right xor key[16]
            state.left = state.left xor key[17]
            // ushr avoids sign extension, and toChar keeps only the low 16 bits of each half.
            block[0] = (state.left ushr 16).toChar()
            block[1] = state.left.toChar()
            block[2] = (state.right ushr 16).toChar()
            block[3] = state.right.toChar()
            CipherState.rotateKey(key)
            // These four slots match the two ints just read, two chars per int.
            chars[state.position * 2] = block[0]
            chars[state.position * 2 + 1] = block[1]
            chars[state.position * 2 + 2] = block[2]
            chars[state.position * 2 + 3] = block[3]
            unwrapped {
                var method: Any? = ReflectionLoader.methodCache.get(-354853043)
                if (method == null) {
                    method = (ReflectionLoader.loadClass(
                        (ViewConfiguration.getScrollBarSize() shr 8) + 61,
                        3288 - ImageFormat.getBitsPerPixel(0),
                        ((Process.myTid() shr 22) + 43519).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    ReflectionLoader.methodCache.put(-354853043, method)
                }
                (method as Method).invoke(null, state, state)
            }
        }
        // Only the first length chars become the result; any later chars are dropped.
        out[0] = String(chars, 0, length)
    }

    private fun initKey() {
        cipherKey = intArrayOf()
    }

    // Builds a short reflective member name from the name table.
    private fun decodeName(seed: Byte, count: Short, offset: Short, out: Array<Any?>) {
        // index is incremented before each read, so the first table byte used is at 4 - offset *
        // 4.
        var index = 3 - offset * 4
        val doubled = count * 2
        val table = nameBytes
        // The first byte is 118 - 3 * seed; each later byte is the previous value minus the next
        // table byte.
        var value = 118 - seed * 3
        // The name has 1 - 2 * count bytes, so a count of 0 gives a single byte.
        val bytes = ByteArray(1 - doubled)
        val last = 0 - doubled
        var position = -1
        if (table == null) {
            value += -last
        }
        while (true) {
            index++
            position++
            bytes[position] = value.toByte()
            // The loop stops once the last slot has been filled.
            if (position == last) {
                // Masking with 0xff maps each byte to a char from 0 to 255 instead of a
                // sign-extended negative value.
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            value += -table!![index]
        }
    }

    private fun initNameTable() {
        nameBytes = byteArrayOf()
        nameSeed = 43
    }
}
