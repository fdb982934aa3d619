/*
 * Supplies a CacheCleaner on demand: invoke delegates to create, which wraps the CaptureComponent
 * found in DependencyRegistry in a ClearCache, or throws NotImplementedError whose message is the
 * component's simple name plus a suffix rebuilt by decryptMessage. decryptMessage passes each
 * stored character through static methods that it locates by reflection through MethodCache and
 * keeps in MethodCache.methods under fixed integer keys, so each lookup runs only once per key.
 * decodeMethodName produces the names handed to getMethod. The counter fields change on every call
 * but no returned value depends on them.
 */
package io.unico.sdk.capture

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing () -> CacheCleaner lets this object be passed wherever a cleaner factory function
 * is expected; calling it gives the same result as calling create.
 */
internal object ClearCacheProvider : () -> CacheCleaner {

    // Encrypted message characters and the key used by decryptMessage
    private var encryptedChars: CharArray = charArrayOf()
    private var messageKey: Long = -3556920718324270685L

    // Encoded method names used by decodeMethodName
    private var encodedNames: ByteArray? = byteArrayOf()
    private var nameMask: Int = 40

    // These counters only feed parity checks
    private var decryptCounter = 0
    private var decryptState = 1
    private var invokeCounter = 0
    private var invokeSeed = 1

    /**
     * With invokeSeed starting at 1, next is 36, so invokeCounter starts at 36; the computed
     * parity is not used.
     */
    init {
        val next = invokeSeed + 35
        invokeCounter = next % 128
        val parity = next % 2
    }

