/*
 * Supplies a ContextComponent that wraps the Context registered with ServiceLocator, reachable
 * both through create() and through the function-type invoke(). When no Context is registered,
 * create() appends a string produced by decode to the Context class's simple name and throws
 * NotImplementedError with that message. decode shifts each input char by an offset, maps it
 * through a reflected helper using the shared seed, lets a second reflected helper move a
 * CharCursor on, then optionally rotates and reverses the result. Reflected Method objects are
 * looked up once and kept in ReflectionCache.methods under fixed integer keys. The object's init
 * runs initKeyBytes and initState first, because decodeName reads keyBytes and decode reads seed.
 */
package io.unico.sdk.capture

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implementing () -> ContextComponent lets this object be passed wherever a zero-argument factory
 * is expected; calling it goes through invoke(), which delegates to create().
 */
internal object ContentInsetsProvider : () -> ContextComponent {
    /**
     * decodeName subtracts these bytes one by one from its running value; initKeyBytes sets them
     * to an empty array.
     */
    private var keyBytes: ByteArray? = null
    private var keyBase: Int = 0
    /**
     * Passed, together with each char, to the reflected char helper in decode; set only by
     * initState.
     */
    private var seed: Int = 0
    /**
     * These four counters are rewritten as (another counter + constant) % 128, so after any update
     * they lie in 0..127.
     */
    private var indexA: Int = 0
    private var indexB: Int = 0
    private var counterA: Int = 0
    private var counterB: Int = 0

    /**
     * initKeyBytes and initState run before anything else here, so keyBytes and seed are set
     * before any decode or decodeName call can read them.
     */
    init {
        initKeyBytes()
        indexA = 0
        indexB = 1
        counterA = 0
        counterB = 1
        initState()
        // counterA is 0 at this point, so check is 109, which is odd, and counterB becomes 109.
        val check = counterA + 109
        counterB = check % 128
        if (check % 2 == 0) {
            throw NullPointerException()
        }
    }

    fun create(): ContextComponent {
        // A null result is treated as "no Context registered" and ends in an exception instead of
        // a component.
        val instance = ServiceLocator.resolve(Context::class)
        if (instance == null) {
            val simpleName = Context::class.simpleName
            val args: Array<Any?> = arrayOfNulls<Any?>(1)
            // decode writes its result into args[0]; its numeric arguments are computed from
            // ViewConfiguration static values.
            decode(
                (ViewConfiguration.getTouchSlop() shr 8) + 5,
                true,
                "",
                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 245,
                28 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                args
            )
            // The message is the Context simple name followed by the interned decoded text.
            throw NotImplementedError(simpleName + (args[0] as String).intern())
        }
        // The cast assumes whatever ServiceLocator returned for Context::class really is a
        // Context.
        return ContextComponent(instance as Context)
    }

    override fun invoke(): ContextComponent {
        val check = counterA + 51
        counterB = check % 128
        val insets = create()
        val nextCheck = counterA + 57
        counterB = nextCheck % 128
        // counterA stays 0 in this object, so nextCheck is 57 (odd) and counterB ends at 57.
        if (nextCheck % 2 == 0) {
            throw NullPointerException()
        }
        return insets
    }

