/*
 * Pairs a getHostKey with a value of any type and returns each through an accessor, with equals,
 * hashCode and toString written by hand. equals compares hostKey by reference and value by ==, and
 * hashCode combines the two with the usual 31 multiplier. toString calls decode twice, once for a
 * leading text and once for a separator, and joins them with hostKey and value. decode steps a
 * maskAfar cursor across the input and mixes working copies of two key strings. The work for each
 * step goes through reflected helpers kept in the getHeightPixels cache of onErrorAcessoBio.
 */
package io.unico.sdk.capture

import android.graphics.Color
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

data class AcessoBioConfigDataSource(
    private val hostKey: getHostKey,
    private val value: Any
) {
    fun onSystemClosedCameraTimeoutSession(): getHostKey = hostKey

    fun AcessoBioListener(): Any = value

    companion object {
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var keyLong: Long = -8158794042441421372L
        private var keyInt: Int = -1464554044
        private var stateC: Int = 0
        private var keyChar: Char = '\u0266'
        private var stateD: Int = 1

        // Decodes an obfuscated string literal into dest[0].
        private fun decode(strKey: String, ratio: Int, count: Char, strHash: String, strIndex: String, dest: Array<Any?>) {
            val values: CharArray = strIndex.toCharArray()
            stateB = (stateA + 85) % 128
            val values2: CharArray = strHash.toCharArray()
            val values3: CharArray = strKey.toCharArray()
            val cursor: maskAfar = maskAfar()
            val values4: CharArray = CharArray(values2.size)
            val values5: CharArray = CharArray(values.size)
            System.arraycopy(values2, 0, values4, 0, values2.size)
            System.arraycopy(values, 0, values5, 0, values.size)
            // XOR with count changes only the first char of the hash copy, so count alters the
            // starting state and nothing else.
            values4[0] = (values4[0].code xor count.code).toChar()
            // ratio is added to the third char of the index copy. toChar() keeps 16 bits, so the
            // sum wraps, for example 65535 + 2 becomes 1.
            values5[2] = (values5[2].code + ratio.toChar().code).toChar()
            val values6: CharArray = CharArray(values3.size)
            cursor.onUserClosedCameraManually = 0
            stateB = (stateA + 107) % 128
            while (true) {
                // There is one pass per char of strKey, so the output has exactly strKey's length,
                // and ratio plays no part in that length.
                if (cursor.onUserClosedCameraManually >= values3.size) {
                    dest[0] = String(values6)
                    return
                }
                // index and index2 come from reflected helpers that get the cursor. The code below
                // uses them as slots in the index copy and the hash copy.
                val index: Int = try {
                    var method = onErrorAcessoBio.getHeightPixels.get(556293090)
                    if (method == null) {
                        method = (onErrorAcessoBio
                            .onUserClosedCameraManually(
                                (43018 - (ViewConfiguration.getPressedStateDuration() shr 16)).toChar(),
                                View.MeasureSpec.getMode(0) + 73,
                                73 - Color.green(0)
                            ) as Class<*>).getMethod("", Any::class.java)
                        onErrorAcessoBio.getHeightPixels.put(556293090, method)
                    }
                    (method as Method).invoke(null, cursor) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val index2: Int = try {
                    var method = onErrorAcessoBio.getHeightPixels.get(-2044948917)
                    if (method == null) {
                        method = (onErrorAcessoBio
                            .onUserClosedCameraManually(
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 52,
                                527 - ExpandableListView.getPackedPositionForChild(0, 0).sign
                            ) as Class<*>).getMethod("", Any::class.java)
                        onErrorAcessoBio.getHeightPixels.put(-2044948917, method)
                    }
                    (method as Method).invoke(null, cursor) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The position cycles through the first four chars of the hash copy. For position
                // 5, 5 % 4 = 1, and a char code of 2 there gives 2 * 32718 = 65436.
                val i5: Int = values4[cursor.onUserClosedCameraManually % 4].code * 32718
                val c1: Char = values5[index]
                // No return value from this call is used. Its results are read from the cursor's
                // AcessoBioListener a few lines below.
                try {
                    var method = onErrorAcessoBio.getHeightPixels.get(-200372603)
                    if (method == null) {
                        method = (onErrorAcessoBio
                            .onUserClosedCameraManually(
                                (43018 - KeyEvent.normalizeMetaState(0)).toChar(),
                                73 - Color.red(0),
                                73 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Integer.TYPE, Integer.TYPE)
                        onErrorAcessoBio.getHeightPixels.put(-200372603, method)
                    }
                    (method as Method).invoke(null, cursor, i5, c1.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val j2: Int = values4[index2].code * 32718
                // This reads the same slot, values5[index], as c1 above, because nothing here has
                // changed it since.
                val c2: Char = values5[index]
                val mixed: Char = try {
                    var method = onErrorAcessoBio.getHeightPixels.get(-21553031)
                    if (method == null) {
                        method = (onErrorAcessoBio
                            .onUserClosedCameraManually(
                                (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                                52 - Color.argb(0, 0, 0, 0),
                                528 - ExpandableListView
                                    .getPackedPositionType(0L)
                            ) as Class<*>).getMethod("", Integer.TYPE, Integer.TYPE)
                        onErrorAcessoBio.getHeightPixels.put(-21553031, method)
                    }
                    (method as Method).invoke(null, j2, c2.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // values5 and values4 are written at index2, so later chars see the changed state.
                // The output char below is drawn from the values4 slot written just now.
                values5[index2] = mixed
                values4[index2] = cursor.AcessoBioListener
                val position: Int = cursor.onUserClosedCameraManually
                val c3: Char = values3[cursor.onUserClosedCameraManually]
                // Converting the whole expression with toInt().toChar() keeps only the low 16 bits
                // of each XOR term. The keyInt and keyChar terms are also cut to 32 and 16 bits
                // before they are widened back to Long.
                values6[position] =
                    (values4[index2].code.toLong()
                        xor c3.code.toLong()
                        xor (keyLong xor 0x8ec6240ba8b4adc4UL.toLong())
                        xor (keyInt.toLong() xor 0x8ec6240ba8b4adc4UL.toLong()).toInt().toLong()
                        xor (keyChar.code.toLong() xor 0x8ec6240ba8b4adc4UL.toLong()).toInt().toChar().code.toLong())
                        .toInt().toChar()
                // The same index picks both the input char and the output slot, so advancing it
                // here moves both forward together.
                cursor.onUserClosedCameraManually++
            }
        }
    }

    override fun equals(o: Any?): Boolean {
        // The % 128 keeps the counter within 0..127.
        stateD = (stateC + 19) % 128
        if (this === o) {
            return true
        }
        if (o !is AcessoBioConfigDataSource) {
            return false
        }
        val obj: AcessoBioConfigDataSource = o
        // hostKey must be the very same instance, not just an equal one, while value is compared
        // with equals. A null o already failed the is check above and returned false.
        if (hostKey === obj.hostKey && this.value == obj.value) {
            stateD = (stateC + 85) % 128
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        stateC = (stateD + 75) % 128
        // For example, a hostKey hash of 2 and a value hash of 5 give 2 * 31 + 5 = 67, and
        // overflow wraps silently. Objects equal under equals share the same hostKey instance, so
        // they always get the same hash.
        val i = (hostKey.hashCode() * 31) + this.value.hashCode()
        stateC = (stateD + 77) % 128
        return i
    }

    override fun toString(): String {
        val offset: Int = TextUtils.indexOf("", "", 0, 0)
        val mask: Char = (android.os.Process.myPid() shr 22).toChar()
        val prefix: Array<Any?> = arrayOfNulls<Any>(1)
        // The two decode calls differ only in offset and mask, and each one fills its own one-slot
        // array.
        decode("", offset, mask, "", "\u0000\u0000\u0000\u0000", prefix)
        val head: String = (prefix[0] as String).intern()
        val hostKeyText: String = this.hostKey.toString()
        val offset2: Int = ViewConfiguration.getJumpTapTimeout() shr 16
        val mask2: Char = (32285 - View.MeasureSpec.getSize(0)).toChar()
        val separator: Array<Any?> = arrayOfNulls<Any>(1)
        decode("", offset2, mask2, "", "\u0000\u0000\u0000\u0000", separator)
        val intern: String = (separator[0] as String).intern()
        // The text reads head, then hostKey's toString, then the separator, then value's toString.
        // value is declared as non-null Any, so "null" never appears for it.
        val text: String = head + hostKeyText + intern + this.value + ""
        stateD = (stateC + 69) % 128
        return text
    }
}
