/*
 * Holds a name and a map of properties as a value, with equality and hashing over both. toString
 * joins a decoded prefix, the name, a decoded separator and the map. The companion's decrypt
 * builds those pieces in three steps. It prepares a buffer with CipherCursor.prepare, sends each
 * character after the first four through a static method that it finds by reflection and caches,
 * then drops the four leading characters.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class NamedProperties(private val name: String, private val properties: Map<String, Any>) {
    fun getName(): String {
        return name
    }

    fun getProperties(): Map<String, Any> {
        return properties
    }

    /**
     * Both fields are compared with ==, so two different map instances that hold the same entries
     * still count as equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other !is NamedProperties) {
            false
        } else if (name != other.name) {
            false
        } else if (properties != other.properties) {
            false
        } else {
            true
        }
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, so equal objects share a hash. For
        // example, a name hash of 2 and a properties hash of 5 give 2 * 31 + 5 = 67.
        return (name.hashCode() * 31) + properties.hashCode()
    }

    override fun toString(): String {
        val prefix = decrypt("", TextUtils.indexOf("", "", 0))
        val separator = decrypt("", ExpandableListView.getPackedPositionChild(0L) + 1)
        return prefix + name + separator + properties + ""
    }

    private companion object {
        private const val CIPHER_KEY = 5316854306399648917L
        private val NAME_BYTES = byteArrayOf()

        // Decodes an obfuscated string literal; the per-character steps are resolved reflectively.
        private fun decrypt(input: String, offset: Int): String {
            val source = input.toCharArray()
            val cursor = CipherCursor()
            // prepare receives CIPHER_KEY XOR a fixed mask, while each per-character call gets the
            // unmasked CIPHER_KEY.
            val chars = CipherCursor.prepare(CIPHER_KEY xor 0xc6df1a4dd63d7407uL.toLong(), source, offset)
            cursor.index = 4
            while (cursor.index < chars.size) {
                cursor.position = cursor.index - 4
                val index = cursor.index
                // The character at index i is XORed with the one at i % 4, so the first four
                // characters repeat as a key. Its position counts from 0 at index 4.
                val mixed = (chars[index].code xor chars[index % 4].code).toLong()
                val position = cursor.position.toLong()
                try {
                    var method = ReflectionRegistry.methodCache[-1754741379]
                    if (method == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val type = ReflectionRegistry.findClass(
                            45 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                            KeyEvent.getDeadChar(0, 0) + 720,
                            (-1 - MotionEvent.axisFromString("")).toChar()
                        ) as Class<*>
                        method = type.getMethod(
                            buildName(0, 1, 0),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType
                        )
                        ReflectionRegistry.methodCache[-1754741379] = method
                    }
                    chars[index] = (method as Method).invoke(null, mixed, position, CIPHER_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The loop has no increment of its own, so this call, which receives the cursor,
                // must advance cursor.index.
                try {
                    var method = ReflectionRegistry.methodCache[1104599672]
                    if (method == null) {
                        val type = ReflectionRegistry.findClass(
                            28 - ExpandableListView.getPackedPositionGroup(0L),
                            2277 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                            (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                        ) as Class<*>
                        method = type.getMethod(buildName(0, 0, 0), Any::class.java, Any::class.java)
                        ReflectionRegistry.methodCache[1104599672] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The result starts at index 4, so the four key characters never appear in it.
            return String(chars, 4, chars.size - 4)
        }

        // Builds a reflective member name from the byte table.
        private fun buildName(first: Byte, second: Byte, third: Short): String {
            val bytes = NAME_BYTES
            // When third is 0, count is 0, which gives a one-byte result holding 106 - second * 4.
            // position equals last at once, so NAME_BYTES is never read. Otherwise each table byte
            // is added to the previous value.
            var index = first * 4 + 4
            val count = third * 3
            var value = 106 - second * 4
            val result = ByteArray(1 - count)
            val last = 0 - count
            var position = -1
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    return String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                }
                val next = bytes[index]
                index++
                value = next + value
            }
        }
    }
}
