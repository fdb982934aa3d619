/*
 * Supplies Menu instances as a no-argument function: invoking it looks up a Destroyable in
 * ServiceRegistry and wraps it in DefaultEditable. When none is registered, it throws
 * NotImplementedError whose message is the class name followed by a string produced by
 * decodeString. decodeString and decodeName rely on helper methods fetched by reflection through
 * DynamicLoader and kept in its methodCache under fixed integer keys, so each helper is resolved
 * once and reused. The init block runs initTables and initState first because decodeName reads
 * decodeTable and decodeString reads charTable and tailChar. The counters stateA, stateB,
 * callCount and sequence are shared by every method of the object and rewritten modulo 128 as
 * calls proceed.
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
 * Implementing () -> Any lets callers get a new menu by calling the object itself, while all
 * fields live in this single instance.
 */
object DefaultEditableMenuFactory : () -> Any {

    private var decodeTable: ByteArray? = null
    private var decodeKey = 0

    private var charTable: CharArray = charArrayOf()
    private var tailChar: Char = '\u0000'

    /**
     * After init, each assignment to these counters is reduced modulo 128, keeping them in 0..127.
     */
    private var stateA = 0
    private var stateB = 0
    private var callCount = 0
    private var sequence = 0

    init {
        initTables()
        stateA = 0
        stateB = 1
        callCount = 0
        sequence = 1
        initState()
        // callCount was reset to 0 just above, so next is 123 and sequence starts at 123; no later
        // method assigns sequence again.
        val next = callCount + 123
        sequence = next % 128
    }

    override operator fun invoke(): Any {
        val next = sequence + 1
        callCount = next % 128
        val menu = createMenu()
        // Since sequence stays 123, check is 234, which is even, so the branch below is not taken
        // and callCount ends at 234 % 128 = 106.
        val check = sequence + 111
        callCount = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
        return menu
    }

    fun createMenu(): Menu {
        // A null lookup passes the nullable cast and reaches the elvis, so a missing registration
        // ends in NotImplementedError prefixed with the simple class name.
        return (ServiceRegistry.lookup(Destroyable::class) as Destroyable?)?.let { DefaultEditable(it) as Menu }
            ?: throw NotImplementedError(
                Destroyable::class.simpleName + decodeString(
                    TextUtils.getOffsetBefore("", 0) + 28,
                    "",
                    (ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 102).toByte()
                )
            )
    }

