/*
 * Keeps lists of string values in SharedPreferences, each list packed into one string under its
 * key and split apart again when read. append passes string-valued entries to appendAndCommit,
 * which joins the new value onto the stored text with a separator decoded at run time and then
 * commits. getValues reads the packed string and splits it on a separator decoded the same way as
 * label, and clear removes the key. The separators and label come from decryptToArray, which needs
 * the tables set up by the companion's init block first, and which finds its helper methods by
 * reflection and caches them in ClassResolver.methodCache. Most methods also advance the shared
 * flowState/flowStep or cipherFlowState/cipherFlowStep counters, whose parity picks between
 * branches.
 */
package io.unico.sdk.capture

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Apart from prefs, an instance holds no state of its own; the counters and tables live in the
 * companion and are shared by all instances.
 */
class PreferencesEntryStore(
    private val prefs: SharedPreferences,
) : EntryStore {

    /**
     * Only entries whose value() is a String are stored; for any other value type nothing is
     * written and false is returned. The editor opened here is handed to appendAndCommit, so
     * reading the old value and writing the new one go through the same prefs.
     */
    override fun append(key: StoredEntry): Boolean {
        val i = 2 % 2
        val i1 = flowStep + 59
        flowState = i1 % 128
        val i2 = i1 % 2
        val editor = prefs.edit()
        val saved: Boolean
        if (key.value() is String) {
            val i3 = flowStep + 5
            flowState = i3 % 128
            val i4 = i3 % 2
            saved = appendAndCommit(key, editor)
        } else {
            val i3 = flowState + 15
            flowStep = i3 % 128
            if (i3 % 2 == 0) {
                val i4 = 5 / 3
            }
            saved = false
        }
        return saved
    }

    /**
     * Returns null when the key is absent (read as the "" default) or holds only whitespace.
     * Otherwise it returns the pieces of the stored string; a stored string with no separator in
     * it yields a one-element list holding the whole string.
     */
    override fun getValues(name: String): List<Any>? {
        val i = 2 % 2
        val i1 = flowStep + 105
        flowState = i1 % 128
        val i2 = i1 % 2
        var blank = 0
        val string: String?
        if (i2 != 0) {
            string = prefs.getString(name, "")
            val i4 = 44 / 0
        } else {
            string = prefs.getString(name, "")
        }
        // blank becomes 1 for a null or blank string, so (blank xor 1) is 0 and control goes to
        // the null result below.
        if (string == null || string.isBlank()) {
            blank = 1
        }
        val list: List<Any>?
        if ((blank xor 1) != 1 || string == null) {
            list = null
        } else {
            // toMutableList copies the split result, so the caller receives a list it can modify.
            list = splitValues(string).toMutableList()
            val i4 = flowState + 3
            flowStep = i4 % 128
            val i5 = i4 % 2
        }
        return list
    }

    /**
     * Removes the key with apply(), which updates memory at once and writes to disk in the
     * background, unlike the commit() used when appending.
     */
    override fun clear(name: String) {
        val i = 2 % 2
        val i1 = flowStep + 45
        flowState = i1 % 128
        val i2 = i1 % 2
        prefs.edit().remove(name).apply()
        val i3 = flowStep + 11
        flowState = i3 % 128
        if (i3 % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Appends the entry's value to the value already stored under its key, or stores it as is.
    private fun appendAndCommit(key: StoredEntry, editor: SharedPreferences.Editor): Boolean {
        val i = 2 % 2
        // An absent key reads as the "" default, so absent and blank values both take the else
        // branch, which stores the value alone and so starts a new list.
        val string = prefs.getString(key.key(), "")
        if (string != null && !string.isBlank()) {
            val i1 = flowStep + 27
            flowState = i1 % 128
            val i2 = i1 % 2
            val value = key.key()
            val encrypted = intArrayOf(-800795224, -444113256)
            // TextUtils.indexOf returns fromIndex for an empty needle, so length is 0 + 3 and the
            // separator is the first three decoded characters.
            val length = TextUtils.indexOf("", "", 0, 0) + 3
            val array = arrayOfNulls<Any>(1)
            decryptToArray(encrypted, length, array)
            // Stored text, then the separator, then the new value: stored "a" plus value "b"
            // becomes "a" + separator + "b". intern() returns the canonical instance of the
            // decoded separator.
            editor.putString(value, string + (array[0] as String).intern() + key.value())
        } else {
            val i1 = flowStep + 85
            flowState = i1 % 128
            if (i1 % 2 != 0) {
                editor.putString(key.key(), key.value().toString())
                throw NullPointerException()
            }
            editor.putString(key.key(), key.value().toString())
        }
        // commit() writes synchronously and returns whether the write succeeded, and append
        // reports that result.
        return editor.commit()
    }

    companion object {
        /**
         * Byte table that decodeString reads to rebuild reflective method names; initTables sets
         * it.
         */
        private var nameBytes: ByteArray? = null
        /**
         * Base for the name arguments passed to decodeString (nameByteOffset - 1, or the offset
         * itself for the combiner lookup); initTables sets it to 1, replacing the 0 assigned first
         * in init.
         */
        private var nameByteOffset = 0
        /**
         * Source of round keys for decryptToArray. Each entry passes through a reflected
         * int-to-int method before use, and the rounds read indices 0 to 17, so it needs at least
         * 18 entries.
         */
        private var keyTable: IntArray? = null
        /**
         * Counters advanced inside decryptToArray; each step adds a constant and reduces mod 128,
         * so they stay in 0..127.
         */
        private var cipherFlowState = 0
        private var cipherFlowStep = 0
        /**
         * Counters of the same kind for the instance methods and splitValues, shared by all
         * instances.
         */
        private var flowState = 0
        private var flowStep = 0

        @JvmField
        var label: String

        /**
         * Order matters: initTables and initDecodeTable must run before the first decryptToArray
         * call, which reads keyTable and, when the cache is empty, nameBytes through decodeString.
         */
        init {
            nameByteOffset = 0
            initTables()
            cipherFlowState = 0
            cipherFlowStep = 1
            flowState = 0
            flowStep = 1
            initDecodeTable()
            val encrypted = intArrayOf(948196340, 1443355668)
            val elapsedCpuTime = Process.getElapsedCpuTime()
            // The sign of the process CPU time sets how many decoded characters label keeps: a
            // positive time such as 42 gives length 1, and zero gives an empty label.
            val length = if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1
            val array = arrayOfNulls<Any>(1)
            decryptToArray(encrypted, length, array)
            label = (array[0] as String).intern()
            val i1 = flowStep + 17
            flowState = i1 % 128
            val i2 = i1 % 2
        }

        /**
         * Decodes the same two-int block as label, with length 1 - getPackedPositionGroup(0L).
         * Packed position 0 has group 0, so length is 1 and the single decoded character is the
         * separator.
         */
        private fun splitValues(receiver: String): List<String> {
            val i = 2 % 2
            val i1 = flowState + 49
            flowStep = i1 % 128
            val i2 = i1 % 2
            val encrypted = intArrayOf(948196340, 1443355668)
            val length = 1 - ExpandableListView.getPackedPositionGroup(0L)
            val array = arrayOfNulls<Any>(1)
            decryptToArray(encrypted, length, array)
            val separators = arrayOf((array[0] as String).intern())
            // Splitting on a literal delimiter keeps empty pieces, so adjacent separators yield
            // empty strings in the list.
            val list = receiver.split(*separators)
            val i4 = flowState + 21
            flowStep = i4 % 128
            if (i4 % 2 == 0) {
                throw NullPointerException()
            }
            return list
        }

        // Decodes an obfuscated string block by block with a 16-round Feistel routine;
        // helper methods are resolved reflectively and cached.
        private fun decryptToArray(
            data: IntArray,
            index: Int,
            output: Array<Any?>,
        ) {
            // Each pair of ints in data is one block. output[0] receives the first index
            // characters of the 2 * data.size decoded chars, so a two-int block gives four chars
            // and index 3 keeps three.
            val i1 = 2 % 2
            val state = CipherBlock()
            val array = CharArray(4)
            val charArray = CharArray(data.size * 2)
            // First pass: maps every keyTable entry through the cached int-to-int method. Only the
            // size of the result is used below, to size roundKeys.
            var keys = keyTable
            if (keys != null) {
                val i2 = cipherFlowState + 69
                cipherFlowStep = i2 % 128
                val i3 = i2 % 2
                val length = keys.size
                val decoded = IntArray(length)
                for (k in 0 until length) {
                    val i5 = cipherFlowStep + 75
                    cipherFlowState = i5 % 128
                    val i6 = i5 % 2
                    val entry = keys[k]
                    val result = try {
                        val args = arrayOf<Any?>(entry)
                        // Cache id 317792223 is shared by all three lookup sites, so whichever
                        // runs first fills it and the others reuse that Method.
                        var method = ClassResolver.methodCache[317792223]
                        if (method == null) {
                            // These arguments have fixed values. Color.rgb(0,0,0) is 0xFF000000,
                            // i.e. -16777216, and adding 16777268 gives 52. The fling velocity
                            // shifted right 16 bits is 0, giving 2123, and Color.alpha(0) is 0.
                            // The other two lookup sites reduce to the same triple.
                            val cls = ClassResolver.resolve(
                                Color.rgb(0, 0, 0) + 16777268,
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2123,
                                Color.alpha(0).toChar()
                            ) as Class<*>
                            val b = (nameByteOffset - 1).toByte()
                            val b1 = b
                            val nameArray = arrayOfNulls<Any>(1)
                            // With nameByteOffset at 1 the byte passed is 0, so decodeString
                            // writes a single byte and never reads nameBytes.
                            decodeString(b.toInt(), b1.toShort(), b1, nameArray)
                            method = cls.getMethod(nameArray[0] as String, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache.put(317792223, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException thrown by Method.invoke, so
                        // callers see the exception raised inside the target method.
                        throw e.cause ?: e
                    }
                    decoded[k] = result
                }
                keys = decoded
            }
            val length = keys!!.size
            val roundKeys = IntArray(length)
            // Second pass over keyTable; its results are the values copied into roundKeys.
            var source = keyTable
            if (source != null) {
                val i2 = cipherFlowState + 57
                cipherFlowStep = i2 % 128
                val i3 = i2 % 2
                val length1 = source.size
                val decoded = IntArray(length1)
                var k = 0
                while (k < length1) {
                    val i5 = cipherFlowStep + 73
                    cipherFlowState = i5 % 128
                    if (i5 % 2 != 0) {
                        val entry = source[k]
                        val result = try {
                            val args = arrayOf<Any?>(entry)
                            var method = ClassResolver.methodCache[317792223]
                            if (method == null) {
                                val cls = ClassResolver.resolve(
                                    52 - View.combineMeasuredStates(0, 0),
                                    ExpandableListView.getPackedPositionGroup(0L) + 2123,
                                    KeyEvent.getDeadChar(0, 0).toChar()
                                ) as Class<*>
                                val b = (nameByteOffset - 1).toByte()
                                val b1 = b
                                val nameArray = arrayOfNulls<Any>(1)
                                decodeString(b.toInt(), b1.toShort(), b1, nameArray)
                                method = cls.getMethod(nameArray[0] as String, Int::class.javaPrimitiveType)
                                ClassResolver.methodCache.put(317792223, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[k] = result
                        k = k shl 1
                    } else {
                        val entry = source[k]
                        val result = try {
                            val args = arrayOf<Any?>(entry)
                            var method = ClassResolver.methodCache[317792223]
                            if (method == null) {
                                val cls = ClassResolver.resolve(
                                    View.resolveSizeAndState(0, 0, 0) + 52,
                                    Drawable.resolveOpacity(0, 0) + 2123,
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar()
                                ) as Class<*>
                                val b = (nameByteOffset - 1).toByte()
                                val b1 = b
                                val nameArray = arrayOfNulls<Any>(1)
                                decodeString(b.toInt(), b1.toShort(), b1, nameArray)
                                method = cls.getMethod(nameArray[0] as String, Int::class.javaPrimitiveType)
                                ClassResolver.methodCache.put(317792223, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[k] = result
                        k++
                    }
                }
                source = decoded
            }
            // Copies length entries, a count taken from the first pass, so both passes must yield
            // arrays of the same size.
            System.arraycopy(source, 0, roundKeys, 0, length)
            state.index = 0
            // Each block reads data[state.index] and data[state.index + 1]. state.index is not
            // changed anywhere else in this method, so only the reflective call at the end of each
            // block, which receives state, can move it on.
            while (state.index < data.size) {
                array[0] = (data[state.index] shr 16).toChar()
                array[1] = data[state.index].toChar()
                array[2] = (data[state.index + 1] shr 16).toChar()
                array[3] = data[state.index + 1].toChar()
                // Rebuilds each int from its high and low 16-bit halves, so left equals
                // data[index] and right equals data[index + 1].
                state.left = (array[0].code shl 16) + array[1].code
                state.right = (array[2].code shl 16) + array[3].code
                // prepareKeys runs on roundKeys before the rounds of every block and again after
                // them.
                CipherBlock.prepareKeys(roundKeys)
                var round = 0
                // Each round XORs left with its round key, passes roundFunction's output to the
                // reflected combiner to get the new right half, and moves the old right half into
                // left.
                while (round < 16) {
                    val i3 = cipherFlowStep + 9
                    cipherFlowState = i3 % 128
                    if (i3 % 2 != 0) {
                        state.left = state.left xor roundKeys[round]
                        val mixed = CipherBlock.roundFunction(state.left)
                        val result = try {
                            val args = arrayOfNulls<Any>(4)
                            args[3] = state
                            args[2] = state
                            args[1] = mixed
                            args[0] = state
                            // Cache id 2090314269 serves both combiner sites. resolveSize(0,0) is
                            // 0, giving 46; converting 0 quarter-seconds gives 0.0, giving 1939;
                            // the double-tap timeout shifted right 16 is 0, giving 61820. The
                            // other site reduces to the same values, since -16777170 + 16777216 =
                            // 46.
                            var method = ClassResolver.methodCache[2090314269]
                            if (method == null) {
                                val i4 = View.resolveSize(0, 0) + 46
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val cls = ClassResolver.resolve(
                                    i4,
                                    1939 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                                    ((ViewConfiguration.getDoubleTapTimeout() shr 16) + 61820).toChar()
                                ) as Class<*>
                                val i5 = nameByteOffset
                                val b = (i5 - 1).toByte()
                                val nameArray = arrayOfNulls<Any>(1)
                                // Unlike the key lookups, the third argument here is
                                // nameByteOffset itself, not nameByteOffset - 1.
                                decodeString(b.toInt(), b.toShort(), i5.toByte(), nameArray)
                                method = cls.getMethod(
                                    nameArray[0] as String,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                ClassResolver.methodCache.put(2090314269, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        state.left = state.right
                        state.right = result
                        round += 107
                        continue
                    }
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherBlock.roundFunction(state.left)
                    val result = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        var method = ClassResolver.methodCache[2090314269]
                        if (method == null) {
                            val cls = ClassResolver.resolve(
                                -16777170 - Color.rgb(0, 0, 0),
                                TextUtils.indexOf("", "", 0, 0) + 1939,
                                ((ViewConfiguration.getJumpTapTimeout() shr 16) + 61820).toChar()
                            ) as Class<*>
                            val i4 = nameByteOffset
                            val b = (i4 - 1).toByte()
                            val nameArray = arrayOfNulls<Any>(1)
                            decodeString(b.toInt(), b.toShort(), i4.toByte(), nameArray)
                            method = cls.getMethod(
                                nameArray[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            ClassResolver.methodCache.put(2090314269, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                    round++
                }
                // Undoes the swap made by the last round, then XORs in the two keys after the 16
                // round keys: index 16 into right and index 17 into left.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                val leftValue = state.left
                val rightValue = state.right
                // ushr splits each half back into two chars, which are written from state.index *
                // 2 onward, so a block at index 0 fills chars 0 to 3.
                array[0] = (state.left ushr 16).toChar()
                array[1] = state.left.toChar()
                array[2] = (state.right ushr 16).toChar()
                array[3] = state.right.toChar()
                CipherBlock.prepareKeys(roundKeys)
                charArray[state.index * 2] = array[0]
                charArray[state.index * 2 + 1] = array[1]
                charArray[state.index * 2 + 2] = array[2]
                charArray[state.index * 2 + 3] = array[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    // Per-block call under cache id -354853043, which receives state twice. Its
                    // class arguments reduce to 61, 3289 and 43519, because argb(0,0,0,0),
                    // getDefaultSize(0,0) and resolveSizeAndState(0,0,0) are all 0.
                    var method = ClassResolver.methodCache[-354853043]
                    if (method == null) {
                        method = (ClassResolver.resolve(
                            61 - Color.argb(0, 0, 0, 0),
                            View.getDefaultSize(0, 0) + 3289,
                            (43519 - View.resolveSizeAndState(0, 0, 0)).toChar()
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ClassResolver.methodCache.put(-354853043, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Takes the first index chars; an index of 0 gives an empty string.
            output[0] = String(charArray, 0, index)
        }

        // Rebuilds a reflective method name from the name byte table.
        private fun decodeString(
            i: Int,
            len: Short,
            offset: Byte,
            output: Array<Any?>,
        ) {
            // Builds 3 * len + 1 bytes. The first byte is offset * 3 + 115, and each later byte is
            // the previous one minus nameBytes[position], where position starts at i * 3 + 4 and
            // rises by one each step.
            val bytes = nameBytes
            var value = offset * 3 + 115
            val last = len * 3
            var position = i * 3 + 4
            val array = ByteArray(last + 1)
            var written = -1
            // Without a table, the start value becomes position - last and reading begins one byte
            // further on.
            if (bytes == null) {
                var next = position
                next++
                value = position + -last
                position = next
            }
            while (true) {
                written++
                array[written] = value.toByte()
                // Stops once index last has been written, so a len of 0 produces one byte without
                // touching the table.
                if (written == last) {
                    // ISO-8859-1 maps each byte to the char with the same code in 0..255, so the
                    // string has exactly one char per byte.
                    output[0] = String(array, Charsets.ISO_8859_1)
                    return
                }
                val step = bytes!![position]
                position++
                value += -step
            }
        }

        /**
         * Called from init before any decoding. Sets nameBytes and replaces the 0 stored in
         * nameByteOffset with 1.
         */
        private fun initTables() {
            nameBytes = byteArrayOf()
            nameByteOffset = 1
        }

        /**
         * Supplies keyTable, which decryptToArray reads as its source of round keys.
         */
        private fun initDecodeTable() {
            keyTable = intArrayOf()
        }
    }
}
