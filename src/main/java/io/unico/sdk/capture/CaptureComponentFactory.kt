/*
 * Builds a CaptureComponent from five dependencies fetched from ServiceLocator, and serves as a
 * no-argument function whose invoke delegates to create. When a dependency is missing, create
 * throws NotImplementedError with the type's simple name plus a suffix made by decodeString.
 * decodeString turns each character into a long through a reflected transform method, masks it
 * with cipherKey, then rebuilds the characters. The reflected methods are looked up once, under
 * names built by decodeName, and cached in ReflectionCache.methods. init must set nameBytes and
 * cipherKey before any decode runs.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object CaptureComponentFactory : (() -> Any) {
    // Seed bytes for the reflected method names.
    private var nameBytes: ByteArray? = null

    private var nameSeed = 0

    // Key mixed into every decoded character.
    private var cipherKey = 0L

    /**
     * These four counters only feed each other, and each update keeps them in 0..127 via modulo
     * 128.
     */
    private var decodeState = 0
    private var decodeStateNext = 1
    private var invokeState = 0
    private var invokeStateNext = 1

    /**
     * nameBytes must be set before decodeName is first used, so initNameBytes runs first.
     */
    init {
        initNameBytes()
        decodeState = 0
        decodeStateNext = 1
        invokeState = 0
        invokeStateNext = 1
        initCipherKey()
        val t = invokeStateNext + 75
        invokeState = t % 128
    }

    // Decodes an encoded string one character at a time through reflected helpers.
    private fun decodeString(encoded: String?, key: Int): String {
        val chars: CharArray
        // Null input throws NullPointerException before any reflection happens.
        if (encoded != null) {
            val t = decodeState + 83
            decodeStateNext = t % 128
            if (t % 2 == 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            chars = encoded.toCharArray()
        } else {
            throw NullPointerException()
        }
        val state = DecodeState()
        state.key = key
        val length = chars.size
        val values = LongArray(length)
        state.index = 0
        try {
            // This loop depends on the advance call below to move state.index forward, since
            // nothing else here changes it.
            while (state.index < chars.size) {
                val position = state.index
                val c = chars[state.index]
                // The transform method is resolved by reflection only on first use and then taken
                // from the cache under this fixed key.
                var transform = ReflectionCache.methods[-1189392097]
                if (transform == null) {
                    val length1 = PointF.length(0.0f, 0.0f)
                    val owner = ReflectionCache.loadClass(
                        27 - TextUtils.indexOf("", ""),
                        2633 - (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1),
                        (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
                    ) as Class<*>
                    transform = owner.getMethod(
                        decodeName(0, 1, -1),
                        Int::class.javaPrimitiveType,
                        Any::class.java,
                        Any::class.java
                    )
                    ReflectionCache.methods[-1189392097] = transform
                }
                // The transform gets the character code and the shared state, so its result can
                // depend on key and index as well as the character.
                val value = (transform as Method).invoke(null, c.code, state, state) as Long
                // cipherKey is fixed by initCipherKey, so every character is XORed with the same
                // mask.
                values[position] = value xor (cipherKey xor 0xb1197bfa120771aauL.toLong())
                var advance = ReflectionCache.methods[-731638236]
                if (advance == null) {
                    val owner = ReflectionCache.loadClass(
                        View.getDefaultSize(0, 0) + 46,
                        View.MeasureSpec.getMode(0) + 2716,
                        (Color.blue(0) + 45117).toChar()
                    ) as Class<*>
                    advance = owner.getMethod(decodeName(0, 0, -1), Any::class.java, Any::class.java)
                    ReflectionCache.methods[-731638236] = advance
                }
                (advance as Method).invoke(null, state, state)
            }
            // The second pass keeps only the low 16 bits of each long, via toInt then toChar.
            val decoded = CharArray(length)
            state.index = 0
            while (state.index < chars.size) {
                val t = decodeStateNext + 85
                decodeState = t % 128
                decoded[state.index] = values[state.index].toInt().toChar()
                var advance = ReflectionCache.methods[-731638236]
                if (advance == null) {
                    val owner = ReflectionCache.loadClass(
                        TextUtils.lastIndexOf("", '0', 0) + 47,
                        (ViewConfiguration.getTapTimeout() shr 16) + 2716,
                        (TextUtils.lastIndexOf("", '0', 0) + 45118).toChar()
                    ) as Class<*>
                    advance = owner.getMethod(decodeName(0, 0, -1), Any::class.java, Any::class.java)
                    ReflectionCache.methods[-731638236] = advance
                }
                (advance as Method).invoke(null, state, state)
                val t2 = decodeStateNext + 3
                decodeState = t2 % 128
            }
            return String(decoded)
        } catch (e: Throwable) {
            // Method.invoke wraps failures in InvocationTargetException, so the cause is rethrown
            // to surface the helper's own exception.
            throw e.cause ?: e
        }
    }

    /**
     * Returns the same result as create, so it fails the same way when a dependency is missing.
     */
    override fun invoke(): Any {
        val c = invokeState + 111
        invokeStateNext = c % 128
        val state = create()
        val c2 = invokeState + 89
        invokeStateNext = c2 % 128
        return state
    }

    /**
     * Dependencies are looked up in a fixed order, and the first missing one aborts the build.
     */
    fun create(): CaptureComponent {
        // The suffix is decoded again on every call and interned, so equal results share one
        // String instance.
        val suffix = decodeString("", 62119 - ExpandableListView.getPackedPositionType(0L)).intern()
        val settings = (ServiceLocator.lookup(CaptureSettings::class)
            ?: throw NotImplementedError(CaptureSettings::class.simpleName + suffix)) as CaptureSettings
        val resources = (ServiceLocator.lookup(CaptureResources::class)
            ?: throw NotImplementedError(CaptureResources::class.simpleName + suffix)) as CaptureResources
        val environment = (ServiceLocator.lookup(CaptureEnvironment::class)
            ?: throw NotImplementedError(CaptureEnvironment::class.simpleName + suffix)) as CaptureEnvironment
        val tracker = (ServiceLocator.lookup(CaptureTracker::class)
            ?: throw NotImplementedError(CaptureTracker::class.simpleName + suffix)) as CaptureTracker
        val client = (ServiceLocator.lookup(CaptureClient::class)
            ?: throw NotImplementedError(CaptureClient::class.simpleName + suffix)) as CaptureClient
        return CaptureComponent(settings, resources, environment, tracker, client)
    }

    private fun initCipherKey() {
        cipherKey = 9212181695943878267L
    }

    // Builds a method name from the seed bytes.
    private fun decodeName(count: Int, offset: Int, start: Int): String {
        var value = 68 - offset
        var index = start + 4
        val source = nameBytes
        val length = count * 4
        val out = ByteArray(length + 1)
        var position = -1
        // The index-based adjustment is applied only when nameBytes was never set.
        if (source == null) {
            value += index
            position = -1
        }
        while (true) {
            index++
            position++
            out[position] = value.toByte()
            if (position == length) {
                // Each byte is masked with 0xff so values above 127 map to chars 128..255 rather
                // than negative codes.
                return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
            }
            value = source!![index] + value
        }
    }

    private fun initNameBytes() {
        nameBytes = byteArrayOf()
        nameSeed = 174
    }
}
