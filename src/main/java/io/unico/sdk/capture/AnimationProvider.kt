/*
 * Supplies a CheckCameraHolder through a zero-argument invoke(). invoke() delegates to
 * createCheckCameraHolder, which wraps the UnicoCheckCamera returned by ServiceLocator.resolve.
 * When resolve yields null, it throws NotImplementedError built from the missing type's simple
 * name plus a suffix produced by decode. decode rebuilds that suffix from xorKey and a char
 * buffer, sending every character through a static method found by reflection. Each reflective
 * method is stored in MethodCache.methods under a fixed integer key, so class loading and lookup
 * happen only on the first miss. decodeName turns nameTable bytes into the reflective method
 * names.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.NotImplementedError
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

/**
 * Lambda with arity 0 matches Function0, whose only member is the argument-free invoke(). Because
 * this is an object, all of its fields are one shared instance for every caller.
 */
private object AnimationProvider : Lambda<Any>(0), Function0<Any> {

    private var nameTable: ByteArray? = null
    private var nameSeed = 0
    /**
     * Mixed with a fixed 64-bit constant to seed the buffer in decode, and passed unchanged as the
     * third argument of every per-character reflective call.
     */
    private var xorKey = 0L
    private var decodeCounter = 0
    private var decodeSeed = 0
    private var invokeCounter = 0
    private var invokeSeed = 0

    /**
     * Runs once, on first access to the object, and replaces the field defaults declared above, so
     * the values set here are the ones the methods see.
     */
    init {
        nameSeed = 0
        nameTable = byteArrayOf()
        nameSeed = 187
        decodeCounter = 0
        decodeSeed = 1
        invokeCounter = 0
        invokeSeed = 1
        xorKey = 7339696150890104824L
        val check = invokeCounter + 67
        invokeSeed = check % 128
        if (check % 2 == 0) {
            val failure = 87 / 0
        }
    }

    /**
     * Returns the holder from createCheckCameraHolder as Any; a NotImplementedError raised there
     * propagates to the caller unchanged.
     */
    override fun invoke(): Any {
        val entry = invokeCounter + 119
        invokeSeed = entry % 128
        if (entry % 2 == 0) {
            createCheckCameraHolder()
            throw NullPointerException()
        }
        val holder = createCheckCameraHolder()
        val exit = invokeCounter + 1
        invokeSeed = exit % 128
        return holder
    }

    /**
     * intern() returns the pooled canonical copy of the suffix, so repeated failures share one
     * String instance for it.
     */
    fun createCheckCameraHolder(): CheckCameraHolder {
        val instance = ServiceLocator.resolve(UnicoCheckCamera::class)

        if (instance != null) {
            return CheckCameraHolder(instance as UnicoCheckCamera)
        } else {
            val className = UnicoCheckCamera::class.simpleName
            val length = -TextUtils.lastIndexOf("", '0')
            val tag = decode("", length)

            throw NotImplementedError(className + tag.intern())
        }
    }

    // Decodes an embedded message; each character step runs through a reflectively
    // resolved method that is cached in MethodCache.
    private fun decode(encoded: String?, length: Int): String {
        var source: Any? = encoded
        if (encoded != null) {
            // A non-null string is turned into chars; a null input stays null and is handed to
            // XorCursor.prepare as such.
            val step = decodeSeed + 1
            decodeCounter = step % 128
            source = encoded.toCharArray()
        }
        val chars = source as CharArray?
        val cursor = XorCursor()
        // prepare gets the mixed key, the chars and the length, and returns the working buffer;
        // decode treats the first four chars as a header and rewrites only from index 4 on.
        val buffer = XorCursor.prepare(xorKey xor 0xc6df1a4dd63d7407uL.toLong(), chars, length)
        cursor.charIndex = 4
        while (cursor.charIndex < buffer.size) {
            val step = decodeSeed + 91
            decodeCounter = step % 128
            // relativeIndex is the position inside the payload: charIndex 4 gives 0 and charIndex
            // 9 gives 5.
            cursor.relativeIndex = cursor.charIndex - 4
            val position = cursor.charIndex
            // Each payload char is xored with the header char at charIndex % 4 before the
            // reflective step; charIndex 9, for example, uses header char 1.
            val mixed = (buffer[cursor.charIndex].code xor buffer[cursor.charIndex % 4].code).toLong()
            val relative = cursor.relativeIndex.toLong()
            val key = xorKey
            val decoded = try {
                // Arguments are boxed Long values in the order mixed, relative, key, matching the
                // three long parameters requested from getMethod; a null receiver requires the
                // resolved method to be static.
                val args = arrayOfNulls<Any>(3)
                args[2] = key
                args[1] = relative
                args[0] = mixed
                // The method is resolved only when this key is missing from the cache; after it is
                // stored, later characters skip loadClass and getMethod.
                var method = MethodCache.methods.get(-1754741379)
                if (method == null) {
                    val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 44
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    val type = MethodCache.loadClass(
                        classId,
                        (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 720,
                        (Color.rgb(0, 0, 0) + 16777216).toChar()
                    ) as Class<*>
                    // decodeName(0, 0, -1) has count 0, so the name is a single byte taken from
                    // the start value, and nameTable is not read.
                    method = type.getMethod(
                        decodeName(0, 0, -1),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType
                    )
                    MethodCache.methods.put(-1754741379, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException; rethrowing its cause surfaces the original. Failures
                // without a cause, such as a missing method, are rethrown as they are.
                throw e.cause ?: e
            }
            // The result overwrites the payload char in place, so the buffer ends up holding the
            // header followed by the decoded text.
            buffer[position] = decoded
            // The loop body never assigns charIndex. The loop advances and ends only through this
            // call, which receives the cursor as both arguments.
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = cursor
                args[0] = cursor
                var method = MethodCache.methods.get(1104599672)
                if (method == null) {
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val type = MethodCache.loadClass(
                        zoomControlsTimeout.sign + 27,
                        2276 - ExpandableListView.getPackedPositionChild(0L),
                        Color.argb(0, 0, 0, 0).toChar()
                    ) as Class<*>
                    // nameSeed 187 masked with 5 gives offset 1 and count 0, so this name is also
                    // one byte long and built without reading the table.
                    val offset = (nameSeed and 5).toByte()
                    val count = (offset - 1).toByte()
                    method = type.getMethod(
                        decodeName(offset, count.toShort(), (count - 1).toByte().toShort()),
                        Any::class.java,
                        Any::class.java
                    )
                    MethodCache.methods.put(1104599672, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = decodeSeed + 119
            decodeCounter = next % 128
        }
        // Skips the four header chars. A buffer shorter than four chars makes the count negative,
        // and this String constructor then throws.
        return String(buffer, 4, buffer.size - 4)
    }

    // Builds a reflective member name from the name table.
    private fun decodeName(offset: Byte, count: Short, seed: Short): String {
        // value starts at offset * 4 + 102. Each pass emits value as one byte and then adds the
        // next table entry, starting at index seed + 5, so byte i is the start value plus i
        // consecutive entries.
        var value = offset * 4 + 102
        var tableIndex = seed + 4
        // The name has count * 2 + 1 bytes; count 2 gives five bytes.
        val last = count * 2
        val table = nameTable
        val output = ByteArray(last + 1)
        var position = -1
        // A null table shifts the start value by tableIndex. This only helps for count 0, because
        // any longer name dereferences the table.
        if (table == null) {
            value += tableIndex
            position = -1
        }
        while (true) {
            tableIndex++
            position++
            output[position] = value.toByte()
            if (position == last) {
                return java.lang.String(output, 0).toString()
            }
            value += table!![tableIndex]
        }
    }
}
