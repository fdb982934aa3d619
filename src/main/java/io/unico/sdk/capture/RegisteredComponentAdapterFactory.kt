/*
 * Supplies a ComponentAdapter on demand by looking up the RegisteredComponent in ComponentRegistry
 * and wrapping it. When no component is registered, it throws NotImplementedError, and the message
 * ends in text built by decodeString. decodeString turns characters from selfieChars into longs
 * and back through three static methods found by reflection. Those methods are cached in
 * ReflectionCache.methodCache under fixed integer keys, and decodeName builds two of their names
 * from nameTable. The companion's counter and state fields are shared by every call, and their
 * parity selects branches.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Extends the Kotlin Lambda base with arity 0 and implements the no-argument function type, so
 * INSTANCE can be passed wherever a () -> ComponentAdapter provider is expected.
 */
internal class RegisteredComponentAdapterFactory : Lambda<ComponentAdapter>(0), () -> ComponentAdapter {

    /**
     * Delegates to provide after updating invokeState from invokeCounter plus 35, modulo 128. Once
     * initialization has left invokeCounter at 82, the step is 117, which is odd, so invokeState
     * becomes 117 and provide's adapter is returned.
     */
    override fun invoke(): ComponentAdapter {
        val modulo = 2 % 2
        val step = invokeCounter + 35
        invokeState = step % 128
        if (step % 2 == 0) {
            provide()
            throw NullPointerException()
        }
        return provide()
    }

    // Wraps the registered component in an adapter, failing when none has been registered.
    fun provide(): ComponentAdapter {
        // The lookup is cast to a nullable type, so a missing entry gives null and falls through
        // to the error path instead of failing the cast.
        val component = ComponentRegistry.find(RegisteredComponent::class) as RegisteredComponent?
        if (component != null) {
            return RegisteredComponentAdapter(component)
        }
        val simpleName = RegisteredComponent::class.simpleName
        // decodeString writes its result into the first slot of this array rather than returning
        // it, so the array needs at least one slot.
        val objArr = arrayOfNulls<Any>(1)
        decodeString(
            View.MeasureSpec.getSize(0).toChar(),
            (ViewConfiguration.getTouchSlop() shr 8) + 92,
            (KeyEvent.getMaxKeyCode() shr 16) + 28,
            objArr
        )
        // intern returns the pooled instance of the decoded suffix. Throwing here means provide
        // never returns normally when no component is registered.
        throw NotImplementedError(simpleName + (objArr[0] as String).intern())
    }

