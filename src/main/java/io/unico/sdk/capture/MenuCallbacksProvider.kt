/*
 * Supplies MenuCallbacks as a zero-argument function: invoke delegates to resolveCallbacks.
 * resolveCallbacks returns the instance ServiceLocator holds, or throws NotImplementedError with
 * the type's simple name plus a suffix decoded by invokeString. The init block sets encodedBytes
 * and seed first. invokeString gets a working char array from CharDecoder.prepare and rewrites
 * each char after a four-char header through a reflectively found method. It then calls a second
 * reflective method with the decoder. invokeMethod supplies those method names, and
 * ReflectionCache.methods keeps each Method under a fixed key.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing () -> MenuCallbacks lets the object be passed wherever a factory function is
 * expected.
 */
internal object MenuCallbacksProvider : () -> MenuCallbacks {
    private var encodedBytes: ByteArray? = null

    private var keyIndex = 0

    private var seed: Long = 0L

    init {
        initEncodedBytes()
        initSeed()
    }

    override fun invoke(): MenuCallbacks = resolveCallbacks()

    fun resolveCallbacks(): MenuCallbacks {
        val service = ServiceLocator.getService(MenuCallbacks::class)
        if (service != null) {
            return service as MenuCallbacks
        }
        val simpleName = MenuCallbacks::class.simpleName
        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
        // Maps the thread CPU time to -1 below -1, to 0 at exactly -1, and to 1 otherwise.
        val key = if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1
        val out = arrayOfNulls<Any>(1)
        invokeString("", key, out)
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        keyIndex = 187
    }

    // Builds a reflective method name into out[0].
    private fun invokeMethod(seed: Short, length: Byte, key: Int, out: Array<Any?>) {
        val encodedBytes = this.encodedBytes
        var j = 106 - key * 4
        var enc = seed + 4
        val lastIndex = length * 2       // index of last offset
        val tmpBytes = ByteArray(lastIndex + 1)
        var i = -1
        // With no table, only the start value shifts by lastIndex; enc is left unchanged.
        if (encodedBytes == null) {
            j += lastIndex
        }
        while (true) {
            i = i + 1
            enc = enc + 1
            tmpBytes[i] = j.toByte()
            if (i == lastIndex) break
            j += encodedBytes!![enc].toInt()
        }
        out[0] = java.lang.String(tmpBytes, 0)
    }

    private fun initSeed() {
        seed = 3168912791681473224L
    }

    // Decodes value with key and stores the result in out[0].
    private fun invokeString(value: String?, key: Int, out: Array<Any?>) {
        val source: CharArray? = value?.toCharArray()
        val decoder = CharDecoder()
        // prepare receives the masked seed, the source and the key; the loop below treats the
        // first four chars of its result as a header.
        val chars = CharDecoder.prepare(seed xor 0xC6DF1A4DD63D7407uL.toLong(), source, key)
        // Starting at 4 keeps the header chars unchanged.
        decoder.position = 4
        while (decoder.position < chars.size) {
            // offset counts from 0 at the first char after the header, so position 4 gives offset
            // 0.
            decoder.offset = decoder.position - 4
            val index = decoder.position
            // Each char is XORed with a header char chosen by position mod 4; for example,
            // position 6 uses header char 2.
            val mixed = (chars[decoder.position].code xor chars[decoder.position % 4].code).toLong()
            val offset = decoder.offset.toLong()
            val currentSeed = seed
            val charValue: Char
            try {
                var method: Any? = ReflectionCache.methods.get(-1754741379)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        Color.rgb(0, 0, 0) + 16777260,
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 720,
                        (TextUtils.lastIndexOf("", '0') + 1).toChar()
                    ) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    invokeMethod(b.toShort(), b1, (b1 + 1).toByte().toInt(), names)
                    method = owner.getMethod(
                        names[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    ReflectionCache.methods.put(-1754741379, method)
                }
                // The reflective result must be a boxed Char; it replaces the char at index.
                charValue = (method as Method).invoke(null, mixed, offset, currentSeed) as Char
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // index was saved before the calls, so the write lands on the char that was read even
            // if the decoder moved.
            chars[index] = charValue
            try {
                // position is never incremented in this method, so the loop ends only when this
                // call advances decoder.position.
                var method: Any? = ReflectionCache.methods.get(1104599672)
                if (method == null) {
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(
                        29 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1),
                        2276 - ExpandableListView.getPackedPositionChild(0L),
                        TextUtils.indexOf("", "", 0).toChar()
                    ) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    invokeMethod(b.toShort(), b1, b1.toInt(), names)
                    method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(1104599672, method)
                }
                (method as Method).invoke(null, decoder, decoder)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        // Drops the four header chars and keeps the rest.
        out[0] = String(chars, 4, chars.size - 4)
    }
}
