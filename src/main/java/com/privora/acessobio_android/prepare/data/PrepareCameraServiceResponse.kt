/*
 * Holds the camera-preparation reply that Gson fills from the keys in the @SerializedName
 * annotations, and gives it value semantics through hand-written equals, hashCode and toString.
 * toString builds its text by joining the field values with seven label strings, each rebuilt on
 * every call by one of two private decoders in the companion object. Both decoders keep their loop
 * cursor and working values in a mutable state object, look up helper methods by reflection, and
 * cache each Method in the shared onErrorAcessoBio.getHeightPixels map under a fixed int key. Each
 * decoder returns its result through element 0 of a caller-supplied array, cut to the requested
 * length.
 */
package com.privora.acessobio_android.prepare.data

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import com.google.gson.annotations.SerializedName
import io.unico.sdk.capture.`access$onCaptureError`
import io.unico.sdk.capture.getPackageName
import io.unico.sdk.capture.onErrorAcessoBio
import io.unico.sdk.capture.onMeasure
import java.lang.reflect.Method

/**
 * For a data class Kotlin would generate equals, hashCode and toString, but the overrides below
 * replace all three, so a new constructor property must be added to each of them by hand.
 */
data class PrepareCameraServiceResponse(
    @SerializedName("Dk")
    val dk: String,
    @SerializedName("Ec")
    val ec: String,
    @SerializedName("SdkPk")
    val sdkPk: getPackageName?,
    @SerializedName("Token")
    val token: String,
    @SerializedName("EnableLogo")
    val enableLogo: Boolean? = false,
    @SerializedName("MetaTags")
    val metaTags: List<String>? = emptyList(),
    @SerializedName("CameraType")
    val cameraType: Int,
) {
    companion object {
        /**
         * KEY_A and KEY_C are xored with the same 64-bit constant, then narrowed to Int and then
         * to Char, so only the low 16 bits of that xor reach the mixing step; KEY_B and KEY_D go
         * to the helper unchanged.
         */
        private const val KEY_A = '\ua080'
        private const val KEY_B = '\u6477'
        private const val KEY_C = '\uec18'
        private const val KEY_D = '\uab71'
        /**
         * Both key passes in decodeInts read this array, and its block loop then indexes round
         * keys 0 through 17.
         */
        private val KEY_SCHEDULE = intArrayOf()

        // Decodes an obfuscated string two chars at a time through reflected round helpers.
        private fun decodeString(encoded: String?, length: Int, out: Array<Any?>) {
            // The !! makes a null input throw NullPointerException before any work starts, and the
            // loop reads chars two at a time, so the input length needs to be even for chars[i +
            // 1] to stay in range.
            val chars = encoded!!.toCharArray()
            // The loop body never changes the cursor held in this state object, so the loop only
            // advances through the reflected call that ends each pair.
            val state = `access$onCaptureError`()
            val decoded = CharArray(chars.size)
            state.onSystemClosedCameraTimeoutSession = 0
            val block = CharArray(2)
            while (state.onSystemClosedCameraTimeoutSession < chars.size) {
                block[0] = chars[state.onSystemClosedCameraTimeoutSession]
                block[1] = chars[state.onSystemClosedCameraTimeoutSession + 1]
                // sum starts at 58224 and drops by 0x9e37 (40503) each round: 17721 after the
                // first round, -22782 after the second, and so on for 16 rounds.
                var sum = 58224
                // Each round first replaces block[1] using block[0], then replaces block[0] using
                // the new block[1], so the two halves must be updated in this order.
                repeat(16) {
                    val firstChar = block[1]
                    // The mixed value is (block[0] + sum) xor ((block[0] shl 4) + low 16 bits of
                    // the keyed constant); the helper gets it with the old block[1], block[0] ushr
                    // 5 and KEY_B, and its Char return becomes the new block[1].
                    val firstMixed = (block[0].code + sum) xor
                        ((block[0].code shl 4) + (KEY_A.code.toLong() xor 0x67d93d96a7bbf2dL).toInt().toChar().code)
                    val firstShifted = block[0].code ushr 5
                    block[1] = try {
                        val args = arrayOf<Any?>(firstChar.code, firstMixed, firstShifted, KEY_B.code)
                        // This lookup and the one for the other half use the same cache key, so
                        // whichever half runs first resolves and stores the four-int Method for
                        // both.
                        var method = onErrorAcessoBio.getHeightPixels.get(-1258100273)
                        if (method == null) {
                            method = (
                                onErrorAcessoBio.onUserClosedCameraManually(
                                    TextUtils.indexOf("", "", 0).toChar(),
                                    113 - (ViewConfiguration.getPressedStateDuration() shr 16),
                                    TextUtils.lastIndexOf("", '0', 0) + 208,
                                ) as Class<*>
                                ).getMethod(
                                "",
                                Int::class.java,
                                Int::class.java,
                                Int::class.java,
                                Int::class.java,
                            )
                            onErrorAcessoBio.getHeightPixels.put(-1258100273, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the helper's exception in another throwable, so
                        // rethrowing its cause surfaces the helper's own error; with no cause the
                        // caught throwable is rethrown as is.
                        throw e.cause ?: e
                    }
                    // This half reads the block[1] just written above, not the value from the
                    // start of the round.
                    val secondChar = block[0]
                    val secondMixed = (block[1].code + sum) xor
                        ((block[1].code shl 4) + (KEY_C.code.toLong() xor 0x67d93d96a7bbf2dL).toInt().toChar().code)
                    val secondShifted = block[1].code ushr 5
                    block[0] = try {
                        val args = arrayOf<Any?>(secondChar.code, secondMixed, secondShifted, KEY_D.code)
                        var method = onErrorAcessoBio.getHeightPixels.get(-1258100273)
                        if (method == null) {
                            val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            method = (
                                onErrorAcessoBio.onUserClosedCameraManually(
                                    (java.lang.Long.signum(actionKeyTimeout) - 1).toChar(),
                                    (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 113,
                                    (ViewConfiguration.getTapTimeout() shr 16) + 207,
                                ) as Class<*>
                                ).getMethod(
                                "",
                                Int::class.java,
                                Int::class.java,
                                Int::class.java,
                                Int::class.java,
                            )
                            onErrorAcessoBio.getHeightPixels.put(-1258100273, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    sum -= 0x9e37
                }
                // The decoded pair is written back at the cursor position before the reflected
                // call that follows.
                decoded[state.onSystemClosedCameraTimeoutSession] = block[0]
                decoded[state.onSystemClosedCameraTimeoutSession + 1] = block[1]
                try {
                    // The same state object is passed as both arguments.
                    val args = arrayOf<Any?>(state, state)
                    var method = onErrorAcessoBio.getHeightPixels.get(-884869007)
                    if (method == null) {
                        val jumpTapChar = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                        val cpuTime = Process.getElapsedCpuTime()
                        method = (
                            onErrorAcessoBio.onUserClosedCameraManually(
                                jumpTapChar,
                                114 - java.lang.Long.signum(cpuTime),
                                (ViewConfiguration.getScrollBarSize() shr 8) + 207,
                            ) as Class<*>
                            ).getMethod("", Any::class.java, Any::class.java)
                        onErrorAcessoBio.getHeightPixels.put(-884869007, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must not exceed the decoded size; extra decoded chars are dropped, so 12
            // decoded chars with length 11 give an 11-char string.
            out[0] = String(decoded, 0, length)
        }

        // Decodes an obfuscated string from int pairs with a 16-round Feistel network over reflected helpers.
        private fun decodeInts(encoded: IntArray, length: Int, out: Array<Any?>) {
            // The state object holds the input cursor (onErrorAcessoBio) and the two 32-bit
            // halves, AcessoBioListener on the left and onUserClosedCameraManually on the right.
            val measure = onMeasure()
            val block = CharArray(4)
            // Each input int becomes two chars, so the output holds twice as many chars as the
            // input has ints.
            val decoded = CharArray(encoded.size * 2)
            val schedule = KEY_SCHEDULE
            // This first pass maps every schedule entry through the one-int reflected helper; only
            // its size is used afterwards, as keyCount.
            val firstPass = IntArray(schedule.size)
            var index = 0
            while (index < schedule.size) {
                val value = schedule[index]
                val result = try {
                    val args = arrayOf<Any?>(value)
                    var method = onErrorAcessoBio.getHeightPixels.get(-43042046)
                    if (method == null) {
                        method = (
                            onErrorAcessoBio.onUserClosedCameraManually(
                                View.resolveSize(0, 0).toChar(),
                                52 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 528,
                            ) as Class<*>
                            ).getMethod("", Int::class.java)
                        onErrorAcessoBio.getHeightPixels.put(-43042046, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                firstPass[index] = result
                index++
            }
            val keyCount = firstPass.size
            val roundKeys = IntArray(keyCount)
            val source = KEY_SCHEDULE
            val secondPass = IntArray(source.size)
            var keyIndex = 0
            // The second pass maps the same entries through the same helper, and its results
            // become the round keys through the arraycopy below.
            while (keyIndex < source.size) {
                val value = source[keyIndex]
                val result = try {
                    val args = arrayOf<Any?>(value)
                    var method = onErrorAcessoBio.getHeightPixels.get(-43042046)
                    if (method == null) {
                        val cpuTime = Process.getElapsedCpuTime()
                        method = (
                            onErrorAcessoBio.onUserClosedCameraManually(
                                (1 - java.lang.Long.signum(cpuTime)).toChar(),
                                52 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                                TextUtils.getCapsMode("", 0, 0) + 528,
                            ) as Class<*>
                            ).getMethod("", Int::class.java)
                        onErrorAcessoBio.getHeightPixels.put(-43042046, method)
                    }
                    (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                secondPass[keyIndex] = result
                keyIndex++
            }
            System.arraycopy(secondPass, 0, roundKeys, 0, keyCount)
            // As in decodeString, the loop never moves the cursor itself; it relies on the
            // reflected call at the end of each block to do so.
            measure.onErrorAcessoBio = 0
            while (measure.onErrorAcessoBio < encoded.size) {
                // Each int is split into a high and a low 16-bit char; for example 0x00410042
                // gives 0x0041 and 0x0042.
                block[0] = (encoded[measure.onErrorAcessoBio] shr 16).toChar()
                block[1] = encoded[measure.onErrorAcessoBio].toChar()
                block[2] = (encoded[measure.onErrorAcessoBio + 1] shr 16).toChar()
                block[3] = encoded[measure.onErrorAcessoBio + 1].toChar()
                // Putting the chars back together gives the two input ints again, since each low
                // char is below 65536; together they form the left and right halves.
                measure.AcessoBioListener = (block[0].code shl 16) + block[1].code
                measure.onUserClosedCameraManually = (block[2].code shl 16) + block[3].code
                // onMeasure.AcessoBioListener runs on roundKeys before the rounds and again after
                // the final key mixing, and every round key is read between those two calls.
                onMeasure.AcessoBioListener(roundKeys)
                // Each round xors the left half with its round key, passes it through
                // onSystemChangedTypeCameraTimeoutFaceInference, and lets the helper combine that
                // with the state; then left takes the old right and right takes the helper's
                // result.
                for (round in 0 until 16) {
                    measure.AcessoBioListener = measure.AcessoBioListener xor roundKeys[round]
                    val roundValue = onMeasure.onSystemChangedTypeCameraTimeoutFaceInference(measure.AcessoBioListener)
                    val result = try {
                        val args = arrayOf<Any?>(measure, roundValue, measure, measure)
                        var method = onErrorAcessoBio.getHeightPixels.get(-1679012844)
                        if (method == null) {
                            val firstArg = (View.MeasureSpec.getMode(0) + 43018).toChar()
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            method = (
                                onErrorAcessoBio.onUserClosedCameraManually(
                                    firstArg,
                                    74 - threadTime.compareTo(-1L),
                                    Color.argb(0, 0, 0, 0) + 73,
                                ) as Class<*>
                                ).getMethod(
                                "",
                                Any::class.java,
                                Int::class.java,
                                Any::class.java,
                                Any::class.java,
                            )
                            onErrorAcessoBio.getHeightPixels.put(-1679012844, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    measure.AcessoBioListener = measure.onUserClosedCameraManually
                    measure.onUserClosedCameraManually = result
                }
                // Swapping back undoes the last round's exchange, and the two xors then apply keys
                // 16 and 17, so roundKeys needs at least 18 entries.
                val swap = measure.AcessoBioListener
                measure.AcessoBioListener = measure.onUserClosedCameraManually
                measure.onUserClosedCameraManually = swap
                measure.onUserClosedCameraManually = measure.onUserClosedCameraManually xor roundKeys[16]
                measure.AcessoBioListener = measure.AcessoBioListener xor roundKeys[17]
                // The halves are split back into chars high part first, left half before right,
                // matching the order they were read in.
                block[0] = (measure.AcessoBioListener ushr 16).toChar()
                block[1] = measure.AcessoBioListener.toChar()
                block[2] = (measure.onUserClosedCameraManually ushr 16).toChar()
                block[3] = measure.onUserClosedCameraManually.toChar()
                onMeasure.AcessoBioListener(roundKeys)
                // The cursor counts input ints and each block takes two of them, so the block
                // starting at int i fills chars 2i through 2i+3.
                decoded[measure.onErrorAcessoBio * 2] = block[0]
                decoded[measure.onErrorAcessoBio * 2 + 1] = block[1]
                decoded[measure.onErrorAcessoBio * 2 + 2] = block[2]
                decoded[measure.onErrorAcessoBio * 2 + 3] = block[3]
                try {
                    val args = arrayOf<Any?>(measure, measure)
                    var method = onErrorAcessoBio.getHeightPixels.get(640604735)
                    if (method == null) {
                        method = (
                            onErrorAcessoBio.onUserClosedCameraManually(
                                ((ViewConfiguration.getTapTimeout() shr 16) + 43018).toChar(),
                                73 - View.MeasureSpec.getSize(0),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 73,
                            ) as Class<*>
                            ).getMethod("", Any::class.java, Any::class.java)
                        onErrorAcessoBio.getHeightPixels.put(640604735, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // As in decodeString, the result is cut to length, so a length larger than the decoded
            // array throws.
            out[0] = String(decoded, 0, length)
        }
    }

    /**
     * Fields are compared in constructor order and the first difference returns false; the
     * nullable fields use Kotlin's null-safe !=, and metaTags lists are equal when their elements
     * match in order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is PrepareCameraServiceResponse) {
            return false
        }
        if (dk != other.dk) {
            return false
        }
        if (ec != other.ec) {
            return false
        }
        return if (sdkPk != other.sdkPk) {
            false
        } else if (token != other.token) {
            false
        } else if (enableLogo != other.enableLogo) {
            false
        } else if (metaTags != other.metaTags) {
            false
        } else {
            cameraType == other.cameraType
        }
    }

    /**
     * Uses the same seven fields as equals, so equal objects hash alike; each step multiplies by
     * 31 and a null nullable field counts as 0, so if every field hashes to 0 except cameraType =
     * 5, the result is 5.
     */
    override fun hashCode(): Int {
        return (
            (((((dk.hashCode() * 31 + ec.hashCode()) * 31 + (
                if (sdkPk != null) sdkPk.hashCode() else 0
            )) * 31 + token.hashCode()) * 31 + (
                if (enableLogo != null) enableLogo.hashCode() else 0
            )) * 31 + (
                if (metaTags != null) metaTags.hashCode() else 0
            )) * 31 + cameraType
        )
    }

    /**
     * Every call runs all seven decoders again; only the Method lookups are cached after the first
     * call.
     */
    override fun toString(): String {
        val out0 = arrayOfNulls<Any>(1)
        // Each shr 16 term here is 0 whenever the platform value is below 65536, which gives a
        // length of 32 in that case.
        decodeString("", 32 - (ViewConfiguration.getScrollDefaultDelay() shr 16), out0)
        // Interning means repeated calls share one pooled String for each label instead of keeping
        // fresh copies.
        val part0 = (out0[0] as String).intern()
        val out1 = arrayOfNulls<Any>(1)
        // Color.rgb(0, 0, 0) is opaque black, 0xFF000000 or -16777216, so this length works out to
        // 5.
        decodeInts(intArrayOf(), Color.rgb(0, 0, 0) + 16777221, out1)
        val part1 = (out1[0] as String).intern()
        val out2 = arrayOfNulls<Any>(1)
        decodeInts(intArrayOf(), 8 - (ViewConfiguration.getKeyRepeatDelay() shr 16), out2)
        val part2 = (out2[0] as String).intern()
        val out3 = arrayOfNulls<Any>(1)
        decodeInts(intArrayOf(), 8 - (ViewConfiguration.getScrollDefaultDelay() shr 16), out3)
        val part3 = (out3[0] as String).intern()
        val out4 = arrayOfNulls<Any>(1)
        decodeInts(intArrayOf(), (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 13, out4)
        val part4 = (out4[0] as String).intern()
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val out5 = arrayOfNulls<Any>(1)
        // The signum is 1 once the device has been up for any time, which gives a length of 11.
        decodeString("", java.lang.Long.signum(elapsedRealtime) + 10, out5)
        val part5 = (out5[0] as String).intern()
        val out6 = arrayOfNulls<Any>(1)
        decodeString("", (ViewConfiguration.getDoubleTapTimeout() shr 16) + 13, out6)
        val part6 = (out6[0] as String).intern()
        // Kotlin's toString on a nullable value prints "null" for null, so a missing sdkPk,
        // enableLogo or metaTags never throws here; fields appear in constructor order.
        return part0 + dk + part1 + ec + part2 + sdkPk.toString() + part3 + token + part4 +
            enableLogo.toString() + part5 + metaTags.toString() + part6 + cameraType
    }
}