    companion object {
        /**
         * Offsets that decodeName subtracts from its running value to produce each byte after the
         * first one; assigned by initNameTable.
         */
        private var nameTable: ByteArray? = null
        private var nameTableSeed = 0
        /**
         * Source characters for decodeString, read either backwards or forwards from the offset
         * argument; assigned only by initKeys.
         */
        private lateinit var selfieChars: CharArray
        /**
         * Mixing value passed as the third argument to the second reflective call, once for every
         * decoded character.
         */
        private var keyLong = 0L
        /**
         * Counter and state pairs, each updated modulo 128 as its method runs; decodeState's
         * parity decides which direction decodeString reads selfieChars.
         */
        private var decodeCounter = 0
        private var decodeState = 0
        private var invokeCounter = 0
        private var invokeState = 0

        /**
         * Static field for Java callers, created once in the companion initializer after the name
         * table and keys are set.
         */
        @JvmField
        val INSTANCE: RegisteredComponentAdapterFactory

        /**
         * Order matters: decodeName reads nameTable, and decodeString reads selfieChars and
         * keyLong, so both init functions run before INSTANCE is built. With invokeState set to 1
         * the closing step is 82, which is even, so invokeCounter becomes 82.
         */
        init {
            initNameTable()
            decodeCounter = 0
            decodeState = 1
            invokeCounter = 0
            invokeState = 1
            initKeys()
            INSTANCE = RegisteredComponentAdapterFactory()
            val step = invokeState + 81
            invokeCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        // Decodes length characters of selfieChars around offset with key and stores the result in out[0].
        private fun decodeString(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            val modulo = 2 % 2
            // The cursor holds the loop index and is also handed to the third reflective call.
            // Nothing in this method increments cursor.index, so both loops rely on that call to
            // advance it.
            val cursor = DecodeCursor()
            val values = LongArray(length)
            cursor.index = 0
            while (cursor.index < length) {
                // decodeState is not changed inside this loop, so every iteration of one call
                // takes the same branch. From the initial decodeState of 1 the step is 60, which
                // is even, so the else branch runs and reads forwards.
                val step = decodeState + 59
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    val position = cursor.index
                    // Reads backwards: index 0 uses selfieChars[offset], index 1 uses offset minus
                    // 1, and so on, so offset must be at least length minus 1.
                    val source = selfieChars[offset - cursor.index]
                    val encoded: Long
                    try {
                        val args = arrayOf<Any?>(source.code)
                        // Resolved once and then cached under this key. Both branches share the
                        // key, so whichever branch runs first fills the cache for the other.
                        var method = ReflectionCache.methodCache.get(1526814333)
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass(
                                51 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                                TextUtils.lastIndexOf("", '0') + 868,
                                ((ViewConfiguration.getTouchSlop() shr 8) + 30725).toChar()
                            ) as Class<*>
                            val first: Byte = 1
                            val second = (-first).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            // With first 1 and second -1, count is 0, so decodeName builds a
                            // one-byte name and returns before it reads nameTable.
                            decodeName(first.toShort(), second.toShort(), (second + 1).toByte().toInt(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(1526814333, method)
                        }
                        // Called as a static method with a null receiver; the character's code is
                        // boxed as an Int and the result is cast to Long.
                        encoded = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        // Method.invoke wraps exceptions from the target in
                        // InvocationTargetException. Rethrowing the cause surfaces the original
                        // exception, and a failure without a cause, such as a lookup error, is
                        // rethrown unchanged.
                        throw e.cause ?: e
                    }
                    val index = cursor.index.toLong()
                    val mixKey = keyLong
                    val decoded: Long
                    try {
                        // Arguments are the converted character, its index, keyLong and the key
                        // code, in the order of the long, long, long, int signature looked up
                        // below.
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = mixKey
                        args[1] = index
                        args[0] = encoded
                        var method = ReflectionCache.methodCache.get(790308448)
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass(
                                47 - ExpandableListView.getPackedPositionGroup(0L),
                                645 - View.MeasureSpec.getSize(0),
                                (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            // Same pattern as the first lookup: first 0 and second -1 give count
                            // 0, so the name is again a single byte.
                            decodeName(first.toShort(), second.toShort(), (second + 1).toByte().toInt(), nameOut)
                            method = loaded.getMethod(
                                nameOut[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache.put(790308448, method)
                        }
                        decoded = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[position] = decoded
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = ReflectionCache.methodCache.get(-1779552714)
                        if (method == null) {
                            val first = 55 - View.MeasureSpec.makeMeasureSpec(0, 0)
                            val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                            method = (ReflectionCache.loadClass(
                                first,
                                52 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                                (16897 - Color.blue(0)).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val position = cursor.index
                    // Reads forwards: index i uses selfieChars[offset + i], so offset plus length
                    // must not exceed the array size.
                    val source = selfieChars[offset + cursor.index]
                    val encoded: Long
                    try {
                        val args = arrayOf<Any?>(source.code)
                        var method = ReflectionCache.methodCache.get(1526814333)
                        if (method == null) {
                            val first = 51 - (Process.myTid() shr 22)
                            val second = TextUtils.getCapsMode("", 0, 0) + 867
                            val length = PointF.length(0.0f, 0.0f)
                            val loaded = ReflectionCache.loadClass(
                                first,
                                second,
                                (30725 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)).toChar()
                            ) as Class<*>
                            val firstByte: Byte = 1
                            val secondByte = (-firstByte).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(firstByte.toShort(), secondByte.toShort(), (secondByte + 1).toByte().toInt(), nameOut)
                            method = loaded.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache.put(1526814333, method)
                        }
                        encoded = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val index = cursor.index.toLong()
                    val mixKey = keyLong
                    val decoded: Long
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key.code
                        args[2] = mixKey
                        args[1] = index
                        args[0] = encoded
                        var method = ReflectionCache.methodCache.get(790308448)
                        if (method == null) {
                            val loaded = ReflectionCache.loadClass(
                                ExpandableListView.getPackedPositionType(0L) + 47,
                                644 - TextUtils.indexOf("", '0'),
                                TextUtils.indexOf("", "").toChar()
                            ) as Class<*>
                            val first: Byte = 0
                            val second = (first - 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first.toShort(), second.toShort(), (second + 1).toByte().toInt(), nameOut)
                            method = loaded.getMethod(
                                nameOut[0] as String,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Long::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methodCache.put(790308448, method)
                        }
                        decoded = (method as Method).invoke(null, *args) as Long
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values[position] = decoded
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = ReflectionCache.methodCache.get(-1779552714)
                        if (method == null) {
                            val first = 55 - KeyEvent.normalizeMetaState(0)
                            val second = 51 - Process.getGidForName("")
                            val elapsedCpuTime = Process.getElapsedCpuTime()
                            method = (ReflectionCache.loadClass(
                                first,
                                second,
                                ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 16896).toChar()
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methodCache.put(-1779552714, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // The second pass narrows each decoded long to a character through toInt and then
            // toChar, which keeps only the low 16 bits.
            val chars = CharArray(length)
            cursor.index = 0
            // If the first loop ran at least once from the initial state, decodeCounter is 60, so
            // the step is 179 and decodeState becomes 51. Then 51 plus 59 is 110, still even, so
            // the next call also reads forwards.
            val step = decodeCounter + 119
            decodeState = step % 128
            val parity = step % 2
            while (cursor.index < length) {
                val innerStep = decodeState + 33
                decodeCounter = innerStep % 128
                val innerParity = innerStep % 2
                chars[cursor.index] = values[cursor.index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method = ReflectionCache.methodCache.get(-1779552714)
                    if (method == null) {
                        method = (ReflectionCache.loadClass(
                            Drawable.resolveOpacity(0, 0) + 55,
                            (KeyEvent.getMaxKeyCode() shr 16) + 52,
                            (Color.green(0) + 16897).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Builds a new String from the character array, and the result is handed back through
            // the first slot of out.
            out[0] = String(chars)
        }

        /**
         * Assigns both values on every call, so calling it again restores the same source
         * characters and key.
         */
        internal fun initKeys() {
            selfieChars = charArrayOf()
            keyLong = 5827984974473738574L
        }

        // Builds a reflective method name from the name table and stores it in out[0].
        private fun decodeName(base: Short, start: Short, count: Int, out: Array<Any?>) {
            // The first byte is base * 4 + 97. Each later byte is the previous value minus
            // nameTable at the next cursor position, and the first position read is start + 5.
            var cursor = start + 4
            // A count of 0 gives a one-byte name; a count of n gives 4n + 1 bytes.
            val length = count * 4 + 1
            var current = base * 4 + 97
            val table = nameTable
            val bytes = ByteArray(length)
            var index: Int
            if (table == null) {
                current += -length
                index = 0
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                bytes[index] = current.toByte()
                if (next == length) {
                    // The String(byte[], int) constructor with high byte 0 maps each byte to a
                    // character code from 0 to 255, treating negative bytes as unsigned.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                cursor++
                current += -table!![cursor]
                index = next
            }
        }

        /**
         * Runs first in the companion initializer, because decodeName reads nameTable whenever a
         * reflective method name needs building.
         */
        internal fun initNameTable() {
            nameTable = byteArrayOf()
            nameTableSeed = 122
        }
    }
}
