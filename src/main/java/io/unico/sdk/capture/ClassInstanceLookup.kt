/*
 * Looks up the registered ServiceComponent through ServiceLocator and raises a NotImplementedError
 * when none is registered. The error message ends with text built by decrypt. decrypt shifts each
 * character by a base and passes it through a static method that it finds by reflection and caches
 * in ReflectionRegistry.methodCache. It can then rotate and reverse the buffer. buildName supplies
 * the reflective method names, and a second reflective call moves a shared ShiftCursor between
 * characters.
 */
package io.unico.sdk.capture

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing Function0 lets the object serve wherever a () -> ServiceComponent provider is
 * expected; invoke only delegates to resolve, so each call repeats the lookup.
 */
internal object ClassInstanceLookup : Function0<ServiceComponent> {
    private const val CHAR_KEY = -1870008822
    private val NAME_BYTES = byteArrayOf()

    override fun invoke(): ServiceComponent {
        return resolve()
    }

    fun resolve(): ServiceComponent {
        // A null from ServiceLocator becomes a NotImplementedError that starts with the class's
        // simple name, so decrypt runs only on this failure path.
        val drawableState = ServiceLocator.getInstance(ServiceComponent::class)
            ?: throw NotImplementedError(
                ServiceComponent::class.simpleName + decrypt(
                    16 - TextUtils.indexOf("", '0'),
                    false,
                    "",
                    103 - Gravity.getAbsoluteGravity(0, 0),
                    View.resolveSize(0, 0) + 28
                )
            )
        return drawableState as ServiceComponent
    }

    // Decodes an obfuscated string literal: shifts each character, then optionally rotates and reverses.
    private fun decrypt(rotation: Int, reverse: Boolean, input: String, base: Int, length: Int): String {
        val source = input.toCharArray()
        val cursor = ShiftCursor()
        var chars = CharArray(length)
        cursor.index = 0
        // The loop never increments cursor.index itself. It relies on the second reflective
        // method, which gets the cursor, to move the index forward.
        while (cursor.index < length) {
            cursor.current = source[cursor.index]
            chars[cursor.index] = (base + cursor.current.code).toChar()
            val index = cursor.index
            val c = chars[index]
            try {
                // Each Method is found once per cache key and kept in the shared methodCache, so
                // later characters and later calls skip findClass and getMethod.
                var method = ReflectionRegistry.methodCache[-636811389]
                if (method == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val type = ReflectionRegistry.findClass(
                        27 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                        (ViewConfiguration.getScrollBarSize() shr 8) + 2578,
                        ExpandableListView.getPackedPositionGroup(0L).toChar()
                    ) as Class<*>
                    method = type.getMethod(buildName(0, 0, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionRegistry.methodCache[-636811389] = method
                }
                chars[index] = (method as Method).invoke(null, c.code, CHAR_KEY) as Char
            } catch (e: Throwable) {
                // Reflection wraps the invoked method's failure, and rethrowing its cause hands
                // callers the underlying error.
                throw e.cause ?: e
            }
            try {
                var method = ReflectionRegistry.methodCache[698798718]
                if (method == null) {
                    val type = ReflectionRegistry.findClass(
                        44 - View.combineMeasuredStates(0, 0),
                        1271 - TextUtils.indexOf("", "", 0),
                        (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                    ) as Class<*>
                    method = type.getMethod(buildName(0, 0, 1), Any::class.java, Any::class.java)
                    ReflectionRegistry.methodCache[698798718] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // This rotates left by rotation places: for length 5 and rotation 2, "abcde" becomes
        // "cdeab". A rotation larger than length makes System.arraycopy throw.
        if (rotation > 0) {
            cursor.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            System.arraycopy(copy, 0, chars, length - cursor.rotation, cursor.rotation)
            System.arraycopy(copy, cursor.rotation, chars, 0, length - cursor.rotation)
        }
        if (reverse) {
            val reversed = CharArray(length)
            cursor.index = 0
            // Index 0 receives chars[length - 1]. As in the first loop, the reflective call under
            // the same cache key advances cursor.index.
            while (cursor.index < length) {
                reversed[cursor.index] = chars[length - cursor.index - 1]
                try {
                    var method = ReflectionRegistry.methodCache[698798718]
                    if (method == null) {
                        val type = ReflectionRegistry.findClass(
                            44 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            KeyEvent.getModifierMetaStateMask().toByte() + 1272,
                            View.MeasureSpec.getMode(0).toChar()
                        ) as Class<*>
                        method = type.getMethod(buildName(0, 0, 1), Any::class.java, Any::class.java)
                        ReflectionRegistry.methodCache[698798718] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            chars = reversed
        }
        return String(chars)
    }

    // Builds a reflective member name from the byte table.
    private fun buildName(first: Byte, second: Int, third: Byte): String {
        // When first is 0, count is 1, so the loop stores only third + 107 and returns before it
        // reads NAME_BYTES. Longer names would subtract each table byte from the previous value.
        val count = 1 - first * 4
        var index = second * 3 + 4
        val bytes = NAME_BYTES
        var value = third + 107
        val result = ByteArray(count)
        var position = 0
        while (true) {
            val next = position + 1
            result[position] = value.toByte()
            if (next == count) {
                return String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
            }
            val step = bytes[index]
            index++
            position = next
            value = -step + value
        }
    }
}
