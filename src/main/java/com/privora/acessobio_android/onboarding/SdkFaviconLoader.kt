/*
 * Supplies an SdkComponentHolder built around the SdkComponent that ServiceLocator resolves, and
 * throws NotImplementedError when none is registered. The error text is the component's simple
 * name plus a string produced by decodeString, which undoes pair-wise table substitution and then
 * XORs every character. decodeString's helper methods are found by reflection and kept in
 * ReflectionCache.methodCache under fixed integer keys; their names come from decodeMethodName,
 * which sums bytes from keyBytes. The init block must fill keyBytes, diffCharTable and keyChar
 * before any decoding runs. seqA, seqB, hintCounter and stepCounter are mutable counters on the
 * singleton, kept in 0..127, and nothing here locks them.
 */
package com.privora.acessobio_android.onboarding

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import io.unico.sdk.capture.CipherState
import io.unico.sdk.capture.ReflectionCache
import io.unico.sdk.capture.SdkComponent
import io.unico.sdk.capture.SdkComponentHolder
import io.unico.sdk.capture.ServiceLocator

import java.lang.reflect.Method

import kotlin.NotImplementedError

/**
 * Implements () -> SdkComponentHolder, so the object itself can be passed wherever a holder
 * factory is expected; calling it runs invoke.
 */
internal object SdkFaviconLoader : () -> SdkComponentHolder {
    /**
     * Source of the running byte sums in decodeMethodName; when null, that method starts its sum
     * differently.
     */
    private var keyBytes: ByteArray? = null
    private var keyOffset = 0
    /**
     * Substitution table read in row-major order, with width columns per row; decodeString maps
     * each entry through a reflective call before using it.
     */
    private var diffCharTable: CharArray? = null
    /**
     * Turned into the table width by the same reflective call that maps table entries.
     */
    private var keyChar = '\u0000'
    private var seqA = 0
    private var seqB = 0
    private var hintCounter = 0
    private var stepCounter = 0

    /**
     * Kotlin runs this once, on first access to the object, so keyBytes and the table are set
     * before invoke can reach decodeString.
     */
    init {
        init()
        seqA = 0
        seqB = 1
        hintCounter = 0
        stepCounter = 1
        initTable()
        val counter = stepCounter + 113
        hintCounter = counter % 128
    }

    /**
     * With the counters left by init, stepCounter 1 gives hintCounter 60, then nextCounter is 60 +
     * 21 = 81, so stepCounter becomes 81 and the holder is returned.
     */
    override fun invoke(): SdkComponentHolder {
        val counter = stepCounter + 59
        hintCounter = counter % 128
        val holder = loadFavicon()
        val nextCounter = hintCounter + 21
        stepCounter = nextCounter % 128
        if (nextCounter % 2 == 0) {
            throw NullPointerException()
        }
        return holder
    }

    private fun loadFavicon(): SdkComponentHolder {
        // A null result means no SdkComponent is registered, which leads to the error path instead
        // of a holder.
        val component = ServiceLocator.resolve(SdkComponent::class)
        if (component == null) {
            val simpleName = SdkComponent::class.simpleName
            // '0' has no mirror, so getMirror returns it unchanged and length is 76 - 48 = 28;
            // Color.red(0) is 0, so shift is 68.
            val length = 76 - AndroidCharacter.getMirror('0').code
            val shift = (Color.red(0) + 68).toByte()
            val out = arrayOfNulls<Any>(1)
            decodeString(length, "", shift, out)
            // The decoded text is interned and appended to the simple name to form the error
            // message.
            throw NotImplementedError(simpleName + (out[0] as String).intern())
        }
        return SdkComponentHolder(component as SdkComponent)
    }

