/*
 * Holds an optional selfie flag and an optional item list, converts them to a two-entry map, and
 * implements equals, hashCode and toString over those two fields. Map keys and toString labels
 * come from decode, which passes each character through two reflectively resolved static methods
 * that share a DecodeState, then XORs the result with a fixed mask. itemsToMaps turns each
 * PayloadItem into a map through its own toMap. The companion counters memberCounter and
 * memberShadow are shared by all instances, and every public member updates them.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Both fields are nullable: hashCode counts a null as 0, and itemsToMaps turns a null list into an
 * empty one.
 */
class SelfiePayload(
    private val selfie: Boolean?,
    private val items: List<PayloadItem>?
) {

    /**
     * Builds a map holding the selfie flag and the serialized items.
     */
    fun toMap(): Map<String, Any?> {
        val unused = 2 % 2
        // The shared counters are updated before the map is built; memberShadow starts at 1, so
        // the first call stores 46 in memberCounter.
        val step = memberShadow + 45
        memberCounter = step % 128
        val parity = step % 2
        val selfieKey = arrayOfNulls<Any>(1)
        decode("", (ViewConfiguration.getWindowTouchSlop() shr 8) + 27259, selfieKey)
        // Each entry pairs a runtime-decoded key with a field; mapOf keeps insertion order, so the
        // selfie entry comes before the items entry.
        val first = (selfieKey[0] as String).intern() to selfie
        val itemsKey = arrayOfNulls<Any>(1)
        decode("", (Process.myTid() shr 22) + 20743, itemsKey)
        // items is converted to a list of maps, so the result holds only maps and plain values
        // rather than PayloadItem objects.
        val second = (itemsKey[0] as String).intern() to itemsToMaps(items)
        val map: Map<String, Any?> = mapOf(first, second)
        val next = memberShadow + 61
        memberCounter = next % 128
        if (next % 2 != 0) {
            val failure = 82 / 0
        }
        return map
    }

    override fun equals(other: Any?): Boolean {
        val unused = 2 % 2
        val step = memberCounter + 101
        var next = step % 128
        memberShadow = next
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        // Identity is tested before the type check, so comparing an instance with itself returns
        // true at once.
        if (this === other) {
            return true
        }
        if (other !is SelfiePayload) {
            next += 63
            memberCounter = next % 128
            val parity = next % 2
            return false
        }
        // Comparing Boolean? values with != treats two nulls as equal and treats null against a
        // value as unequal.
        if (selfie != other.selfie) {
            val mismatch = memberShadow + 111
            memberCounter = mismatch % 128
            val parity = mismatch % 2
            return false
        }
        // List == compares element by element using each element's equals, so two distinct lists
        // with equal items match.
        if (items == other.items) {
            return true
        }
        val mismatch = memberShadow + 73
        memberCounter = mismatch % 128
        return mismatch % 2 != 0
    }

    override fun hashCode(): Int {
        val unused = 2 % 2
        val step = memberShadow + 51
        var next = step % 128
        memberCounter = next
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        // Combines the fields as 31 * hash(selfie) + hash(items), with null counting as 0; for
        // selfie true (Boolean hash 1231) and null items the result is 38161.
        val selfie = this.selfie
        val zero = 0
        val selfieHash: Int
        if (selfie == null) {
            next += 19
            memberShadow = next % 128
            val parity = next % 2
            selfieHash = 0
        } else {
            selfieHash = selfie.hashCode()
        }
        val scaled = selfieHash * 31
        val items = this.items
        return scaled + (items?.hashCode() ?: zero)
    }

    override fun toString(): String {
        val unused = 2 % 2
        val prefixHolder = arrayOfNulls<Any>(1)
        decode("", TextUtils.indexOf("", "", 0) + 48751, prefixHolder)
        val prefix = (prefixHolder[0] as String).intern()
        val selfieText = selfie.toString()
        val packed = ExpandableListView.getPackedPositionForGroup(0)
        // The sign of the packed position moves the decode key by -1, 0 or +1.
        val separatorKey = (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 26153
        val separatorHolder = arrayOfNulls<Any>(1)
        decode("", separatorKey, separatorHolder)
        // items is appended through string concatenation, so a null list becomes the text null and
        // a non-null list shows its elements.
        val text = prefix + selfieText + (separatorHolder[0] as String).intern() + items + ""
        val step = memberShadow + 59
        memberCounter = step % 128
        if (step % 2 != 0) {
            val failure = 35 / 0
        }
        return text
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var decodeCounter = 0
        private var decodeShadow = 0
        private var memberCounter = 0
        private var memberShadow = 0
        /**
         * Combined in decode with a fixed constant to form the XOR mask for every decoded value;
         * it is set only in init, so the mask is the same for every call.
         */
        private var decodeKey = 0L

        init {
            initNames()
            decodeCounter = 0
            decodeShadow = 1
            memberCounter = 0
            memberShadow = 1
            decodeKey = 106252233794646658L
        }

        /**
         * Returns an empty list for null input; toList copies the collected maps into a new list,
         * so later changes to result cannot reach it.
         */
        private fun itemsToMaps(list: List<PayloadItem>?): List<Map<String, Any?>> {
            val unused = 2 % 2
            val result = ArrayList<Map<String, Any?>>()
            if (list != null) {
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    // Each element is converted through PayloadItem.toMap, in iteration order.
                    val step = memberCounter + 11
                    memberShadow = step % 128
                    if (step % 2 == 0) {
                        result.add(iterator.next().toMap())
                        throw NullPointerException()
                    }
                    result.add(iterator.next().toMap())
                }
            }
            val copy = result.toList()
            val step = memberShadow + 31
            memberCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return copy
        }

        /**
         * Decodes [encoded] through reflectively resolved helpers and stores the text in [out].
         */
        private fun decode(encoded: String?, key: Int, out: Array<Any?>) {
            val unused = 2 % 2
            // decodeCounter starts at 0, and each pass with non-null input adds 190 modulo 128 (71
            // then 119), so it stays even: 0, 62, 124, 58. Step is therefore always odd here.
            val step = decodeCounter + 71
            decodeShadow = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
            val source: CharArray?
            if (encoded != null) {
                source = encoded.toCharArray()
                val next = decodeShadow + 119
                decodeCounter = next % 128
                val parity = next % 2
            } else {
                source = null
            }
            // DecodeState carries the key and the current index; both reflective helpers receive
            // it, so they can read the key and move the index.
            val state = DecodeState()
            state.key = key
            // values and result both match the input's length, one entry per character.
            val length = source!!.size
            val values = LongArray(length)
            state.index = 0
            while (state.index < source.size) {
                // The index is captured before the helper calls because the advancing call changes
                // state.index.
                val index = state.index
                val c = source[state.index]
                val value: Long
                try {
                    var method = ReflectRegistry.cache.get(-1189392097)
                    if (method == null) {
                        val cls = ReflectRegistry.loadClass(
                            TextUtils.getCapsMode("", 0, 0) + 27,
                            (Process.myTid() shr 22) + 2633,
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(seed, seed.toInt(), seed.toShort(), nameHolder)
                        method = cls.getMethod(
                            nameHolder[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        ReflectRegistry.cache.put(-1189392097, method)
                    }
                    value = (method as Method).invoke(null, c.code, state, state) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The fixed mask is XORed onto each helper result; only the low 16 bits survive
                // the later toInt().toChar() conversion.
                values[index] = value xor (decodeKey xor -0x4ee68405edf88e56L)
                // Advances the decoding position.
                try {
                    // Like the first loop, this loop has no increment of its own: this cached call
                    // advances state.index. It is resolved once and then reused by the second loop
                    // under the same id.
                    var method = ReflectRegistry.cache.get(-731638236)
                    if (method == null) {
                        val cls = ReflectRegistry.loadClass(
                            TextUtils.getCapsMode("", 0, 0) + 46,
                            2716 - Color.alpha(0),
                            ((ViewConfiguration.getKeyRepeatTimeout() shr 16) + 45117).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val nextSeed = (seed + 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(seed, nextSeed.toInt(), (nextSeed - 1).toByte().toShort(), nameHolder)
                        method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        ReflectRegistry.cache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val result = CharArray(length)
            // The index is reset to 0 so the second pass walks the same positions again,
            // converting each stored Long to a character.
            state.index = 0
            while (state.index < source.size) {
                result[state.index] = values[state.index].toInt().toChar()
                // Advances the decoding position.
                try {
                    var method = ReflectRegistry.cache.get(-731638236)
                    if (method == null) {
                        val cls = ReflectRegistry.loadClass(
                            TextUtils.lastIndexOf("", '0') + 47,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 2716,
                            (45117 - View.combineMeasuredStates(0, 0)).toChar()
                        ) as Class<*>
                        val seed: Byte = 0
                        val nextSeed = (seed + 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeName(seed, nextSeed.toInt(), (nextSeed - 1).toByte().toShort(), nameHolder)
                        method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        ReflectRegistry.cache.put(-731638236, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            out[0] = String(result)
        }

        /**
         * Rebuilds a reflective member name from [nameBytes].
         */
        private fun decodeName(seed: Byte, base: Int, count: Short, out: Array<Any?>) {
            // Builds count*3+1 bytes: the first is base + 67, and each later one adds
            // nameBytes[index], starting at index 4 - seed*2 and moving forward one entry per
            // byte. For count 1 that gives four bytes, with sums wrapping when narrowed to Byte.
            var index = 4 - seed * 2
            val last = count * 3
            val bytes = nameBytes
            var value = base + 67
            val result = ByteArray(last + 1)
            var position = -1
            if (bytes == null) {
                index++
                value += last
            }
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val delta = bytes!![index]
                index++
                value += delta
            }
        }

        /**
         * Internal, so other code in the module can reset the name bytes; the companion init calls
         * it before setting the counters and decodeKey.
         */
        internal fun initNames() {
            nameBytes = byteArrayOf()
            nameSeed = 45
        }
    }
}
