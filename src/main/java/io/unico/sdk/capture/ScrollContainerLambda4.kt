/*
 * Supplies a ScrollCaptureSearch.State when invoked by resolving a FocusedRectSource and a
 * ScrollCaptureSearch.Config from ServiceLocator and wrapping both in ScrollCaptureStateImpl. If
 * either cannot be resolved, it throws NotImplementedError whose message is the type's simple name
 * plus text built by decryptText. decryptText gets its helper methods by reflection, caches them
 * in MethodCache under fixed int keys, and takes their names from decodeText. The init block must
 * run first, because it fills sourceBytes, chars and seed, which both decoders read.
 */
package io.unico.sdk.capture

import java.lang.reflect.Method

internal object ScrollContainerLambda4 : () -> ScrollCaptureSearch.State {
    override fun invoke(): ScrollCaptureSearch.State {
        return createState()
    }

    private var sourceBytes: ByteArray? = null
    private var sourceSeed: Int = 0

    private var chars: CharArray = CharArray(0)
    private var seed: Long = 0L

    private var cursor: Int = 0
    private var step: Int = 1

    private var dispatchIndex: Int = 0
    private var drawableIndex: Int = 1

    private fun initSource() {
        sourceBytes = ByteArray(0)
        sourceSeed = 168
    }

    private fun initChars() {
        chars = CharArray(0)
        seed = 3078691402549212885.toLong()
    }

    /**
     * This runs once when the object is first accessed. dispatchIndex is 0, so check is 17 and
     * drawableIndex becomes 17. Because 17 is odd, the NullPointerException branch is not taken.
     */
    init {
        initSource()
        cursor = 0
        step = 1
        dispatchIndex = 0
        drawableIndex = 1
        initChars()
        val check = dispatchIndex + 17
        drawableIndex = check % 128
        if (check % 2 == 0) throw NullPointerException()
    }

    // Builds a reflective method name from sourceBytes.
    private fun decodeText(count: Byte, position: Int, base: Int, out: Array<Any?>) {
        val src = sourceBytes
        var x = 101 - (base * 4)
        val len = 1 + (count.toInt() * 2)
        var srcIdx = 4 + (position * 3)
        val dst = ByteArray(len)
        if (src == null) {
            x -= srcIdx
            srcIdx++
        }

        var write = 0
        while (true) {
            val next = write + 1
            dst[write] = x.toByte()
            if (next == len) break
            val b = src!![srcIdx]
            srcIdx++
            write = next
            x -= b.toInt()
        }

        out[0] = java.lang.String(dst, 0).toString()
    }

    // Decrypts a slice of chars through reflectively resolved helper methods.
    private fun decryptText(key: Char, offset: Int, length: Int, out: Array<Any?>) {
        try {
            val dispatchNode4 = AutoInitDispatcher()
            val decodedLongs = LongArray(length)
            dispatchNode4.index = 0

            // Nothing in this loop body changes dispatchNode4.index, so the loop ends only if the
            // reflected advance method moves it forward.
            while (dispatchNode4.index < length) {
                val slot = dispatchNode4.index
                val c = chars[offset + dispatchNode4.index]

                // Each lookup runs getMethod only on its first miss. After that the Method is
                // reused from MethodCache under the same key.
                var toLong: Any? = MethodCache.methods.get(1526814333)
                if (toLong == null) {
                    val owner = MethodCache.loadClass(51, 867, 30725.toChar()) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeText(0, 0, 0, name)
                    toLong = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    MethodCache.methods.put(1526814333, toLong)
                }
                val decoded = (toLong as Method).invoke(null, c.code) as Long

                var transform: Any? = MethodCache.methods.get(790308448)
                if (transform == null) {
                    val owner = MethodCache.loadClass(47, 645, '\u0000') as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeText(0, 0, 1, name)
                    transform = owner.getMethod(
                        name[0] as String,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Long::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    MethodCache.methods.put(790308448, transform)
                }
                decodedLongs[slot] = (transform as Method).invoke(null, decoded, dispatchNode4.index.toLong(), seed, key.code) as Long

                var advance: Any? = MethodCache.methods.get(-1779552714)
                if (advance == null) {
                    advance = (MethodCache.loadClass(55, 52, 16897.toChar()) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods.put(-1779552714, advance)
                }
                (advance as Method).invoke(null, dispatchNode4, dispatchNode4)

                // Only the counters are updated here, and they stay within 0..127 through % 128.
                // With step 1, cursor becomes 110.
                val next = step + 109
                cursor = next % 128
            }

            val resultChars = CharArray(length)
            dispatchNode4.index = 0
            // This second pass resets the index and converts the collected longs in the same order
            // as the first pass.
            while (dispatchNode4.index < length) {
                resultChars[dispatchNode4.index] = decodedLongs[dispatchNode4.index].toInt().toChar()

                var advance: Any? = MethodCache.methods.get(-1779552714)
                if (advance == null) {
                    advance = (MethodCache.loadClass(55, 52, 16897.toChar()) as Class<*>)
                        .getMethod("", Any::class.java, Any::class.java)
                    MethodCache.methods.put(-1779552714, advance)
                }
                (advance as Method).invoke(null, dispatchNode4, dispatchNode4)
            }

            val text = String(resultChars)
            val next = cursor + 21
            step = next % 128
            out[0] = text
        } catch (e: Throwable) {
            // Reflective invoke wraps failures, so the cause is rethrown when one exists.
            // Otherwise the original throwable is rethrown.
            throw e.cause ?: e
        }
    }

    /**
     * Both dependencies are required. The same decrypted suffix follows each missing type's simple
     * name, so only the name in the message differs.
     */
    fun createState(): ScrollCaptureSearch.State {
        val source = ServiceLocator.resolve(FocusedRectSource::class) ?: run {
            val simpleName = FocusedRectSource::class.simpleName
            val message = arrayOfNulls<Any>(1)
            decryptText('\u0000', 105, 28, message)
            throw NotImplementedError(simpleName + (message[0] as String).intern())
        }
        val rect = source as FocusedRectSource
        val config = ServiceLocator.resolve(ScrollCaptureSearch.Config::class) ?: run {
            val simpleName = ScrollCaptureSearch.Config::class.simpleName
            val message = arrayOfNulls<Any>(1)
            decryptText('\u0000', 105, 28, message)
            throw NotImplementedError(simpleName + (message[0] as String).intern())
        }
        return ScrollCaptureStateImpl(rect, config as ScrollCaptureSearch.Config)
    }

}
