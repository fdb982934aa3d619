/*
 * Holds the productionKeyMobile object that Gson deserializes, and exposes it through
 * getProductionKey, equals, hashCode and toString. Each of those methods steps the shared
 * companion counters counterA and counterB modulo 128. The companion also builds text at run time:
 * toString passes five derived numbers to decode, which looks up helper methods by reflection,
 * caches them in ReflectionCache.methodCache, and assembles characters from byteTable or
 * shortTable. decode gets the helper method names from buildString, which reads keyBytes, so the
 * companion init block has run initKeys before any decode call. All of this state is static and
 * shared by every instance.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

/**
 * Gson fills productionKeyMobile from the JSON field of the same name; because the parameter is
 * private, callers read it only through getProductionKey.
 */
class ProductionKeyResponse(
    @SerializedName("productionKeyMobile")
    private val productionKeyMobile: ProductionKey
) {
    companion object {

        /**
         * Table entries and seeds are xored with MASK before use; after toInt the upper 32 bits of
         * MASK drop away, and a later toByte or toShort keeps only its low 8 or 16 bits.
         */
        private const val MASK = 0x7b7b95aab8e3683dL

        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        /**
         * Runs when the companion is first initialized, so keyBytes is set before buildString can
         * read it.
         */
        init { initKeys() }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keySeed = 140
        }

        /**
         * decode reads characters from byteTable when it is non-null and from shortTable
         * otherwise, passing each entry through MASK first.
         */
        private var shortTable: ShortArray? = null
        /**
         * tokenA and tokenB are stepped modulo 128 as decode runs; the parity of the stepped
         * tokenB value decides whether the start position gets an extra 1.
         */
        private var tokenA: Int = 0
        private var tokenB: Int = 1
        private var counterA: Int = 0
        private var counterB: Int = 1
        /**
         * These seeds are passed to the reflected helpers, and once xored with MASK they also
         * shift table indexes and counts.
         */
        private var seedX: Int = -917524863
        private var seedY: Int = -1193056211
        private var seedZ: Int = -1484088483
        private var byteTable: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string into out[0].
        private fun decode(mask: Byte, base: Int, index: Int, offset: Int, step: Short, out: Array<Any?>) {
            // work carries position, current, previous and counter through the character walk; the
            // same object goes to the third reflected helper, and its current field then becomes
            // the first appended character.
            val work = DecoderState()
            val sb = StringBuilder()
            val seedYValue = seedY
            var count: Int
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = seedYValue
                args[0] = offset
                // The Method is looked up once and cached under this key; the index lookup further
                // down uses the same key, so whichever call runs first fills the entry for both.
                var method: Any? = ReflectionCache.methodCache[-788997336]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        54 - KeyEvent.getModifierMetaStateMask().toByte(),
                        1037 - Color.alpha(0),
                        KeyEvent.getDeadChar(0, 0).toChar()
                    ) as Class<*>
                    val b1: Byte = 2
                    val b2 = (b1 - 2).toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildString(b1.toShort(), b2.toInt(), b2.toShort(), name)
                    method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache[-788997336] = method
                }
                // count is the number of characters to produce; the value -1 switches to reading
                // the count from a table instead.
                count = (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps any exception the target throws in
                // InvocationTargetException, so rethrowing the cause surfaces the target's own
                // exception.
                throw e.cause ?: e
            }
            val skip: Int
            if (count == -1) {
                val t = tokenA + 27
                tokenB = t % 128
                skip = 1
            } else {
                skip = 0
            }
            if (skip != 0) {
                var table = byteTable
                if (table != null) {
                    val length = table.size
                    val bs = ByteArray(length)
                    // Every byte goes through a one-argument reflected helper into a fresh copy;
                    // byteTable itself stays unchanged and only the local table reference moves to
                    // the copy.
                    for (k in 0 until length) {
                        val b1 = table[k]
                        val value: Byte
                        try {
                            val args = arrayOf<Any?>(b1.toInt())
                            var method: Any? = ReflectionCache.methodCache[1731179746]
                            if (method == null) {
                                val first = TextUtils.getTrimmedLength("") + 28
                                val second = 2688 - (ViewConfiguration.getScrollBarSize() shr 8)
                                val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                                val cls = ReflectionCache.loadClass(
                                    first,
                                    second,
                                    ((if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1).toChar()
                                ) as Class<*>
                                val b2: Byte = 1
                                val b3 = (b2 - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                buildString(b2.toShort(), b3.toInt(), b3.toShort(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methodCache[1731179746] = method
                            }
                            value = (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        bs[k] = value
                    }
                    val t = tokenB + 91
                    tokenA = t % 128
                    table = bs
                }
                // table is non-null here whenever byteTable was, so the shortTable branch runs
                // only when byteTable is null.
                if (table != null) {
                    val t = tokenB + 53
                    tokenA = t % 128
                    val tableBytes = byteTable
                    val seedZValue = seedZ
                    val slot: Int
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = seedZValue
                        args[0] = index
                        var method: Any? = ReflectionCache.methodCache[-788997336]
                        if (method == null) {
                            val first = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 55
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val length = PointF.length(0.0F, 0.0F)
                            val cls = ReflectionCache.loadClass(
                                first,
                                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 1036,
                                (if (length > 0.0F) 1 else if (length == 0.0F) 0 else -1).toChar()
                            ) as Class<*>
                            val b1: Byte = 2
                            val b2 = (b1 - 2).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildString(b1.toShort(), b2.toInt(), b2.toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[-788997336] = method
                        }
                        slot = (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The table entry's low byte after MASK is added to the masked seedY term and
                    // the sum is truncated to a byte, so count falls in -128..127; a zero or
                    // negative count skips the character walk and leaves sb empty.
                    count = ((tableBytes!![slot].toLong() xor MASK).toInt().toByte() +
                            (seedY.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    // The shortTable index is index plus the masked seedZ term, and the sum is
                    // truncated to a short, so count falls in -32768..32767.
                    count = ((shortTable!![index + (seedZ.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                            (seedY.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            if (count > 0) {
                val t = tokenB + 89
                var next = t % 128
                tokenA = next
                // For example, with index 10, count 5 and a masked seed term s, start is 10 + 5 -
                // 2 + s = 13 + s before extra is added.
                val start = index + count - 2 + (seedZ.toLong() xor MASK).toInt()
                val extra: Int
                if (skip != 0) {
                    next += 45
                    tokenB = next % 128
                    // extra is 1 only when the stepped token value is odd, and it is used only on
                    // the table path (skip set).
                    extra = if (next % 2 != 0) 1 else 0
                } else {
                    extra = 0
                }
                work.position = start + extra
                val seedXValue = seedX
                val result: Any?
                try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = sb
                    args[2] = seedXValue
                    args[1] = base
                    args[0] = work
                    var method: Any? = ReflectionCache.methodCache[-1387297828]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            Drawable.resolveOpacity(0, 0) + 28,
                            3029 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            ((ViewConfiguration.getLongPressTimeout() shr 16) + 32616).toChar()
                        ) as Class<*>
                        val b1: Byte = 0
                        val b2 = b1
                        val name = arrayOfNulls<Any>(1)
                        buildString(b1.toShort(), b2.toInt(), b2.toShort(), name)
                        method = cls.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        ReflectionCache.methodCache[-1387297828] = method
                    }
                    result = (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(work.current)
                work.previous = work.current
                var table = byteTable
                if (table != null) {
                    val length = table.size
                    val bs = ByteArray(length)
                    for (k in 0 until length) {
                        val step2 = tokenB + 1
                        tokenA = step2 % 128
                        bs[k] = (table[k].toLong() xor MASK).toInt().toByte()
                    }
                    table = bs
                }
                val useBytes: Int
                // useBytes is 1 whenever byteTable is non-null, so the loop below reads byteTable
                // rather than shortTable.
                if (table != null) {
                    useBytes = 1
                } else {
                    val step2 = tokenB + 67
                    tokenA = step2 % 128
                    useBytes = 0
                }
                work.counter = 1
                // Appends count - 1 more characters, moving position down one entry per character.
                // Each character is previous + ((entry + step) xor mask), with entry + step
                // truncated to the table's width before the xor. Example: previous 97, entry 3
                // after MASK, step 36, mask 0 gives 97 + (39 xor 0) = 136. A negative mask is
                // sign-extended by toInt.
                while (work.counter < count) {
                    if (useBytes != 0) {
                        val b1 = (byteTable!![work.position--].toLong() xor MASK).toInt().toByte()
                        work.current = work.previous + ((b1 + step).toByte().toInt() xor mask.toInt())
                    } else {
                        val s1 = (shortTable!![work.position--].toLong() xor MASK).toInt().toShort()
                        work.current = work.previous + ((s1 + step).toShort().toInt() xor mask.toInt())
                    }
                    sb.append(work.current)
                    work.previous = work.current
                    work.counter++
                }
            }
            // The caller reads the decoded text from out[0].
            out[0] = sb.toString()
        }

        /**
         * Produces a string of length 1 - 2 * lengthKey. The first byte is seed + 103, and each
         * later byte subtracts keyBytes[pos], with pos starting at 4 - 4 * offsetKey and rising by
         * one per byte. With lengthKey 0 the length is 1, so the loop stores one byte and returns
         * before it reads keyBytes.
         */
        private fun buildString(seed: Short, lengthKey: Int, offsetKey: Short, out: Array<Any?>) {
            var pos = 3 - offsetKey * 4
            val bytes = keyBytes
            val length = 1 - lengthKey * 2
            var value = seed + 103
            val dest = ByteArray(length)
            var idx: Int
            if (bytes == null) {
                value = length + -pos
                idx = 0
            } else {
                idx = 0
            }
            while (true) {
                pos++
                val nextIdx = idx + 1
                dest[idx] = value.toByte()
                if (nextIdx == length) {
                    // Each byte is masked to 0..255 and used directly as a char code.
                    out[0] = String(CharArray(dest.size) { (dest[it].toInt() and 0xff).toChar() })
                    return
                }
                value += -bytes!![pos]
                idx = nextIdx
            }
        }
    }

    /**
     * Returns productionKeyMobile and steps counterB from counterA along the way.
     */
    fun getProductionKey(): ProductionKey {
        val current = counterA
        val t = current + 63
        counterB = t % 128
        val key = productionKeyMobile
        val t2 = current + 67
        counterB = t2 % 128
        if (t2 % 2 == 0) {
            throw NullPointerException()
        }
        return key
    }

    /**
     * Compares instances through productionKeyMobile alone, and each branch also steps counterA or
     * counterB modulo 128.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            val t = counterA + 111
            counterB = t % 128
            return t % 2 != 0
        }
        if (other !is ProductionKeyResponse) {
            val current = counterB
            val t = current + 79
            counterA = t % 128
            val t2 = current + 61
            counterA = t2 % 128
            return false
        }
        if (productionKeyMobile != other.productionKeyMobile) {
            val t = counterA + 45
            counterB = t % 128
            return t % 2 == 0
        }
        return true
    }

    /**
     * The returned value comes from productionKeyMobile.hashCode(), and counterA is stepped from
     * counterB on the way.
     */
    override fun hashCode(): Int {
        val t = counterB + 89
        counterA = t % 128
        if (t % 2 != 0) {
            productionKeyMobile.hashCode()
            throw NullPointerException()
        }
        val hashCode = productionKeyMobile.hashCode()
        val t2 = counterB + 27
        counterA = t2 % 128
        if (t2 % 2 != 0) {
            39 / 0
        }
        return hashCode
    }

    /**
     * Decodes a prefix with decode, using five values built from platform calls plus fixed
     * offsets. It then interns that prefix and appends the key's own toString and a closing
     * parenthesis.
     */
    override fun toString(): String {
        val mask = (-63 - View.MeasureSpec.getSize(0)).toByte()
        val base = -1907148406 - (android.os.Process.myPid() shr 22)
        val index = -527037280 - TextUtils.indexOf("", "")
        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
        val offset = (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1) - 16
        val step = (36 - TextUtils.getOffsetBefore("", 0)).toShort()
        val out = arrayOfNulls<Any>(1)
        decode(mask, base, index, offset, step, out)
        val result = (out[0] as String).intern() + productionKeyMobile + ")"
        val t = counterA + 29
        counterB = t % 128
        return result
    }
}
