/*
 * Holds an application's key, app id and expiry date as three nullable strings, annotated for Gson
 * under the JSON names key, appId and expiryDate. It exposes them through read-only properties,
 * value equality, a hash and a text form. Every accessor also steps two shared counters, stateA
 * and stateB, and takes a throwing branch only when their parity is off. toString assembles its
 * text from three labels made by decryptText. decryptText builds chars from a key string, passes
 * each through a static method looked up by reflection and cached in DynamicLoader.methodCache,
 * then may rotate and reverse them; decodeString supplies those method names.
 */
package io.unico.sdk.capture

import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Method

class AppKeyInfo {
    /**
     * All three fields default to null, and nothing in this class assigns them after construction.
     */
    @SerializedName("key")
    private var keyValue: String? = null
    @SerializedName("appId")
    private var appIdValue: String? = null
    @SerializedName("expiryDate")
    private var expiryValue: String? = null

    val appId: String?
        get() {
            val i = 2 % 2
            val i1 = stateA + 7
            var i2 = i1 % 128
            stateB = i2
            // stateA is odd, as the companion keeps it, so i1 is even and the throw is skipped.
            // From the initial stateA of 1, i1 is 8, stateB becomes 8 and stateA becomes 47.
            if (i1 % 2 != 0) {
                throw NullPointerException()
            }
            val value = appIdValue
            i2 += 39
            stateA = i2 % 128
            val i3 = i2 % 2
            return value
        }

    val expiryDate: String?
        get() {
            val i = 2 % 2
            var i1 = stateA
            val i2 = i1 + 13
            stateB = i2 % 128
            // This uses the same parity scheme: an odd stateA makes i2 even, so expiryValue is
            // returned and stateB stays even.
            return if (i2 % 2 != 0) {
                throw NullPointerException()
            } else {
                i1 += 93
                stateB = i1 % 128
                i1 % 2
                expiryValue
            }
        }

    val key: String?
        get() {
            val i = 2 % 2
            val i1 = stateB + 107
            stateA = i1 % 128
            i1 % 2
            val value = keyValue
            val i2 = stateA
            val i3 = i2 + 5
            stateB = i3 % 128
            // stateB is even, so i1 = stateB + 107 is odd and stateA becomes odd. That makes i3 =
            // stateA + 5 even, which selects the return branch.
            if (i3 % 2 == 0) {
                return value
            } else {
                throw NullPointerException()
            }
        }

    /**
     * Two instances are equal when all three fields match by String equality, with null matching
     * only null. The identity shortcut returns true because stateA + 111 is even while stateA is
     * odd.
     */
    override fun equals(other: Any?): Boolean {
        val i = 2 % 2
        if (this === other) {
            val i1 = stateA + 111
            stateB = i1 % 128
            return if (i1 % 2 != 0) {
                false
            } else {
                true
            }
        } else if (other !is AppKeyInfo) {
            return false
        } else {
            val that = other as AppKeyInfo?
            if (appIdValue != that!!.appIdValue) {
                val i1 = stateA + 93
                stateB = i1 % 128
                i1 % 2
                return false
            } else {
                if (expiryValue != that.expiryValue) {
                    return false
                }
                return if (keyValue != that.keyValue) {
                    false
                } else {
                    true
                }
            }
        }
    }

    override fun hashCode(): Int {
        val i = 2 % 2
        run {
            val i1 = stateB + 59
            stateA = i1 % 128
            i1 % 2
        }
        // The fields are combined in the order appId, expiry date, key with the multiplier 31.
        // Each is dereferenced with !!, so a null field raises NullPointerException before any
        // hash is formed.
        val i2 = appIdValue!!.hashCode()
        val i3 = 31 * i2 + expiryValue!!.hashCode()
        val i4 = 31 * i3 + keyValue!!.hashCode()
        val i5 = stateA + 125
        stateB = i5 % 128
        // stateA was just made odd, so i5 is even and the hash is returned.
        return if (i5 % 2 == 0) {
            i4
        } else {
            throw NullPointerException()
        }
    }

