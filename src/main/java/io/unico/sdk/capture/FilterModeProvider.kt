/*
 * Resolves the FilterMode implementation: filterMode returns whatever ServiceLocator holds for
 * FilterMode. If nothing is registered, it throws NotImplementedError with the type's simple name
 * followed by a suffix that invokeString decodes. The init block sets encodedBytes, keyIndex and
 * seed before any call can reach the decoders. invokeString walks the input characters twice, and
 * every step calls static methods found by reflection. invokeMethod builds those method names, and
 * ReflectionCache.methods stores each found Method under a fixed integer key so later characters
 * reuse it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object FilterModeProvider {
    /**
     * Offset table that invokeMethod adds up byte by byte; it is assigned in initEncodedBytes.
     */
    private var encodedBytes: ByteArray? = null

    private var keyIndex = 0

    /**
     * invokeString XORs this with a constant to get the mask applied to every decoded value.
     */
    private var seed: Long = 0L

    /**
     * Runs once, on first access to the object, so both helpers have their state before filterMode
     * can call invokeString.
     */
    init {
        initEncodedBytes()
        initSeed()
    }

    @JvmStatic
    fun filterMode(): FilterMode {
        // A registered service takes priority; the decoding and throwing path below runs only when
        // the lookup gives null.
        val service = ServiceLocator.getService(FilterMode::class)
        if (service != null) {
            return service as FilterMode
        }
        val simpleName = FilterMode::class.simpleName
        val key = 1583 - View.MeasureSpec.getSize(0)
        val out = arrayOfNulls<Any>(1)
        invokeString("", key, out)
        // The message is the class's simple name followed by the interned decoded suffix.
        throw NotImplementedError(simpleName + (out[0] as String).intern())
    }

    private fun initEncodedBytes() {
        encodedBytes = byteArrayOf()
        keyIndex = 120
    }

    // Builds a reflective method name into out[0].
    private fun invokeMethod(key: Int, seed: Short, length: Int, out: Array<Any?>) {
        val encodedBytes = this.encodedBytes
        val tmpBytes = ByteArray(1 - (key * 3))
        var i = 0
        var j = 68 - seed
        var enc = 4 - length * 2
        val length3 = 0 - (key * 3)       // index of last offset
        // With no table, the start value moves by length3 and the read offset moves by one.
        if (encodedBytes == null) {
            j += length3
            enc = enc + 1
        }
        while (true) {
            tmpBytes[i] = j.toByte()
            if (i == length3) break
            j += encodedBytes!![enc].toInt()
            i = i + 1
            enc = enc + 1
        }
        // The String(byte[], hibyte) constructor puts hibyte 0 into each char's high byte, so each
        // byte becomes the char with its unsigned value.
        out[0] = java.lang.String(tmpBytes, 0)
    }

    private fun initSeed() {
        seed = 9222210146490642528L
    }

    // Decodes value with key and stores the result in out[0].
    private fun invokeString(value: String?, key: Int, out: Array<Any?>) {
        val source: CharArray? = value?.toCharArray()
        // cursor carries key and position into the reflective calls, which receive it as both
        // Object arguments; nothing in this method increments position, so each loop ends only
        // when those calls advance it.
        val cursor = CharCursor()
        cursor.key = key
        // A null value fails here with NullPointerException from !!.
        val length = source!!.size
        val tmp = LongArray(length)
        cursor.position = 0
        // Stage 1: decrypt data
        while (cursor.position < source.size) {
            val index = cursor.position
            val c = source[cursor.position]
            val longValue: Long
            try {
                // On a cache miss, the owner class comes from ReflectionCache.loadClass and the
                // name from invokeMethod. The Method is then stored so later characters skip the
                // lookup.
                var method: Any? = ReflectionCache.methods.get(-1189392097)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0', 0) + 28,
                        KeyEvent.getModifierMetaStateMask().toByte() + 2634,
                        (-1 - Process.getGidForName("")).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = (b + 1).toByte()
                    val names = arrayOfNulls<Any>(1)
                    invokeMethod(b.toInt(), b1.toShort(), (b1 - 1).toByte().toInt(), names)
                    method = owner.getMethod(
                        names[0] as String,
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    ReflectionCache.methods.put(-1189392097, method)
                }
                // Static invocation with the char code and cursor; the boxed result must be a
                // Long.
                longValue = (method as Method).invoke(null, c.code, cursor, cursor) as Long
            } catch (t: Throwable) {
                // Method.invoke wraps a target's exception in InvocationTargetException;
                // rethrowing its cause surfaces the original one.
                throw t.cause ?: t
            }
            // The mask is the same for every character, so only the reflective result varies per
            // position.
            tmp[index] = longValue xor (seed xor 0xB1197BFA120771AAuL.toLong())
            try {
                // This cache key is also used in the second pass, so both loops share one resolved
                // Method.
                var method: Any? = ReflectionCache.methods.get(-731638236)
                if (method == null) {
                    val elapsedCpuTime = Process.getElapsedCpuTime()
                    val owner = ReflectionCache.loadClass(
                        (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 45,
                        2716 - Color.alpha(0),
                        ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 45117).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = b
                    val names = arrayOfNulls<Any>(1)
                    invokeMethod(b.toInt(), b1.toShort(), b1.toInt(), names)
                    method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(-731638236, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }

        // Stage 2: build characters from the decoded values
        val dest = CharArray(length)
        // Restarts at the first character, because the first pass left position at the end.
        cursor.position = 0
        while (cursor.position < source.size) {
            // The Long-to-Int-to-Char narrowing keeps only the low 16 bits of each value.
            dest[cursor.position] = tmp[cursor.position].toInt().toChar()
            try {
                var method: Any? = ReflectionCache.methods.get(-731638236)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        45 - ImageFormat.getBitsPerPixel(0),
                        ExpandableListView.getPackedPositionGroup(0L) + 2716,
                        ((Process.getThreadPriority(0) + 20 shr 6) + 45117).toChar()
                    ) as Class<*>
                    val b: Byte = 0
                    val b1 = b
                    val names = arrayOfNulls<Any>(1)
                    invokeMethod(b.toInt(), b1.toShort(), b1.toInt(), names)
                    method = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods.put(-731638236, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        out[0] = String(dest)
    }
}
