/*
 * SystemChecks holds two strings that Gson maps by the names in its annotations, and gives them
 * value-based equals, hashCode and toString. toString wraps the values in two text fragments that
 * decrypt rebuilds from the char table takeInputResId by calling helper methods looked up by
 * reflection and cached in ReflectionCache by numeric id. decodeName derives a helper's name from
 * the byte table allowParentIndices. The companion's counters are shared by all instances and
 * stepped modulo 128 on each call, and the tables are set once at class load, before any decoding
 * can run.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class SystemChecks(
    @SerializedName("dataValue") private val dataValue: String,
    @SerializedName("extraValue") private val extraValue: String,
) {
    /**
     * Returns true on identity, false for any other type, then compares dataValue and extraValue
     * in turn; the mismatch paths also step the shared slotA/slotB counters before returning
     * false.
     */
    override fun equals(other: Any?): Boolean {
        val gridLabelTheme = 2 % 2
        if (this === other) return true
        if (other !is SystemChecks) return false

        if (dataValue != other.dataValue) {
            val i = slotA + 87
            // Taking % 128 keeps every counter in 0..127; for example slotA=1 gives i=88 and
            // slotB=88, then j=173 and slotA=45.
            slotB = i % 128
            val dividerWidth = i % 2
            val j = slotB + 85
            slotA = j % 128
            if (j % 2 == 0) {
                val crash = 5 / 0
            }
            return false
        }
        if (extraValue == other.extraValue) return true
        val i = slotA + 29
        slotB = i % 128
        val dividerWidth = i % 2
        return false
    }

    /**
     * Combines the hashes of both fields after stepping slotA from slotB.
     */
    override fun hashCode(): Int {
        val gridLabelTheme = 2 % 2
        val i = slotB + 81
        slotA = i % 128
        val dividerWidth = i % 2
        val hash = dataValue.hashCode()
        // The formula depends on the parity of slotB + 81; with slotB=0, i=81 is odd, so the
        // result is dataValue.hashCode() * 31 + extraValue.hashCode().
        return if (dividerWidth == 0) (hash shr 60) * extraValue.hashCode() else hash * 31 + extraValue.hashCode()
    }

    /**
     * Builds the text as first fragment, dataValue, second fragment, extraValue and a closing
     * parenthesis, with both fragments decoded from the shared char table.
     */
    override fun toString(): String {
        val gridLabelTheme = 2 % 2
        val key = TextUtils.getTrimmedLength("").toChar()
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        // The sign of the CPU time minus 1 is the start offset, so any positive time gives offset
        // 0.
        val offset = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) - 1
        // Drawable.resolveOpacity returns its first argument when both are equal, so this is 41 -
        // 0 = 41 chars.
        val length = 41 - Drawable.resolveOpacity(0, 0)
        val obj = arrayOfNulls<Any>(1)
        decrypt(key, offset, length, obj)
        val str = (obj[0] as String).intern()
        val key2 = (android.os.Process.myTid() shr 22).toChar()
        // Color.green(0) is 0, so the second fragment starts at 41, right after the first one.
        val offset2 = 41 - Color.green(0)
        // As long as the maximum fling velocity is below 65536 the shift yields 0 and the length
        // is 13, so the second fragment covers chars 41 to 53.
        val length2 = 13 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
        val obj2 = arrayOfNulls<Any>(1)
        decrypt(key2, offset2, length2, obj2)
        val sb2 = str + dataValue + (obj2[0] as String).intern() + extraValue + ")"
        val i3 = slotA + 115
        slotB = i3 % 128
        val fastScrollStyle = i3 % 2
        return sb2
    }

    companion object {
        private var allowParentIndices: ByteArray? = null
        private var init = 0
        private var stepCounter = 0
        private var stepSeed = 1
        private var slotB = 0
        private var slotA = 1
        private var takeInputResId = charArrayOf()
        /**
         * Seed passed unchanged to the mixing helper for every char, so the same table entry and
         * position always mix the same way.
         */
        private var toIntRange = -7334058107853827445L

        /**
         * Runs at class load, so the tables are set before toString can reach decrypt or
         * decodeName.
         */
        init {
            initTables()
        }

        private fun initTables() {
            allowParentIndices = byteArrayOf()
            init = 153
        }

        // Decodes `length` chars of the char table starting at `offset` with `key`,
        // using helper methods resolved by reflection and cached by id.
        private fun decrypt(key: Char, offset: Int, length: Int, out: Array<Any?>) {
            val c2 = 2 % 2
            val holder = IndexHolder()
            // One Long per output char: the first pass fills it and the second narrows each entry
            // to a char.
            val mixed = LongArray(length)
            holder.index = 0
            // The loop body never increments holder.index itself; it advances only through the
            // third reflective call, which receives the holder.
            while (holder.index < length) {
                val i6 = stepSeed + 9
                stepCounter = i6 % 128
                val modifier = i6 % 2
                val slot = holder.index
                val encrypted = takeInputResId[offset + holder.index]
                val charValue = try {
                    val args = arrayOf<Any?>(encrypted.code)
                    // Each helper is resolved and looked up once, then reused from the cache under
                    // the same id on later calls.
                    var method = ReflectionCache.methods.get(1526814333)
                    if (method == null) {
                        val classId = 51 - (ViewConfiguration.getDoubleTapTimeout() shr 16)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val owner = ReflectionCache.loadClass(
                            classId,
                            (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 866,
                            (TextUtils.lastIndexOf("", '0', 0, 0) + 30726).toChar(),
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toShort(), (b1 + 1).toByte().toInt(), name)
                        // getMethod finds only public methods, here one taking a primitive int,
                        // and invoke(null, ...) below needs it to be static.
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methods.put(1526814333, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (th: Throwable) {
                    // Rethrows the cause so callers see the helper's own exception instead of the
                    // reflection wrapper; when there is no cause the original throwable is
                    // rethrown.
                    throw th.cause ?: th
                }
                val position = holder.index.toLong()
                val seed = toIntRange
                val result = try {
                    // The arguments fill the slots in the order of the long, long, long, int
                    // parameters: the char value, its position, the seed and the key code.
                    val args = arrayOfNulls<Any>(4)
                    args[3] = key.code
                    args[2] = seed
                    args[1] = position
                    args[0] = charValue
                    var method = ReflectionCache.methods.get(790308448)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            47 - View.MeasureSpec.getSize(0),
                            TextUtils.getOffsetBefore("", 0) + 645,
                            Gravity.getAbsoluteGravity(0, 0).toChar(),
                        ) as Class<*>
                        val b: Byte = 0
                        val b1: Byte = b
                        val name = arrayOfNulls<Any>(1)
                        decodeName(b, b1.toShort(), b1.toInt(), name)
                        method = owner.getMethod(
                            name[0] as String,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        ReflectionCache.methods.put(790308448, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
                // slot was read before the calls, so the result lands at the index this iteration
                // started with, even after the holder has moved on.
                mixed[slot] = result
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = holder
                    args[0] = holder
                    var method = ReflectionCache.methods.get(-1779552714)
                    if (method == null) {
                        val classId = ExpandableListView.getPackedPositionGroup(0L) + 55
                        val nameId = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 52
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        method = (ReflectionCache.loadClass(
                            classId,
                            nameId,
                            ((if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 16896).toChar(),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            }
            val chars = CharArray(length)
            // The index restarts at 0 so the second pass walks the same positions as the first.
            holder.index = 0
            val i10 = stepCounter + 11
            stepSeed = i10 % 128
            val parity = i10 % 2
            while (holder.index < length) {
                // toInt().toChar() keeps only the low 16 bits of each mixed value.
                chars[holder.index] = mixed[holder.index].toInt().toChar()
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = holder
                    args[0] = holder
                    var method = ReflectionCache.methods.get(-1779552714)
                    if (method == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        method = (ReflectionCache.loadClass(
                            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 54,
                            52 - KeyEvent.getDeadChar(0, 0),
                            (16945 - AndroidCharacter.getMirror('0').code).toChar(),
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods.put(-1779552714, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (th: Throwable) {
                    throw th.cause ?: th
                }
            }
            // The caller reads the decoded text from out[0].
            out[0] = String(chars)
        }

        /**
         * Builds a byte string of s * 4 + 1 bytes: it starts from i * 4 + 97 and subtracts table
         * entries read from position 4 - b * 3 onward.
         */
        private fun decodeName(b: Byte, s: Short, i: Int, out: Array<Any?>) {
            val table = allowParentIndices
            // With the b=0, s=0 calls in decrypt, last is 0 and pos is 4, so decoded holds exactly
            // one byte.
            val last = s * 4
            var pos = 4 - b * 3
            var acc = i * 4 + 97
            val decoded = ByteArray(last + 1)
            run decode@{
                var step: Int
                var next: Int
                if (table == null) {
                    step = last
                    next = 0
                } else {
                    val cur = 0
                    decoded[cur] = acc.toByte()
                    next = cur + 1
                    // When last is 0 the first byte is the whole result, so the table is not read.
                    if (cur == last) {
                        return@decode
                    }
                    step = table[pos].toInt()
                }
                while (true) {
                    // Each step subtracts the current table entry, and toByte() keeps only the low
                    // 8 bits of the running value.
                    acc += -step
                    pos++
                    val cur = next
                    decoded[cur] = acc.toByte()
                    next = cur + 1
                    if (cur == last) {
                        break
                    }
                    step = table!![pos].toInt()
                }
            }
            // Each byte becomes one char with a zero high byte.
            out[0] = String(CharArray(decoded.size) { (decoded[it].toInt() and 0xff).toChar() })
        }
    }
}