    override fun toString(): String {
        val i = 2 % 2
        val i1 = 58 - AndroidCharacter.getMirror('0').code
        val i2 = TextUtils.getTrimmedLength("") + 196
        val i3 = 12 - TextUtils.getCapsMode("", 0, 0)
        val stringArray = arrayOfNulls<Any>(1)
        val append = stringArray
        // Each label comes back from decryptText through a one-slot array and is interned. The
        // three calls differ in the rotation n, the reverse flag, the offset n1 added to each key
        // char and the length n2.
        decryptText(i1, false, "", i2, i3, stringArray)
        val stringBuilder = (append[0] as String).intern()
        val i4 = 11 - TextUtils.getTrimmedLength("")
        val i5 = 198 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
        val i6 = 12 - TextUtils.indexOf("", '0', 0, 0)
        val stringArray2 = arrayOfNulls<Any>(1)
        val append2 = stringArray2
        decryptText(i4, true, "", i5, i6, stringArray2)
        val stringBuilder2 = (append2[0] as String).intern()
        // The text is label one, appIdValue, label two, expiryValue, label three and keyValue, in
        // that order. A null field shows up as the word null through string concatenation.
        val stringBuilder3 = stringBuilder + appIdValue
        val stringBuilder4 = stringBuilder3 + stringBuilder2
        val stringBuilder5 = stringBuilder4 + expiryValue
        val i7 = (android.os.Process.myTid() shr 22) + 2
        val i8 = TextUtils.indexOf("", '0', 0, 0) + 185
        val i9 = 6 - KeyEvent.keyCodeFromString("")
        val stringArray3 = arrayOfNulls<Any>(1)
        val append3 = stringArray3
        decryptText(i7, false, "", i8, i9, stringArray3)
        val stringBuilder6 = (append3[0] as String).intern()
        val stringBuilder7 = stringBuilder5 + stringBuilder6
        val stringBuilder8 = stringBuilder7 + keyValue
        val newName = ""
        val stringBuilder9 = stringBuilder8 + newName
        val i10 = stateB + 111
        stateA = i10 % 128
        i10 % 2
        return stringBuilder9
    }

    companion object {
        /**
         * These counters are shared by every instance and updated without locking. Starting from
         * stateA 1 and stateB 0, each write in this class keeps stateA odd and stateB even, which
         * keeps every parity check on its non-throwing branch.
         */
        private var stateA: Int = 0
        private var stateB: Int = 0
        private var hashSeed: Int = 0
        private var keyBytes: ByteArray? = null
        private var keyOffset: Int = 0

        private fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keyOffset = 126
        }

        /**
         * sequenceA starts at 0 and sequenceB at 1. decryptText writes sequenceB only as sequenceA
         * plus an odd step, and sequenceA only as sequenceB plus an odd step, so sequenceA stays
         * even.
         */
        private var sequenceA: Int = 0
        private var sequenceB: Int = 0

        init {
            initKeyBytes()
            sequenceA = 0
            sequenceB = 1
            stateB = 0
            stateA = 1
            // hashSeed is passed as the second argument to the per-char transform in decryptText.
            hashSeed = -1870008723
        }

