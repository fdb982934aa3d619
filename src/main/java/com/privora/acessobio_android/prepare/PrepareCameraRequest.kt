/*
 * Holds a package name for Gson, with the property written under the JSON key "packageName", and
 * prints it in toString after a decoded prefix. To get the prefix, toString calls decode. decode
 * runs each pair of input chars through 16 rounds. Each round calls a reflected helper that is
 * fetched through onErrorAcessoBio and kept in its getHeightPixels cache. The result comes back in
 * a one-slot array. The companion's counters and key chars belong to the class, so every instance
 * shares them.
 */
package com.privora.acessobio_android.prepare

import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import com.google.gson.annotations.SerializedName
import io.unico.sdk.capture.`access$onCaptureError`
import io.unico.sdk.capture.onErrorAcessoBio
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * As a data class, equals, hashCode and copy compare and carry only packageName; toString is the
 * only generated member that is replaced.
 */
data class PrepareCameraRequest(
    @SerializedName("packageName")
    val packageName: String
) {
    override fun toString(): String {
        // Shifting right by 16 drops the low 16 bits, so any pressed-state duration below 65536
        // gives exactly 33. decode uses this number as the count of chars it keeps.
        val length: Int = 33 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val dest: Array<Any?> = arrayOfNulls<Any>(1)
        // decode gives its result through the one-slot array, not a return value, and dest[0] is
        // read as a String straight after.
        decode("", length, dest)
        // intern() gives the pooled copy of the decoded prefix, and packageName is then appended
        // to it.
        val text: String = (dest[0] as String).intern() + packageName + ""
        // The % 128 keeps the counter within 0..127.
        stateC = (stateD + 91) % 128
        return text
    }

    companion object {
        private var stateA: Int = 0
        private var stateB: Int = 1
        private var charKeyA: Char = '\ua6c6'
        private var stateC: Int = 1
        private var charKeyB: Char = '\u19b4'
        private var charKeyC: Char = '\ufc94'
        private var stateD: Int = 0
        private var charKeyD: Char = '\u6a22'

        // Decodes an obfuscated string literal, two chars per 16-round block, into dest[0].
        private fun decode(str: String, ratio: Int, dest: Array<Any?>) {
            stateA = (stateB + 79) % 128
            val values: CharArray = str.toCharArray()
            val cursor: `access$onCaptureError` = `access$onCaptureError`()
            // values2 receives each finished pair at the index it was read from, so output
            // positions match input positions.
            val values2: CharArray = CharArray(values.size)
            cursor.onSystemClosedCameraTimeoutSession = 0
            // values3 holds the pair being worked on. In each round, one half is rewritten from
            // the other.
            val values3: CharArray = CharArray(2)
            while (true) {
                // The loop ends only when the index reaches the input length. Nothing in this
                // method moves the index; only the reflected call that receives the cursor after
                // each pair can. Reading index + 1 below means an odd-length input throws
                // ArrayIndexOutOfBoundsException.
                if (cursor.onSystemClosedCameraTimeoutSession >= values.size) {
                    // Only the first ratio chars are kept. A ratio above the input length, or
                    // below zero, throws StringIndexOutOfBoundsException.
                    dest[0] = String(values2, 0, ratio)
                    return
                }
                values3[0] = values[cursor.onSystemClosedCameraTimeoutSession]
                values3[1] = values[cursor.onSystemClosedCameraTimeoutSession + 1]
                // sum starts at 58224 and drops by 40503 each round: 58224, 17721, -22782 and so
                // on, reaching -589824 after the sixteenth step.
                var sum: Int = 58224
                var count: Int = 0
                while (true) {
                    if (count >= 16) {
                        values2[cursor.onSystemClosedCameraTimeoutSession] = values3[0]
                        values2[cursor.onSystemClosedCameraTimeoutSession + 1] = values3[1]
                        try {
                            // The Method is stored in getHeightPixels under this int key, so the
                            // reflective lookup runs only while get still returns null.
                            var method = onErrorAcessoBio.getHeightPixels.get(-884869007)
                            if (method == null) {
                                method = (onErrorAcessoBio
                                    .onUserClosedCameraManually(
                                        View.MeasureSpec.getSize(0).toChar(),
                                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 113,
                                        207 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                                    ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                onErrorAcessoBio.getHeightPixels.put(-884869007, method)
                            }
                            (method as Method).invoke(null, cursor, cursor)
                        } catch (e: Throwable) {
                            // Method.invoke wraps the helper's exception in
                            // InvocationTargetException, and this rethrows the inner cause. When
                            // there is no cause, the original exception is rethrown.
                            throw e.cause ?: e
                        }
                        break
                    }
                    stateB = (stateA + 3) % 128
                    val justUni1: Char = values3[1]
                    // The first half is mixed with sum and with itself shifted left by 4 plus a
                    // key term. toInt().toChar() keeps only the low 16 bits of that key term, so
                    // the long constant acts as a 16-bit mask on charKeyD.
                    val mixed: Int = (values3[0].code + sum) xor
                        ((values3[0].code shl 4) + (charKeyD.code.toLong() xor 0x67d93d96a7bbf2dL).toInt().toChar().code)
                    val shifted: Int = values3[0].code ushr 5
                    val justUni15: Char = charKeyA
                    val result: Char = try {
                        var method = onErrorAcessoBio.getHeightPixels.get(-1258100273)
                        if (method == null) {
                            val elapsedRealtime: Long = SystemClock.elapsedRealtime()
                            method = (onErrorAcessoBio
                                .onUserClosedCameraManually(
                                    (ViewConfiguration.getPressedStateDuration() shr 16).toChar(),
                                    114 - elapsedRealtime.sign,
                                    ExpandableListView.getPackedPositionChild(0L) + 208
                                ) as Class<*>).getMethod(
                                    "",
                                    Integer.TYPE,
                                    Integer.TYPE,
                                    Integer.TYPE,
                                    Integer.TYPE
                                )
                            onErrorAcessoBio.getHeightPixels.put(-1258100273, method)
                        }
                        (method as Method).invoke(null, justUni1.code, mixed, shifted, justUni15.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The second half is replaced before the first half is worked on, so the next
                    // step mixes the updated value.
                    values3[1] = result
                    val justUni0: Char = values3[0]
                    val mixed2: Int = (values3[1].code + sum) xor
                        ((values3[1].code shl 4) + (charKeyB.code.toLong() xor 0x67d93d96a7bbf2dL).toInt().toChar().code)
                    val shifted2: Int = values3[1].code ushr 5
                    val justUni16: Char = charKeyC
                    val result2: Char = try {
                        // This uses the same cache key as the earlier call, so both halves share
                        // one cached Method, and whichever lookup runs first fills it.
                        var method = onErrorAcessoBio.getHeightPixels.get(-1258100273)
                        if (method == null) {
                            val packedPositionForGroup: Long = ExpandableListView.getPackedPositionForGroup(0)
                            method = (onErrorAcessoBio
                                .onUserClosedCameraManually(
                                    (android.os.Process.myPid() shr 22).toChar(),
                                    packedPositionForGroup.sign + 113,
                                    207 - TextUtils.getTrimmedLength("")
                                ) as Class<*>).getMethod(
                                    "",
                                    Integer.TYPE,
                                    Integer.TYPE,
                                    Integer.TYPE,
                                    Integer.TYPE
                                )
                            onErrorAcessoBio.getHeightPixels.put(-1258100273, method)
                        }
                        (method as Method).invoke(null, justUni0.code, mixed2, shifted2, justUni16.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    values3[0] = result2
                    // This step must come after both halves are rewritten, because the next
                    // round's mixing reads the new sum.
                    sum -= 40503
                    count++
                }
            }
        }
    }
}