    /**
     * Rebuilds a string of length characters read from encryptedChars beginning at start, in two
     * passes: first each character becomes a Long through two reflected calls, the second of which
     * also mixes in the position, messageKey and key; then each Long is narrowed to a Char.
     */
    private fun decryptMessage(key: Char, start: Int, length: Int): String {
        val guard = 2 % 2
        val cursor = DecryptCursor()
        val values = LongArray(length)
        cursor.position = 0
        while (cursor.position < length) {
            val step = decryptState + 3
            decryptCounter = step % 128
            val stepParity = step % 2
            val index = cursor.position
            val encrypted = encryptedChars[start + cursor.position]
            val mixed = try {
                // The Method is looked up only when no entry exists under this key; later
                // iterations and later calls reuse the cached one.
                var method = MethodCache.methods.get(1526814333)
                if (method == null) {
                    val classSeed = 51 - (ViewConfiguration.getTapTimeout() shr 16)
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = MethodCache.loadClass(
                        classSeed,
                        java.lang.Long.signum(zoomControlsTimeout) + 866,
                        ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 30725).toChar()
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    method = owner.getMethod(
                        decodeMethodName(nameSeed.toInt(), nameSeed.toInt(), nameSeed + 1),
                        Int::class.javaPrimitiveType
                    )
                    MethodCache.methods.put(1526814333, method)
                }
                (method as Method).invoke(null, encrypted.code) as Long
            } catch (e: Throwable) {
                // Reflection wraps exceptions thrown by the target in InvocationTargetException,
                // so rethrowing the cause lets callers see the underlying exception, while errors
                // raised before the call, which have no cause, pass through unchanged.
                throw e.cause ?: e
            }
            val position = cursor.position.toLong()
            val currentKey = messageKey
            val decoded = try {
                var method = MethodCache.methods.get(790308448)
                if (method == null) {
                    val owner = MethodCache.loadClass(
                        47 - (ViewConfiguration.getTapTimeout() shr 16),
                        644 - TextUtils.lastIndexOf("", '0', 0),
                        (ViewConfiguration.getScrollBarSize() shr 8).toChar()
                    ) as Class<*>
                    val nameSeed: Byte = 0
                    method = owner.getMethod(
                        decodeMethodName(nameSeed.toInt(), nameSeed.toInt(), nameSeed.toInt()),
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    MethodCache.methods.put(790308448, method)
                }
                (method as Method).invoke(null, mixed, position, currentKey, key.code) as Long
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // index was captured before the cursor-advancing call below, so this write lands on
            // the position being decoded.
            values[index] = decoded
            // Nothing else in this loop changes cursor.position, so the loop ends only because
            // this call, handed the cursor, moves it forward.
            try {
                var method = MethodCache.methods.get(-1779552714)
                if (method == null) {
                    val classSeed = 55 - Gravity.getAbsoluteGravity(0, 0)
                    val nameSeed = (ViewConfiguration.getEdgeSlop() shr 16) + 52
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    method = (MethodCache.loadClass(
                        classSeed,
                        nameSeed,
                        (16897 - java.lang.Long.signum(packedPositionForGroup)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods.put(-1779552714, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        val chars = CharArray(length)
        // The cursor is reset so the second pass walks the same range from 0 up to length.
        cursor.position = 0
        while (cursor.position < length) {
            val step = decryptState + 35
            decryptCounter = step % 128
            val stepParity = step % 2
            // toInt().toChar() keeps only the low 16 bits of each decoded Long; any higher bits
            // are discarded.
            chars[cursor.position] = values[cursor.position].toInt().toChar()
            try {
                var method = MethodCache.methods.get(-1779552714)
                if (method == null) {
                    val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                    method = (MethodCache.loadClass(
                        56 - java.lang.Long.signum(elapsedCpuTime),
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 52,
                        (16897 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods.put(-1779552714, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(chars)
    }

    /**
     * Delegates to create; the arithmetic around it updates invokeCounter and invokeSeed but never
     * changes the returned cleaner.
     */
    override fun invoke(): CacheCleaner {
        val guard = 2 % 2
        val first = invokeSeed + 17
        invokeCounter = first % 128
        val firstParity = first % 2
        val cleaner = create()
        val second = invokeCounter + 73
        invokeSeed = second % 128
        val secondParity = second % 2
        return cleaner
    }

    // Builds the cleaner from the registered component; fails when none is registered
    fun create(): CacheCleaner {
        val found = DependencyRegistry.find(CaptureComponent::class)
        if (found != null) {
            // The cast relies on the registry returning a CaptureComponent for that class key; any
            // other object would raise ClassCastException.
            return ClearCache(found as CaptureComponent)
        }
        val simpleName = CaptureComponent::class.simpleName
        val key = TextUtils.getTrimmedLength("").toChar()
        val start = TextUtils.getOffsetAfter("", 0) + 92
        val length = View.MeasureSpec.makeMeasureSpec(0, 0) + 28
        // The message is the component's simple name followed by the interned decrypted text, and
        // the error propagates to whoever invoked the provider.
        throw NotImplementedError(simpleName + decryptMessage(key, start, length).intern())
    }

    /**
     * Fills 1 - 2*lengthSeed bytes, starting from valueSeed*4 + 97 and subtracting successive
     * encodedNames entries, then turns them into a String. With lengthSeed 0, as in both calls
     * here, the array holds one byte, the loop returns on its first pass and the table is never
     * read.
     */
    private fun decodeMethodName(offsetSeed: Int, lengthSeed: Int, valueSeed: Int): String {
        var value = valueSeed * 4 + 97
        val table = encodedNames
        val doubled = lengthSeed * 2
        var tableIndex = 3 - offsetSeed * 4
        val bytes = ByteArray(1 - doubled)
        val last = 0 - doubled
        var index = 0
        // encodedNames is initialised to an empty array and never reassigned, so it is not null
        // and this sign flip is skipped.
        if (table == null) {
            value = -value + last
        }
        while (true) {
            bytes[index] = value.toByte()
            tableIndex++
            if (index == last) {
                // The String(byte[], int hibyte) constructor builds each character from hibyte 0
                // and the byte's unsigned value, so only character codes 0 to 255 can appear.
                return java.lang.String(bytes, 0).toString()
            }
            index++
            value = -table!![tableIndex] + value
        }
    }
}