        /**
         * Builds a string of length n2 into stringArray[0]. Each char starts as n1 plus the code
         * of the matching char in ks. It is then replaced by the result of a static (int, int)
         * method called with that value and hashSeed, and the cursor is advanced by a second
         * static method. ks must be non-null and hold at least n2 chars, or indexing it fails.
         */
        private fun decryptText(
            n: Int, flag: Boolean, ks: String?, n1: Int, n2: Int,
            stringArray: Array<Any?>,
        ) {
            val i2 = 2 % 2
            val i3 = sequenceA + 37
            sequenceB = i3 % 128
            // sequenceA is even on every path, so i3 is odd and the throw is skipped. From the
            // initial 0, i3 is 37 and sequenceB becomes 37.
            if (i3 % 2 == 0) {
                throw NullPointerException()
            }
            val charStringKey = ks?.toCharArray()
            val cursor = TextCursor()
            var charStringMessage = CharArray(n2)
            cursor.index = 0
            // Nothing in this loop increments cursor.index directly. The loop ends only because
            // the method invoked under id 698798718 changes the cursor.
            while (cursor.index < n2) {
                val i4 = sequenceA + 35
                sequenceB = i4 % 128
                val i5 = i4 % 2
                cursor.current = charStringKey!![cursor.index]
                charStringMessage[cursor.index] = (n1 + cursor.current.code).toChar()
                val position = cursor.index
                val charStringMessagei1 = charStringMessage[position]
                val seed = hashSeed
                // the char transform is looked up reflectively once and cached
                val charValue = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = seed
                    args[0] = charStringMessagei1.code
                    // Each method is looked up once per id and stored in
                    // DynamicLoader.methodCache, and later calls reuse it. The loadClass and
                    // decodeString arguments are evaluated only on a cache miss.
                    var method = DynamicLoader.methodCache.get(-636811389)
                    if (method == null) {
                        val cls = DynamicLoader.loadClass(
                            TextUtils.getCapsMode("", 0, 0) + 27,
                            ExpandableListView.getPackedPositionChild(0L) + 2579,
                            TextUtils.getOffsetBefore("", 0).toChar()
                        ) as Class<*>
                        val b = (-1).toByte()
                        val b1 = (b + 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, (b1 + 1).toByte().toShort(), nameHolder)
                        // The method is found by the name decodeString writes into nameHolder plus
                        // two primitive int parameters. It is invoked statically, with null as the
                        // receiver.
                        method = cls.getMethod(
                            nameHolder[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        DynamicLoader.methodCache.put(-636811389, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target in
                    // InvocationTargetException. Rethrowing the cause surfaces the target's own
                    // exception, and e itself is rethrown when there is no cause.
                    throw e.cause ?: e
                }
                charStringMessage[position] = charValue
                // advances the cursor
                try {
                    // Both parameters receive the same cursor object, so the called method works
                    // on one shared TextCursor.
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    var method = DynamicLoader.methodCache.get(698798718)
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val cls = DynamicLoader.loadClass(
                            45 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                            1270 - TextUtils.indexOf("", '0', 0, 0),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar()
                        ) as Class<*>
                        val b = (-1).toByte()
                        val b1 = (b + 1).toByte()
                        val nameHolder = arrayOfNulls<Any>(1)
                        decodeString(b.toInt(), b1, b1.toShort(), nameHolder)
                        method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                        DynamicLoader.methodCache.put(698798718, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val i6 = sequenceA + 63
                sequenceB = i6 % 128
                val i7 = i6 % 2
            }
            // A positive n rotates the text left by n places and must not exceed n2. For example,
            // with n2 5, n 2 and text abcde, the first copy puts ab at indexes 3 and 4 and the
            // second moves cde to the front, giving cdeab.
            if (n > 0) {
                val i4 = sequenceB + 57
                sequenceA = i4 % 128
                val i5 = i4 % 2
                cursor.shift = n
                val charTmpMessage = CharArray(n2)
                System.arraycopy(charStringMessage, 0, charTmpMessage, 0, n2)
                System.arraycopy(
                    charTmpMessage,
                    0,
                    charStringMessage,
                    n2 - cursor.shift,
                    cursor.shift
                )
                System.arraycopy(
                    charTmpMessage,
                    cursor.shift,
                    charStringMessage,
                    0,
                    n2 - cursor.shift
                )
            }
            // With flag set, the chars are reversed into a new array, so cdeab becomes baedc. As
            // in the first loop, the index moves only through the reflected call.
            if (flag) {
                val charTmpMessage = CharArray(n2)
                cursor.index = 0
                while (cursor.index < n2) {
                    val i4 = sequenceA + 95
                    sequenceB = i4 % 128
                    val i5 = i4 % 2
                    charTmpMessage[cursor.index] =
                        charStringMessage[n2 - cursor.index - 1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = cursor
                        args[0] = cursor
                        var method = DynamicLoader.methodCache.get(698798718)
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val minVolume = AudioTrack.getMinVolume()
                            val cls = DynamicLoader.loadClass(
                                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 43,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1271,
                                (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar()
                            ) as Class<*>
                            val b = (-1).toByte()
                            val b1 = (b + 1).toByte()
                            val nameHolder = arrayOfNulls<Any>(1)
                            decodeString(b.toInt(), b1, b1.toShort(), nameHolder)
                            method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                            DynamicLoader.methodCache.put(698798718, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                charStringMessage = charTmpMessage
            }
            stringArray[0] = String(charStringMessage)
        }

        /**
         * Builds a method name byte by byte. The first byte is i3, and each later byte adds the
         * next keyBytes entry, starting at index n + 5. It writes 1 - 2 * n1 bytes, so n1 must be
         * zero or negative. Every call in this file passes n1 0, so one byte is written and
         * keyBytes is not read.
         */
        private fun decodeString(
            n: Int, n1: Byte, n2: Short, stringArray: Array<Any?>,
        ) {
            val i1 = n1 * 2
            var i2 = n + 4
            val keyB = keyBytes
            var i3 = 108 - n2
            val bytes = ByteArray(1 - i1)
            val i4 = 0 - i1
            var i5: Int
            if (keyB == null) {
                i5 = 0
                i3 = i2 + i3
            } else {
                i5 = 0
            }
            while (true) {
                bytes[i5] = i3.toByte()
                val i6 = i5 + 1
                i2++
                if (i5 == i4) {
                    // each byte becomes the char with the same unsigned value
                    stringArray[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val b1 = keyB!![i2]
                i5 = i6
                i3 = b1 + i3
            }
        }
    }
}