    // Decodes a pair-wise substituted string using the character table and the table width key.
    private fun decodeString(length: Int, encoded: String, shift: Byte, out: Array<Any?>) {
        // seqB is rewritten several times in this method but never feeds into the decoded
        // characters.
        seqB = (seqA + 63) % 128
        val chars = encoded.toCharArray()
        // Holds the current pair: its position, both characters, and the row and column fields
        // that the substitution branches read.
        val state = CipherState()
        var table = diffCharTable
        // Each table entry is replaced by the reflective call's result; the empty table set by
        // initTable makes this loop run zero times.
        if (table != null) {
            val tableLength = table.size
            val decodedTable = CharArray(tableLength)
            for (index in 0 until tableLength) {
                seqB = (seqA + 47) % 128
                val decoded: Char = try {
                    // Keyed cache: the class load and name lookup run only while the key is
                    // absent, and the width lookup below reuses the Method cached under this same
                    // key.
                    var method = ReflectionCache.methodCache.get(2012443835)
                    if (method == null) {
                        val length1 = PointF.length(0.0f, 0.0f)
                        val cls = ReflectionCache.loadClass(
                            29 - (if (length1 > 0.0f) 1 else if (length1 == 0.0f) 0 else -1),
                            ExpandableListView.getPackedPositionType(0L) + 3000,
                            KeyEvent.normalizeMetaState(0).toChar()
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeMethodName(56, zero, zero, nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(2012443835, method)
                    }
                    (method as Method).invoke(null, table[index].code) as Char
                } catch (e: Throwable) {
                    // Rethrows the cause so callers see the exception the invoked method threw
                    // rather than the reflection wrapper.
                    throw e.cause ?: e
                }
                decodedTable[index] = decoded
            }
            table = decodedTable
        }
        // width is the number of columns per table row and the modulus for the column shifts
        // below.
        val width: Char = try {
            var method = ReflectionCache.methodCache.get(2012443835)
            if (method == null) {
                val cls = ReflectionCache.loadClass(
                    29 - (ViewConfiguration.getEdgeSlop() shr 16),
                    3000 - (KeyEvent.getMaxKeyCode() shr 16),
                    Drawable.resolveOpacity(0, 0).toChar()
                ) as Class<*>
                val zero: Byte = 0
                val nameOut = arrayOfNulls<Any>(1)
                decodeMethodName(56, zero, zero, nameOut)
                method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                ReflectionCache.methodCache.put(2012443835, method)
            }
            (method as Method).invoke(null, keyChar.code) as Char
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val result = CharArray(length)
        val pairEnd: Int
        // An odd length leaves the last character without a partner, so it is only shifted back;
        // for length 5, pairEnd is 4 and only result[4] is handled here.
        if (length % 2 != 0) {
            pairEnd = length - 1
            result[pairEnd] = chars[pairEnd] - shift.toInt()
        } else {
            pairEnd = length
        }
        if (pairEnd > 1) {
            state.position = 0
            seqB = (seqA + 97) % 128
            while (state.position < pairEnd) {
                state.first = chars[state.position]
                state.second = chars[state.position + 1]
                // Two equal characters in a pair are not looked up in the table; each is just
                // shifted back.
                if (state.first == state.second) {
                    seqB = (seqA + 71) % 128
                    result[state.position] = state.first - shift.toInt()
                    result[state.position + 1] = state.second - shift.toInt()
                    seqB = (seqA + 123) % 128
                } else {
                    val lookup: Int = try {
                        val args = arrayOf<Any?>(
                            state, state, width.code, state, state, width.code, state,
                            state, width.code, state, state, width.code, state
                        )
                        // Only the returned Int is used; it is compared with state.secondColumn to
                        // choose among the three substitution cases.
                        var method = ReflectionCache.methodCache.get(-1628500186)
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 29,
                                3113 - TextUtils.indexOf("", "", 0, 0),
                                (ImageFormat.getBitsPerPixel(0) + 26767).toChar()
                            ) as Class<*>
                            val zero: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(zero.toInt(), zero, zero, nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String, Any::class.java, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java
                            )
                            ReflectionCache.methodCache.put(-1628500186, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Same unwrapping as above, so a failure inside the helper surfaces with
                        // its own exception type.
                        throw e.cause ?: e
                    }
                    if (lookup == state.secondColumn) {
                        val firstIndex: Int = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, width.code, state, state,
                                width.code, width.code, state, width.code, state
                            )
                            var method = ReflectionCache.methodCache.get(649808315)
                            if (method == null) {
                                val first = (ViewConfiguration.getJumpTapTimeout() shr 16) + 27
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val cls = ReflectionCache.loadClass(
                                    first,
                                    (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 2633,
                                    (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                                ) as Class<*>
                                val five: Byte = 5
                                val zero = (five - 5).toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(five.toInt(), zero, zero, nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String, Any::class.java, Any::class.java,
                                    Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                                    Any::class.java, Any::class.java, Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType, Any::class.java,
                                    Int::class.javaPrimitiveType, Any::class.java
                                )
                                ReflectionCache.methodCache.put(649808315, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        // Row-major index: with width 5, row 2 and column 3 give 2 * 5 + 3 = 13.
                        val secondIndex = state.secondRow * width.code + state.secondColumn
                        result[state.position] = table!![firstIndex]
                        result[state.position + 1] = table[secondIndex]
                    } else if (state.firstRow == state.secondRow) {
                        state.firstColumn = (state.firstColumn + width.code - 1) % width.code
                        state.secondColumn = (state.secondColumn + width.code - 1) % width.code
                        val firstIndex = state.firstRow * width.code + state.firstColumn
                        val secondIndex = state.secondRow * width.code + state.secondColumn
                        result[state.position] = table!![firstIndex]
                        result[state.position + 1] = table[secondIndex]
                    } else {
                        val firstIndex = state.firstRow * width.code + state.secondColumn
                        val secondIndex = state.secondRow * width.code + state.firstColumn
                        result[state.position] = table!![firstIndex]
                        result[state.position + 1] = table[secondIndex]
                        seqB = (seqA + 13) % 128
                    }
                }
                // Pairs advance by two, so the loop stops at pairEnd and never reads past the
                // unpaired tail.
                state.position += 2
            }
        }
        // Applied to every character, including shifted pairs and the odd last one, after all
        // substitution is done.
        for (index in 0 until length) {
            result[index] = (result[index].code xor 0x359a).toChar()
        }
        out[0] = String(result)
    }

    private fun initTable() {
        // An empty table leaves nothing to map, so decodeString keeps it empty.
        diffCharTable = charArrayOf()
        keyChar = '\ue9a4'
    }

    // Rebuilds a reflective method name from the running sums of the key bytes.
    private fun decodeMethodName(start: Int, offset: Byte, count: Byte, out: Array<Any?>) {
        // The output holds count * 4 + 1 bytes; every call in this object passes count 0, so last
        // is 0 and exactly one byte is written.
        val last = count * 4
        val bytes = keyBytes
        var value = start + 66
        // offset 0, as every caller passes, starts reading keyBytes at index 4.
        var index = 4 - offset * 4
        val nameBytes = ByteArray(last + 1)
        var position = -1
        // Without key bytes the sum restarts from last plus the starting index instead of start +
        // 66.
        if (bytes == null) {
            val previous = index
            index++
            value = last + previous
        }
        while (true) {
            position++
            nameBytes[position] = value.toByte()
            // With last 0 this returns on the first pass, holding only start + 66, before keyBytes
            // is ever indexed.
            if (position == last) {
                // ISO_8859_1 maps each byte to exactly one character, so the name length equals
                // the byte count.
                out[0] = String(nameBytes, Charsets.ISO_8859_1)
                return
            }
            // Each further byte is the previous value plus the next key byte, so the name depends
            // on every earlier byte read.
            val step = bytes!![index]
            index++
            value += step
        }
    }

    private fun init() {
        // Runs first in the init block; a non-null keyBytes keeps decodeMethodName out of its null
        // branch.
        keyBytes = byteArrayOf()
        keyOffset = 193
    }
}
