/*
 * LicenseData holds a license value and a list of meta tags that Gson reads from JSON. It exposes
 * them through getters and through value-based equals, hashCode and toString. Every member moves
 * two shared companion counters, stateIndex and rotationState, modulo 128, and the parity of each
 * sum picks which branch runs. toString builds its text around strings from decodeText, which maps
 * a character table and character pairs through static methods found by reflection and cached in
 * ReflectionCache. Each of those lookups first calls decodeMethodName to get the method name.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class LicenseData {
    /**
     * Gson binds this field to the JSON key "license"; when the key is absent it keeps its null
     * initializer.
     */
    @SerializedName("license")
    private val licenseValue: StringDecoder? = null

    /**
     * Bound to the JSON key "metaTagDorothy" in the same way; equals compares it and toString
     * prints it after the license.
     */
    @SerializedName("metaTagDorothy")
    private val metaTagList: List<MetaTag>? = null
    val license: StringDecoder?
        get() {
            // With stateIndex 0 the sums are 21 and then 61, both odd, so rotationState is written
            // as 21 and then 61 and licenseValue is returned; this getter only reads stateIndex.
            val i = 2 % 2
            val i3 = stateIndex
            val i2 = i3 + 21
            rotationState = i2 % 128
            val stringDecoder: StringDecoder?
            if (i2 % 2 == 0) {
                stringDecoder = licenseValue
                val i4 = 86 / 0
            } else {
                stringDecoder = licenseValue
            }
            // The second sum again starts from the saved stateIndex, not from rotationState, so
            // both parities here depend on stateIndex alone.
            val i5 = i3 + 61
            rotationState = i5 % 128
            if (i5 % 2 != 0) {
                return stringDecoder
            }
            throw NullPointerException()
        }

    val metaTags: List<MetaTag>?
        get() {
            // With stateIndex 0 the sum is 41, which is odd, so rotationState becomes 41 and
            // metaTagList is returned.
            val i = 2 % 2
            val i2 = stateIndex + 41
            rotationState = i2 % 128
            if (i2 % 2 != 0) {
                return metaTagList
            }
            throw NullPointerException()
        }

    override fun equals(obj: Any?): Boolean {
        // The checks run as identity, then type, then each field in declaration order, and the
        // method returns at the first decision. Only the identity branch writes stateIndex (0
        // gives (43 + 81) % 128 = 124), which changes the parities that later getter calls see.
        val i = 2 % 2
        val i3 = stateIndex + 43
        rotationState = i3 % 128
        if (i3 % 2 == 0) {
            throw NullPointerException()
        }
        if (this === obj) {
            val i2 = i3 + 81
            stateIndex = i2 % 128
            val i4 = i2 % 2
            return true
        } else if (obj !is LicenseData) {
            val i5 = stateIndex + 75
            rotationState = i5 % 128
            val i6 = i5 % 2
            return false
        } else {
            val licenseData = obj as LicenseData
            // Kotlin's != calls the field's equals here, so a null field matches only a null
            // field.
            if (licenseValue != licenseData.licenseValue) {
                val i7 = stateIndex + 109
                rotationState = i7 % 128
                val i8 = i7 % 2
                return false
            } else if (metaTagList != licenseData.metaTagList) {
                val i9 = stateIndex + 59
                rotationState = i9 % 128
                val i10 = i9 % 2
                return false
            }
        }
        return true
    }

    override fun hashCode(): Int {
        // The result is 31 times the license hash plus the meta tag hash, so two objects that
        // equals accepts hash alike.
        val i = 2 % 2
        val i2 = stateIndex + 99
        rotationState = i2 % 128
        val i3 = i2 % 2
        // Both !! assertions throw NullPointerException when either field is null, so hashing
        // needs both fields set.
        val i4 = (licenseValue!!.hashCode() * 31) + metaTagList!!.hashCode()
        // This reads the rotationState written just above. With stateIndex 0, rotationState
        // becomes 99 and stateIndex becomes 162 % 128 = 34, which is even, so i4 is returned. This
        // is the one member that feeds rotationState back into stateIndex.
        val i5 = rotationState + 63
        stateIndex = i5 % 128
        if (i5 % 2 != 0) {
            val i6 = 85 / 0
        }
        return i4
    }

    override fun toString(): String {
        // The text is built in a fixed order: a decoded prefix, the license, a second decoded
        // string, then the meta tag list. intern makes equal decoded strings share one String
        // instance.
        val i = 2 % 2
        // Any double-tap timeout under 65536 ms shifts to 0, so the length is 28. getMode(0) masks
        // out the mode bits of 0, so the byte is 58.
        val i1 = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 28
        val b = (58 - View.MeasureSpec.getMode(0)).toByte()
        val os = arrayOfNulls<Any>(1)
        decodeText(i1, "", b, os)
        val s = (os[0] as String).intern()
        val s1 = licenseValue.toString()
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        // The timeout's sign maps to -1, 0 or 1, so a positive timeout requests 18 - 1 = 17
        // characters.
        val i4 = 18 - (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1)
        val b1 = (KeyEvent.getDeadChar(0, 0) + 65).toByte()
        val os1 = arrayOfNulls<Any>(1)
        decodeText(i4, "", b1, os1)
        // A null license or tag list prints as the text null instead of throwing, because both go
        // through nullable toString or string concatenation.
        val obj = s + s1 + (os1[0] as String).intern() + metaTagList + ""
        val i2 = stateIndex + 77
        rotationState = i2 % 128
        val i3 = i2 % 2
        return obj
    }

    companion object {
        /**
         * decodeText maps each entry through a reflected method into a new array before indexing
         * it, so this array itself is never modified.
         */
        private var charTable: CharArray? = CharArray(0)
        /**
         * decodeMethodName reads offsets from this array, and a null value changes that function's
         * starting byte.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedSeed = 0
        /**
         * keyChar goes through the same reflected method as the table to produce c, the row width
         * used in decodeText's index arithmetic.
         */
        private var keyChar = 0.toChar()
        /**
         * slotA and slotB are a second pair of parity counters, used only inside decodeText.
         */
        private var slotA = 0
        private var slotB = 1
        private var stateIndex = 0
        private var rotationState = 1

        init {
            // The companion initializes once, on first use, so every member starts from these
            // values.
            initEncodedBytes()
            slotA = 0
            slotB = 1
            stateIndex = 0
            rotationState = 1
            charTable = CharArray(0)
            keyChar = '\ue9a7'
        }

        private fun initEncodedBytes() {
            // Sets the offset bytes that decodeMethodName subtracts, one per output byte after the
            // first.
            encodedBytes = byteArrayOf()
            encodedSeed = 39
        }

        // Decodes an obfuscated string of the given length into result[0]
        @Throws(Throwable::class)
        private fun decodeText(length: Int, v: String?, s: Byte, result: Array<Any?>) {
            // The decoded text goes to result[0], not to a return value. The steps are: translate
            // the table, derive the width c, decode character pairs, then apply a final XOR pass.
            val i = 2 % 2
            // When length is odd or above 1, v must be non-null and hold at least length
            // characters, or the !! and indexing below throw.
            val charArray = v?.toCharArray()
            // t carries the pair index and both characters, and is passed into the reflected
            // calls; afterwards the code reads its row and column fields.
            val t = DecodeState()
            var cCharArray: CharArray? = charTable
            if (cCharArray != null) {
                val intValue = cCharArray.size
                val cCharArray2 = CharArray(intValue)
                var i2 = 0
                while (i2 < intValue) {
                    val translated: Char
                    try {
                        // The Method is looked up on first use and stored under a fixed key, so
                        // later calls skip loadClass and getMethod.
                        var method: Any? = ReflectionCache.methodCache[2012443835]
                        if (method == null) {
                            val cls = ReflectionCache.loadClass(
                                29 - (ViewConfiguration.getScrollBarSize() shr 8),
                                3000 - (ViewConfiguration.getTouchSlop() shr 8),
                                ((Process.getThreadPriority(0) + 20) shr 6).toChar()
                            ) as Class<*>
                            val b1: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeMethodName(b1.toShort(), b1.toShort(), b1.toInt(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            ReflectionCache.methodCache[2012443835] = method
                        }
                        // A null receiver means a static method: it takes the char code as an int
                        // and returns a Char.
                        translated = (method as Method).invoke(null, cCharArray[i2].code) as Char
                    } catch (th: Throwable) {
                        // Method.invoke wraps failures in InvocationTargetException, and
                        // rethrowing the cause passes the original exception to the caller.
                        throw th.cause ?: th
                    }
                    cCharArray2[i2] = translated
                    i2++
                    val i3 = slotA + 23
                    slotB = i3 % 128
                    val q = i3 % 2
                }
                cCharArray = cCharArray2
            }
            val c: Char
            try {
                // This uses the same cache key as the table loop, so it reuses that Method
                // whenever the loop ran at least once.
                var method: Any? = ReflectionCache.methodCache[2012443835]
                if (method == null) {
                    val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                    val cls = ReflectionCache.loadClass(
                        28 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                        3000 - (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1),
                        (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar()
                    ) as Class<*>
                    val b1: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeMethodName(b1.toShort(), b1.toShort(), b1.toInt(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    ReflectionCache.methodCache[2012443835] = method
                }
                // c acts as the row width, so a character at row r and column k sits at index r *
                // c + k in the translated table.
                c = (method as Method).invoke(null, keyChar.code) as Char
            } catch (th: Throwable) {
                throw th.cause ?: th
            }

            val cArr = CharArray(length)
            val i4: Int
            // An odd length leaves one character unpaired. When slotA + 107 is odd (slotA 0 gives
            // 107), the last character is shifted down by s and only the rest is paired. For
            // example, length 7 decodes index 6 alone and then pairs 0-1, 2-3 and 4-5.
            if (length % 2 != 0) {
                val i5 = slotA + 107
                slotB = i5 % 128
                if (i5 % 2 == 0) {
                    val i6 = length + 94
                    cArr[i6] = (charArray!![i6].code * s).toChar()
                    i4 = i6
                } else {
                    val i7 = length - 1
                    cArr[i7] = (charArray!![i7].code - s).toChar()
                    i4 = i7
                }
            } else {
                i4 = length
            }
            if (i4 > 1) {
                t.index = 0
                while (t.index < i4) {
                    t.firstChar = charArray!![t.index]
                    t.secondChar = charArray[t.index + 1]
                    // Two equal characters skip the table: each is just shifted down by s.
                    if (t.firstChar == t.secondChar) {
                        cArr[t.index] = (t.firstChar.code - s).toChar()
                        cArr[t.index + 1] =
                            (t.secondChar.code - s).toChar()
                    } else {
                        val intValue: Int
                        try {
                            var method: Any? = ReflectionCache.methodCache[-1628500186]
                            if (method == null) {
                                val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                                val i8 = 30 - (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1)
                                val i9 = 3113 - TextUtils.getTrimmedLength("")
                                val scrollFriction = ViewConfiguration.getScrollFriction()
                                val cls = ReflectionCache.loadClass(
                                    i8,
                                    i9,
                                    (26767 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)).toChar()
                                ) as Class<*>
                                val b1: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeMethodName(b1.toShort(), (b1.toInt() or 0x38).toShort(), b1.toInt(), nameOut)
                                method = cls.getMethod(
                                    nameOut[0] as String,
                                    Object::class.java,
                                    Object::class.java,
                                    Integer.TYPE,
                                    Object::class.java,
                                    Object::class.java,
                                    Integer.TYPE,
                                    Object::class.java,
                                    Object::class.java,
                                    Integer.TYPE,
                                    Object::class.java,
                                    Object::class.java,
                                    Integer.TYPE,
                                    Object::class.java
                                )
                                ReflectionCache.methodCache[-1628500186] = method
                            }
                            intValue = (method as Method).invoke(
                                null,
                                t, t, c.code, t, t, c.code, t,
                                t, c.code, t, t, c.code, t
                            ) as Int
                        } catch (th: Throwable) {
                            throw th.cause ?: th
                        }
                        // When the reflected result equals t.secondColumn, the first output comes
                        // from the index a second reflected call returns, and the second from
                        // secondRow * c + secondColumn.
                        if (intValue == t.secondColumn) {
                            val i10 = slotB + 107
                            slotA = i10 % 128
                            val i11 = i10 % 2
                            val intValue2: Int
                            try {
                                var method: Any? = ReflectionCache.methodCache[649808315]
                                if (method == null) {
                                    val cls = ReflectionCache.loadClass(
                                        Color.alpha(0) + 27,
                                        View.MeasureSpec.getMode(0) + 2633,
                                        (TextUtils.indexOf("", '0', 0) + 1).toChar()
                                    ) as Class<*>
                                    val b1: Byte = 0
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeMethodName(b1.toShort(), (b1.toInt() or 0x33).toShort(), b1.toInt(), nameOut)
                                    method = cls.getMethod(
                                        nameOut[0] as String,
                                        Object::class.java,
                                        Object::class.java,
                                        Integer.TYPE,
                                        Integer.TYPE,
                                        Object::class.java,
                                        Object::class.java,
                                        Integer.TYPE,
                                        Integer.TYPE,
                                        Object::class.java,
                                        Integer.TYPE,
                                        Object::class.java
                                    )
                                    ReflectionCache.methodCache[649808315] = method
                                }
                                intValue2 = (method as Method).invoke(
                                    null, t, t, c.code, c.code, t,
                                    t, c.code, c.code, t, c.code, t
                                ) as Int
                            } catch (th: Throwable) {
                                throw th.cause ?: th
                            }
                            val i12 = t.secondRow * c.code + t.secondColumn
                            cArr[t.index] = cCharArray!![intValue2]
                            cArr[t.index + 1] = cCharArray[i12]
                        } else if (t.firstRow == t.secondRow) {
                            val i13 = slotB + 103
                            slotA = i13 % 128
                            val i14 = i13 % 2
                            t.firstColumn = (t.firstColumn + c.code - 1) % c.code
                            t.secondColumn = (t.secondColumn + c.code - 1) % c.code
                            val i15 = t.firstRow * c.code + t.firstColumn
                            val i16 = t.secondRow * c.code + t.secondColumn
                            cArr[t.index] = cCharArray!![i15]
                            cArr[t.index + 1] = cCharArray[i16]
                        } else {
                            // Otherwise each character keeps its row and takes the other's column.
                            // With c = 5, rows 1 and 3 and columns 2 and 4 give indices 1*5+4 = 9
                            // and 3*5+2 = 17.
                            val i17 = t.firstRow * c.code + t.secondColumn
                            val i18 = t.secondRow * c.code + t.firstColumn
                            cArr[t.index] = cCharArray!![i17]
                            cArr[t.index + 1] = cCharArray[i18]
                        }
                    }
                    // Pairs advance two characters at a time up to i4, so an odd tail decoded
                    // earlier is never paired again.
                    t.index += 2
                }
            }
            // slotB is not written in this loop, so every pass sees the same parity. If slotB is
            // 1, the sum is 64, which is even, so every character is XORed with 0x359a. An odd sum
            // would XOR only every 32nd character, with 0x5add.
            var i19 = 0
            while (i19 < length) {
                val i20 = slotB + 63
                slotA = i20 % 128
                if (i20 % 2 != 0) {
                    cArr[i19] = (cArr[i19].code xor 0x5add).toChar()
                    i19 += 32
                } else {
                    cArr[i19] = (cArr[i19].code xor 0x359a).toChar()
                    i19++
                }
            }
            result[0] = String(cArr)
        }

        // Builds a reflective method name into result[0]
        private fun decodeMethodName(saveButton: Short, s: Short, i: Int, result: Array<Any?>) {
            // The output has saveButton * 4 + 1 bytes. The first byte is 122 - s, and each later
            // byte is the previous value minus the next encodedBytes entry, read from offset 4 - i
            // * 4. For example, saveButton 1 gives 5 bytes from four entries.
            var i3 = 122 - s
            val bytes = encodedBytes
            val size = saveButton * 4 + 1
            var i2 = 4 - i * 4
            val bArr = ByteArray(size)
            var i4 = 0
            // With no offset bytes, the start becomes size - (122 - s) and the read offset moves
            // one place further.
            if (bytes == null) {
                i3 = -i3 + size
                i2++
            }
            while (true) {
                val i5 = i4 + 1
                bArr[i4] = i3.toByte()
                // The loop stops right after writing the last byte, so saveButton 0 gives a single
                // byte and reads no table entry.
                if (i5 == size) {
                    // each byte becomes the char with the same low eight bits
                    result[0] = String(bArr, Charsets.ISO_8859_1)
                    return
                }
                // i3 keeps full Int precision across steps, and only the stored byte is cut down
                // to its low eight bits.
                i3 = -bytes!![i2] + i3
                i2++
                i4 = i5
            }
        }
    }
}