    // Decodes a protected string: character pairs are substituted through the
    // character table, then every character is XOR-ed with a fixed mask.
    private fun decodeString(length: Int, encrypted: String, key: Byte): String {
        val entry = stateB + 87
        stateA = entry % 128
        val encryptedChars = encrypted.toCharArray()
        val ems = Ems()
        // The substitution table has the same length as charTable, and each entry is that
        // character's code passed through a cached reflective helper taking an Int and returning a
        // Char.
        val table = charTable.let { chars ->
            CharArray(chars.size) { i ->
                val step = stateA + 37
                stateB = step % 128
                try {
                    // On a cache miss the class is loaded, the method name is built by decodeName,
                    // and the Method is stored under the same key, so later entries and calls skip
                    // the loading.
                    var method = DynamicLoader.methodCache.get(2012443835)
                    if (method == null) {
                        val loaded = DynamicLoader.loadClass(
                            ((Process.getThreadPriority(0) + 20) shr 6) + 29,
                            3000 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        method = loaded.getMethod(
                            decodeName(zero.toInt(), zero, zero.toShort()),
                            Int::class.javaPrimitiveType
                        )
                        DynamicLoader.methodCache.put(2012443835, method)
                    }
                    (method as Method).invoke(null, chars[i].code) as Char
                } catch (e: Throwable) {
                    // Reflective invoke wraps the helper's own exception, so the cause is rethrown
                    // to surface the original error; an exception with no cause is rethrown as is.
                    throw e.cause ?: e
                }
            }
        }
        // threshold comes from the same cached helper applied to tailChar, and its code serves
        // below as the multiplier that turns two values into one table index.
        val threshold = try {
            var method = DynamicLoader.methodCache.get(2012443835)
            if (method == null) {
                val loaded = DynamicLoader.loadClass(
                    TextUtils.getOffsetAfter("", 0) + 29,
                    View.resolveSizeAndState(0, 0, 0) + 3000,
                    Color.argb(0, 0, 0, 0).toChar()
                ) as Class<*>
                val zero: Byte = 0
                method = loaded.getMethod(
                    decodeName(zero.toInt(), zero, zero.toShort()),
                    Int::class.javaPrimitiveType
                )
                DynamicLoader.methodCache.put(2012443835, method)
            }
            (method as Method).invoke(null, tailChar.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val decoded = CharArray(length)
        val len: Int
        // An odd length leaves one unpaired last character that is only shifted down by key, and
        // the pair loop covers the even prefix len; length 7 gives len 6 and sets decoded[6] from
        // encryptedChars[6].
        if (length % 2 != 0) {
            len = length - 1
            decoded[len] = (encryptedChars[len].code - key).toChar()
        } else {
            len = length
        }
        if (len > 1) {
            val step = stateB + 37
            stateA = step % 128
            ems.index = 0
            while (ems.index < len) {
                val round = stateB + 99
                stateA = round % 128
                // The parity of round picks where the pair's second character is read: at index
                // shl 1 when odd, at index + 1 when even.
                if (round % 2 != 0) {
                    ems.firstChar = encryptedChars[ems.index].code
                    ems.secondChar = encryptedChars[ems.index shl 1].code
                } else {
                    ems.firstChar = encryptedChars[ems.index].code
                    ems.secondChar = encryptedChars[ems.index + 1].code
                }
                // Equal characters in a pair bypass the table and are shifted down by key, like
                // the unpaired tail.
                if (ems.firstChar == ems.secondChar) {
                    decoded[ems.index] = (ems.firstChar - key).toChar()
                    decoded[ems.index + 1] = (ems.secondChar - key).toChar()
                } else {
                    // This method assigns only index, firstChar and secondChar on ems, so x1, n,
                    // y1 and y2 are read as left by the reflective helpers or by Ems itself; the
                    // Int returned here is compared with ems.y2 to choose one of three ways to
                    // index the table.
                    val pairIndex = try {
                        var method = DynamicLoader.methodCache.get(-1628500186)
                        if (method == null) {
                            val loaded = DynamicLoader.loadClass(
                                29 - TextUtils.getTrimmedLength(""),
                                3112 - Process.getGidForName(""),
                                (26766 - TextUtils.indexOf("", "", 0)).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            method = loaded.getMethod(
                                decodeName(zero.toInt(), (zero.toInt() or 0x38).toByte(), zero.toShort()),
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java
                            )
                            DynamicLoader.methodCache.put(-1628500186, method)
                        }
                        (method as Method).invoke(
                            null,
                            ems, ems, threshold.code,
                            ems, ems, threshold.code,
                            ems, ems, threshold.code,
                            ems, ems, threshold.code,
                            ems
                        ) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    if (pairIndex == ems.y2) {
                        val lastPartIndex = try {
                            var method = DynamicLoader.methodCache.get(649808315)
                            if (method == null) {
                                val loaded = DynamicLoader.loadClass(
                                    TextUtils.getCapsMode("", 0, 0) + 27,
                                    TextUtils.indexOf("", "", 0, 0) + 2633,
                                    (Process.myPid() shr 22).toChar()
                                ) as Class<*>
                                val zero: Byte = 0
                                method = loaded.getMethod(
                                    decodeName(zero.toInt(), (zero.toInt() or 0x33).toByte(), zero.toShort()),
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Any::class.java, Int::class.javaPrimitiveType, Any::class.java
                                )
                                DynamicLoader.methodCache.put(649808315, method)
                            }
                            (method as Method).invoke(
                                null,
                                ems, ems, threshold.code,
                                threshold.code, ems, ems,
                                threshold.code, threshold.code,
                                ems, threshold.code, ems
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Indices are first value times threshold plus second value, so with
                        // threshold 5, ems.n = 2 and ems.y2 = 3 the entry read is table[13].
                        val rangeStartIndex = ems.n * threshold.code + ems.y2
                        decoded[ems.index] = table[lastPartIndex]
                        decoded[ems.index + 1] = table[rangeStartIndex]
                    } else if (ems.x1 == ems.n) {
                        // Both second values step back by one with wraparound: with threshold 5, a
                        // value of 0 becomes (0 + 4) % 5 = 4, and adding threshold before
                        // subtracting keeps the result non-negative.
                        ems.y1 = (ems.y1 + threshold.code - 1) % threshold.code
                        ems.y2 = (ems.y2 + threshold.code - 1) % threshold.code
                        val lastPartIndex = ems.x1 * threshold.code + ems.y1
                        val rangeStartIndex = ems.n * threshold.code + ems.y2
                        decoded[ems.index] = table[lastPartIndex]
                        decoded[ems.index + 1] = table[rangeStartIndex]
                    } else {
                        // Here the second values are exchanged across the pair, combining x1 with
                        // y2 and n with y1.
                        val matchingCharIndex = ems.x1 * threshold.code + ems.y2
                        val swappedCharIndex = ems.n * threshold.code + ems.y1
                        decoded[ems.index] = table[matchingCharIndex]
                        decoded[ems.index + 1] = table[swappedCharIndex]
                    }
                }
                // Pairs advance by two, so with an even len the loop stops exactly at len.
                ems.index += 2
            }
        }
        // The mask pass covers the full length, including an odd trailing character set before the
        // loop.
        for (i in 0 until length) {
            decoded[i] = (decoded[i].code xor 0x359a).toChar()
        }
        return String(decoded)
    }

    // Rebuilds a method name for reflective lookup from the byte table.
    private fun decodeName(count: Int, base: Byte, start: Short): String {
        // With count 0, size is 1, so the loop stores value as the only byte and returns before
        // source is read; source is first indexed only when size exceeds 1, which needs a negative
        // count.
        var value = 122 - base
        var position = 3 - start * 3
        val source = decodeTable
        val size = 1 - count * 4
        val out = ByteArray(size)
        var written: Int
        if (source == null) {
            written = 0
            value = position + -size
        } else {
            written = 0
        }
        while (true) {
            position++
            val next = written + 1
            out[written] = value.toByte()
            if (next == size) {
                // Masking with 0xFF reads each byte as unsigned, so stored negative bytes become
                // chars 128 to 255 rather than wrapping to large codes.
                return String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
            }
            val delta = source!![position]
            written = next
            // Each later byte is the running value minus the next source entry; the first entry
            // read is at index 4 - 3 * start because position is incremented before every read.
            value += -delta
        }
    }

    /**
     * Runs from init before initState and gives decodeName its byte table.
     */
    private fun initTables() {
        decodeTable = byteArrayOf()
        decodeKey = 40
    }

    /**
     * Sets the inputs decodeString turns into its substitution table and threshold; with an empty
     * charTable, the table built there is empty too.
     */
    private fun initState() {
        charTable = charArrayOf()
        tailChar = '\uE9A7'
    }
}