    // Decodes an obfuscated string through helper methods loaded by reflection, then rotates and optionally reverses it.
    private fun decode(rotation: Int, reverse: Boolean, chars: String?, offset: Int, length: Int, out: Array<Any?>) {
        // indexB keeps its initial 1 in this object, so check is 20, no exception is thrown and
        // indexA becomes 20.
        val check = indexB + 19
        indexA = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
        val inputChars = chars?.toCharArray()
        // The loop never increments cursor.position itself; it relies on the reflected helper,
        // which receives the cursor, to move it forward.
        val cursor = CharCursor()
        var decoded = CharArray(length)
        cursor.position = 0
        while (cursor.position < length) {
            val step = indexB + 21
            indexA = step % 128
            cursor.current = inputChars!![cursor.position]
            // Each input char is first shifted by offset, e.g. offset 3 turns 'a' (97) into 'd'
            // (100), before the helper maps it further.
            decoded[cursor.position] = (offset + cursor.current.code).toChar()
            val position = cursor.position
            val current = decoded[position]
            val charValue: Char
            try {
                // On the first call the class comes from ReflectionCache.loadClass and the method
                // name from decodeName; later calls reuse the cached Method.
                var method = ReflectionCache.methods[-636811389]
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        27 - KeyEvent.getDeadChar(0, 0),
                        TextUtils.lastIndexOf("", '0') + 2579,
                        TextUtils.indexOf("", "", 0).toChar()
                    ) as Class<*>
                    val nameArgs: Array<Any?> = arrayOfNulls<Any?>(1)
                    decodeName(0, 0, 0, nameArgs)
                    method = type.getMethod(nameArgs[0] as String, Int::class.java, Int::class.java)
                    ReflectionCache.methods[-636811389] = method
                }
                // The helper is static (receiver null); it takes the shifted char code and seed,
                // and its Char result replaces the shifted char.
                charValue = (method as Method).invoke(null, current.code, seed) as Char
            } catch (throwable: Throwable) {
                // Reflection wraps the helper's exceptions, so the cause is rethrown to surface
                // the helper's own exception.
                throw throwable.cause ?: throwable
            }
            decoded[position] = charValue
            try {
                var method = ReflectionCache.methods[698798718]
                if (method == null) {
                    val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                    val type = ReflectionCache.loadClass(
                        43 - KeyEvent.getModifierMetaStateMask().toByte(),
                        KeyEvent.getDeadChar(0, 0) + 1271,
                        (globalActionKeyTimeout.compareTo(0L) - 1).toChar()
                    ) as Class<*>
                    val nameArgs: Array<Any?> = arrayOfNulls<Any?>(1)
                    decodeName(0, 1, 0, nameArgs)
                    method = type.getMethod(nameArgs[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods[698798718] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (throwable: Throwable) {
                throw throwable.cause ?: throwable
            }
        }
        // Rotates left by rotation, e.g. length 5 "abcde" with rotation 2: copy[0..2) goes to
        // positions 3..4 and copy[2..5) to 0..2, giving "cdeab"; rotation must not exceed length
        // or arraycopy throws.
        if (rotation > 0) {
            val step = indexB + 25
            indexA = step % 128
            cursor.shift = rotation
            val copy = CharArray(length)
            System.arraycopy(decoded, 0, copy, 0, length)
            System.arraycopy(copy, 0, decoded, length - cursor.shift, cursor.shift)
            System.arraycopy(copy, cursor.shift, decoded, 0, length - cursor.shift)
        }
        // Fills reversed back to front, so reversed[i] = decoded[length - 1 - i]; the cursor again
        // depends on the reflected helper to advance.
        if (reverse) {
            val reversed = CharArray(length)
            cursor.position = 0
            while (cursor.position < length) {
                reversed[cursor.position] = decoded[length - cursor.position - 1]
                try {
                    var method = ReflectionCache.methods[698798718]
                    if (method == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val type = ReflectionCache.loadClass(
                            43 - TextUtils.indexOf("", '0'),
                            1271 - Drawable.resolveOpacity(0, 0),
                            (packedPosition.compareTo(0L) + 1).toChar()
                        ) as Class<*>
                        val nameArgs: Array<Any?> = arrayOfNulls<Any?>(1)
                        decodeName(0, 1, 0, nameArgs)
                        method = type.getMethod(nameArgs[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[698798718] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (throwable: Throwable) {
                    throw throwable.cause ?: throwable
                }
            }
            decoded = reversed
        }
        // The result is returned through out[0] instead of a return value.
        out[0] = String(decoded)
    }

    @JvmStatic
    internal fun initState() {
        seed = -1870008676
    }

    // Builds a reflective method name from the key bytes.
    private fun decodeName(first: Int, second: Int, third: Short, out: Array<Any?>) {
        // With third = 0 the key index starts at 4, and with first = 0 size is 1.
        var keyIndex = 4 - third * 4
        val size = 1 - first * 2
        var value = second + 107
        val key = keyBytes
        val result = ByteArray(size)
        var index: Int
        // Only a null keyBytes changes the start value to keyIndex - size; initKeyBytes makes
        // keyBytes non-null.
        if (key == null) {
            val previous = keyIndex
            keyIndex++
            value = previous + -size
            index = 0
        } else {
            index = 0
        }
        while (true) {
            val next = index + 1
            result[index] = value.toByte()
            // With size 1 the single byte second + 107 is stored and the method returns before
            // keyBytes is ever indexed.
            if (next == size) {
                // ISO-8859-1 maps every byte to one char, with negative bytes becoming chars
                // 128..255.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val keyByte = key!![keyIndex]
            keyIndex++
            value += -keyByte
            index = next
        }
    }

    @JvmStatic
    internal fun initKeyBytes() {
        // decodeName only indexes this array when it must build more than one byte.
        keyBytes = byteArrayOf()
        keyBase = 161
    }
}
