/*
 * Holds an optional display hint and three optional lists of JalvoLiaActivity items, and turns
 * them into a four-entry map, a text form, a hash and an equality test, all built from the same
 * four fields. The map keys and text labels are not stored as literals. toMap() and toString()
 * produce each one at run time through decodeString(), which finds helper methods by reflection,
 * caches them in ReflectionCache and combines their results with per-call key material. Counters
 * kept in the companion are shared by every instance, and each public method advances them.
 * mapList() converts each list element by calling setX() on it.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * All four properties are private vals and any of them may be null: toMap() keeps a null hint as a
 * null value, and hashCode() counts a null field as 0.
 */
class ActivityListsPayload(
    private val displayHint: Int?,
    private val firstList: List<JalvoLiaActivity>?,
    private val secondList: List<JalvoLiaActivity>?,
    private val thirdList: List<JalvoLiaActivity>?
) {

    companion object {

        /**
         * This byte table is read by buildKeyString(), and its size sets the name length for the
         * first reflective lookup in decodeString(). It is filled once, from the companion
         * initializer.
         */
        private var keyBytes: ByteArray? = null
        private var keySalt: Int = 0

        // Branch counters advanced along the control flow
        private var decodeCounter: Int = 0
        /**
         * decodeString() adds a constant to this seed before each branch and stores the sum modulo
         * 128 in decodeCounter. It later writes decodeCounter plus a constant back here, so both
         * values stay in 0..127; for example, 1 + 107 = 108.
         */
        private var decodeSeed: Int = 1
        /**
         * toMap(), equals(), hashCode(), toString() and mapList() step this pair the same way as
         * decodeSeed; they live in the companion, so all instances share them.
         */
        private var flowSeed: Int = 0
        private var flowCounter: Int = 1

        // Keystream values used by decodeString()
        private var xorChar: Char = '\uf159'
        private var xorInt: Int = -141954727
        private var xorLong: Long = 8131490067045144769L

        /**
         * Runs when the companion is first used, so keyBytes is set before decodeString() or
         * buildKeyString() can read it.
         */
        init {
            initKeyState()
        }

        private fun initKeyState() {
            val k1: ByteArray = ByteArray(0)
            // The salt works out to 93 + 12 = 105.
            val s1: Int = 93 + 12.toByte().toInt()
            keyBytes = k1
            keySalt = s1
        }

        // Builds a method name from keyBytes into strings[0].
        private fun buildKeyString(base: Int, salt: Byte, count: Int, strings: Array<Any?>) {
            var sum: Int = 116 - base
            val last: Int = count * 3 + 1
            var j: Int = 3 - salt * 4
            val bytes: ByteArray? = keyBytes
            val data: ByteArray = ByteArray(last)
            var p: Int
            // With a null table the start sum is replaced by last + j; the table is still read for
            // every byte after the first.
            if (bytes == null) {
                sum = last + j
                p = 0
            } else {
                p = 0
            }
            while (true) {
                j++
                val next: Int = p + 1
                data[p] = sum.toByte()
                if (next == last) {
                    // The method returns Unit, so the result goes back through the one-slot array
                    // that the caller then reads.
                    strings[0] = String(data, Charsets.ISO_8859_1)
                    return
                }
                // j was incremented at the loop top, so the first table read uses index 4 -
                // salt*4.
                sum += bytes!![j]
                p = next
            }
        }

        // Decodes an obfuscated string into strings[0], using helper methods resolved by reflection.
        private fun decodeString(offset: Int, keyText: String?, cipherText: String?, maskText: String?, maskChar: Char, strings: Array<Any?>) {
            val first: Int = 2 % 2
            val maskSource: CharArray?
            if (maskText != null) {
                maskSource = maskText.toCharArray()
                val step: Int = decodeSeed + 107
                decodeCounter = step % 128
            } else {
                maskSource = null
            }
            val cipherChars: CharArray?
            if (cipherText != null) {
                val step: Int = decodeSeed + 39
                decodeCounter = step % 128
                if (step % 2 != 0) {
                    cipherText.toCharArray()
                    throw NullPointerException()
                }
                cipherChars = cipherText.toCharArray()
            } else {
                cipherChars = null
            }
            val keySource: CharArray?
            if (keyText != null) {
                val step: Int = decodeSeed + 85
                decodeCounter = step % 128
                keySource = keyText.toCharArray()
            } else {
                keySource = null
            }
            // The first three helpers receive only this object, so they share data through its
            // fields: position is the loop index, and current is read back after the third helper.
            val state: DecodeState = DecodeState()
            val maskLength: Int = maskSource!!.size
            val maskChars: CharArray = CharArray(maskLength)
            val keyLength: Int = keySource!!.size
            val keyChars: CharArray = CharArray(keyLength)
            // The loop changes these per-call copies, never maskSource or keySource.
            System.arraycopy(maskSource, 0, maskChars, 0, maskLength)
            System.arraycopy(keySource, 0, keyChars, 0, keyLength)
            // These per-call tweaks make the same texts decode differently for different maskChar
            // and offset values. maskChars needs at least one element and keyChars at least three.
            maskChars[0] = (maskChars[0].code xor maskChar.code).toChar()
            keyChars[2] = (keyChars[2].code + offset).toChar()
            val cipherLength: Int = cipherChars!!.size
            val decoded: CharArray = CharArray(cipherLength)
            state.position = 0
            while (state.position < cipherLength) {
                val step: Int = decodeSeed + 7
                decodeCounter = step % 128

                // Each helper Method is looked up at most once per int id. On a miss,
                // ReflectionCache.resolveClass() supplies the class from three derived arguments
                // and buildKeyString() supplies the name; the result is stored under that id for
                // later iterations.
                val keyIndex: Int = try {
                    val args: Array<Any?> = arrayOf(state)
                    var method: Any? = ReflectionCache.methods.get(1701627852)
                    if (method == null) {
                        val type: Class<*> = ReflectionCache.resolveClass(
                            27 - TextUtils.getOffsetAfter("", 0),
                            TextUtils.lastIndexOf("", '0', 0) + 2013,
                            (ExpandableListView.getPackedPositionGroup(0L) + 33769).toChar()
                        ) as Class<*>
                        // The salt is the table size as a byte and the count is salt - 4, so the
                        // method name has 3*(size-4)+1 chars.
                        val saltByte: Byte = keyBytes!!.size.toByte()
                        val countByte: Byte = (saltByte - 4).toByte()
                        val name: Array<Any?> = arrayOfNulls<Any>(1)
                        buildKeyString(saltByte.toInt(), countByte, countByte.toInt(), name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methods.put(1701627852, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the helper's own exception, while a lookup
                    // error with no cause is rethrown as it is.
                    throw e.cause ?: e
                }

                val maskIndex: Int = try {
                    val args: Array<Any?> = arrayOf(state)
                    var method: Any? = ReflectionCache.methods.get(1686150497)
                    if (method == null) {
                        val timeout: Long = ViewConfiguration.getGlobalActionKeyTimeout()
                        val fraction: Float = TypedValue.complexToFraction(0, 0f, 0f)
                        val type: Class<*> = ReflectionCache.resolveClass(
                            (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 54,
                            1092 - KeyEvent.normalizeMetaState(0),
                            (if (fraction > 0f) 1 else if (fraction == 0f) 0 else -1).toChar()
                        ) as Class<*>
                        val name: Array<Any?> = arrayOfNulls<Any>(1)
                        buildKeyString(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java)
                        ReflectionCache.methods.put(1686150497, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The weight takes position % 4, so maskChars must have at least four elements.
                val maskWeight: Int = maskChars[state.position % 4].code * 32718
                val keyChar: Char = keyChars[keyIndex]
                // This helper's return value is ignored; its effect shows through state.current,
                // which is read below.
                try {
                    val args: Array<Any?> = arrayOf(state, maskWeight, keyChar.code)
                    var method: Any? = ReflectionCache.methods.get(1798546916)
                    if (method == null) {
                        val type: Class<*> = ReflectionCache.resolveClass(
                            ExpandableListView.getPackedPositionType(0L) + 28,
                            2522 - KeyEvent.normalizeMetaState(0),
                            (5643 - (ViewConfiguration.getKeyRepeatDelay() shr 16)).toChar()
                        ) as Class<*>
                        val name: Array<Any?> = arrayOfNulls<Any>(1)
                        buildKeyString(3, 0, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(1798546916, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The fourth helper maps a weight and a key char to the next key char; it takes no
                // state.
                val shiftedWeight: Int = maskChars[maskIndex].code * 32718
                val shiftedKey: Char = keyChars[keyIndex]
                val nextChar: Char = try {
                    val args: Array<Any?> = arrayOf(shiftedWeight, shiftedKey.code)
                    var method: Any? = ReflectionCache.methods.get(44862285)
                    if (method == null) {
                        val type: Class<*> = ReflectionCache.resolveClass(
                            Color.argb(0, 0, 0, 0) + 27,
                            2439 - KeyEvent.getModifierMetaStateMask().toByte(),
                            Color.blue(0).toChar()
                        ) as Class<*>
                        val name: Array<Any?> = arrayOfNulls<Any>(1)
                        buildKeyString(2, 0, 0, name)
                        method = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods.put(44862285, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // Both working arrays are updated at maskIndex, so later positions see values
                // changed by earlier ones. Decoding therefore depends on running from position 0
                // upward.
                keyChars[maskIndex] = nextChar
                maskChars[maskIndex] = state.current
                val position: Int = state.position
                val cipherChar: Char = cipherChars[state.position]
                // xorLong, xorInt and xorChar are each XORed with this mask before use, and the
                // int and char terms are cut to 32 and 16 bits first.
                val keystreamMask: Long = 0xb3507951f789f159uL.toLong()
                // The output char is the low 16 bits of the XOR of the updated mask char, the
                // cipher char and the three masked keystream terms.
                decoded[position] = (maskChars[maskIndex].code.toLong()
                        xor cipherChar.code.toLong()
                        xor (xorLong xor keystreamMask)
                        xor (xorInt.toLong() xor keystreamMask).toInt().toLong()
                        xor (xorChar.code.toLong() xor keystreamMask).toInt().toChar().code.toLong()).toInt().toChar()
                state.position++
                val next: Int = decodeCounter + 115
                decodeSeed = next % 128
            }
            val result: String = String(decoded)
            val next: Int = decodeCounter + 39
            decodeSeed = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            strings[0] = result
        }

    } // companion object

    fun toMap(): Map<String, Any?> {
        val first: Int = 2 % 2
        val seed: Int = flowSeed + 81
        flowCounter = seed % 128
        // There is one slot per property; requireNoNulls() below checks that all four were filled.
        val pairs: Array<Pair<String, Any?>?> = arrayOfNulls<Pair<String, Any?>>(4)
        val s0: Array<Any?> = arrayOfNulls<Any>(1)
        // Each key is decoded with an offset and maskChar computed from platform calls, then
        // interned, so equal keys share one String instance.
        decodeString(ViewConfiguration.getScrollBarSize() shr 8, "", "", "", (4584 - TextUtils.getTrimmedLength("")).toChar(), s0)
        pairs[0] = (s0[0] as String).intern() to displayHint
        val s1: Array<Any?> = arrayOfNulls<Any>(1)
        decodeString(Color.red(0) + 1784084357, "", "", "", (17352 - (ViewConfiguration.getFadingEdgeLength() shr 16)).toChar(), s1)
        // The list values go through mapList(), so a null list appears as an empty list rather
        // than null.
        pairs[1] = (s1[0] as String).intern() to mapList(firstList)
        val length: Float = PointF.length(0f, 0f)
        val s2: Array<Any?> = arrayOfNulls<Any>(1)
        decodeString(View.resolveSizeAndState(0, 0, 0), "", "", "", (51008 - (if (length > 0f) 1 else if (length == 0f) 0 else -1)).toChar(), s2)
        pairs[2] = (s2[0] as String).intern() to mapList(secondList)
        val minVolume: Float = AudioTrack.getMinVolume()
        val s3: Array<Any?> = arrayOfNulls<Any>(1)
        decodeString(1237281030 - (ViewConfiguration.getEdgeSlop() shr 16), "", "", "", (28720 - (if (minVolume > 0f) 1 else if (minVolume == 0f) 0 else -1)).toChar(), s3)
        pairs[3] = (s3[0] as String).intern() to mapList(thirdList)
        // mapOf keeps insertion order. If two decoded keys were equal, the later pair would
        // replace the earlier one.
        val result: Map<String, Any?> = mapOf<String, Any?>(*pairs.requireNoNulls())
        val next: Int = flowSeed + 45
        flowCounter = next % 128
        if (next % 2 == 0) {
            val second: Int = 72 / first
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        val first: Int = 2 % 2
        val seed: Int = flowSeed + 67
        flowCounter = seed % 128
        if (seed % 2 == 0) {
            val second: Int = 84 / first
        }
        // The identity check comes first so self-comparison skips the field checks.
        if (this === other) {
            return true
        }
        // Kotlin classes are final by default, so only another ActivityListsPayload passes this
        // check.
        if (other !is ActivityListsPayload) {
            return false
        }
        // Fields are compared in declaration order with ==, which is null-safe and, for lists,
        // compares contents in order, so two different List objects with equal elements match.
        if (this.displayHint != other.displayHint) {
            val next: Int = flowCounter + 9
            flowSeed = next % 128
            val last: Int = flowSeed + 35
            flowCounter = last % 128
            return false
        }
        if (this.firstList != other.firstList) {
            return false
        }
        if (this.secondList != other.secondList) {
            return false
        }
        if (this.thirdList != other.thirdList) {
            val next: Int = flowCounter + 67
            flowSeed = next % 128
            return next % 2 != 0
        }
        return true
    }

    override fun hashCode(): Int {
        val first: Int = 2 % 2
        // This uses the usual multiplier of 31: ((h0*31 + h1)*31 + h2)*31 + h3, with null fields
        // counted as 0. For example, a displayHint of 1 with all lists null gives
        // ((31+0)*31+0)*31+0 = 29791, and equal fields always give equal hashes.
        val result: Int = (displayHint?.hashCode() ?: 0) * 31
        val firstHash: Int
        // Only the null branch advances the shared counter.
        if (firstList == null) {
            val step: Int = flowSeed + 59
            flowCounter = step % 128
            firstHash = 0
        } else {
            firstHash = firstList.hashCode()
        }
        val hash: Int = ((result + firstHash) * 31 + (secondList?.hashCode() ?: 0)) * 31 + (thirdList?.hashCode() ?: 0)
        val next: Int = flowCounter + 121
        flowSeed = next % 128
        if (next % 2 != 0) {
            val second: Int = 88 / first
        }
        return hash
    }

    override fun toString(): String {
        val first: Int = 2 % 2
        val elapsed: Long = SystemClock.elapsedRealtime()
        val s0: Array<Any?> = arrayOfNulls<Any>(1)
        // The labels are decoded the same way as toMap()'s keys. Each field prints through its
        // toString(), so a null field shows as the text null.
        decodeString(Color.blue(0), "", "", "", ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) - 1).toChar(), s0)
        val head: String = (s0[0] as String).intern()
        val q1: String = displayHint.toString()
        val s1: Array<Any?> = arrayOfNulls<Any>(1)
        decodeString(-1 - KeyEvent.getModifierMetaStateMask().toByte(), "", "", "", (16777216 + Color.rgb(0, 0, 0)).toChar(), s1)
        val stringBuilder3: String = (s1[0] as String).intern()
        val u1: String = firstList.toString()
        val scrollFriction: Float = ViewConfiguration.getScrollFriction()
        val s2: Array<Any?> = arrayOfNulls<Any>(1)
        decodeString(-1208945388 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1), "", "", "", KeyEvent.normalizeMetaState(0).toChar(), s2)
        val u2: String = (s2[0] as String).intern()
        val u3: String = secondList.toString()
        val s3: Array<Any?> = arrayOfNulls<Any>(1)
        decodeString(KeyEvent.getModifierMetaStateMask().toByte() + 1, "", "", "", (38817 - Color.argb(0, 0, 0, 0)).toChar(), s3)
        // Labels and values alternate: label, hint, label, first list, label, second list, label,
        // third list; the trailing empty string adds nothing.
        val result: String = head + q1 + stringBuilder3 + u1 + u2 + u3 + (s3[0] as String).intern() + thirdList + ""
        val next: Int = flowCounter + 105
        flowSeed = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return result
    }

    /**
     * Returns a new read-only list. A null input gives an empty list; otherwise each element adds
     * whatever its setX() returns, in input order.
     */
    private fun mapList(list: List<JalvoLiaActivity>?): List<Map<String, Any?>> {
        val first: Int = 2 % 2
        val entries: MutableList<Map<String, Any?>> = mutableListOf()
        if (list != null) {
            for (item: JalvoLiaActivity in list) {
                // The shared counter advances once per element, before that element is converted.
                val third: Int = flowSeed + 27
                flowCounter = third % 128
                if (third % 2 == 0) {
                    entries += item.setX()
                    val fourth: Int = 77 / first
                } else {
                    entries += item.setX()
                }
            }
            val last: Int = flowSeed + 19
            flowCounter = last % 128
        }
        // toList() copies the entries, so the caller never holds the mutable builder.
        return entries.toList()
    }
}
