/*
 * Reports the vertical screen density as a float result and builds its IDENTIFIER string once when
 * the class loads. The companion's init stores a 64-bit seed and four key chars, and then calls
 * stringFromByteValues. For each index, that routine picks a key char, maps it through
 * NoEntryChallengeInput.charKey, and passes it to GetInstallerPackageName.decodeChar along with
 * the index, keySeed and seedChar. A second pass narrows each value to a char and joins the chars
 * into the string. The counter fields are static state that the getter and the decoder advance.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics

import android.app.Application
import android.text.TextUtils
import android.view.ViewConfiguration

import decoder.support.CharDecodeState

import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

class Ydpi(application: Application) : DisplayMetricsDeviceParameter(application) {

    override val deviceParameterResult: DeviceParameterResult.Success.FloatValue
        get() {
            stepMask = (stepCounter + 45) % 128
            // The ydpi value is wrapped unchanged.
            val ydpiValue = DeviceParameterResult.Success.FloatValue(displayMetrics.ydpi)
            stepMask = (stepCounter + 45) % 128
            return ydpiValue
        }

    companion object {
        private var decodeStepCounter: Int = 0
        private var decodeStepMask: Int = 1
        private var keyChars: CharArray? = null
        private var stepCounter: Int = 0
        private var keySeed: Long = 0L
        private var stepMask: Int = 0

        @JvmField
        val IDENTIFIER: String

        init {
            stepMask = 1
            // initKeyChars has to run first, because the decoder reads keyChars with !! and uses
            // keySeed.
            initKeyChars()
            // seedChar is passed unchanged to every decodeChar call.
            val seedChar = (8776 - TextUtils.getCapsMode("", 0, 0)).toChar()
            // Any double-tap timeout below 65536 ms becomes 0 after the shift, so length is 4,
            // which matches the four key chars.
            val length = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 4
            // Thread priorities run from -20 to 19, so the sum is 0 to 39 and the shift by 6 gives
            // 0, which starts the reads at keyChars[0].
            val offset = (android.os.Process.getThreadPriority(0) + 20) shr 6
            val out = arrayOfNulls<Any>(1)
            stringFromByteValues(seedChar, length, offset, out)
            IDENTIFIER = (out[0] as String).intern()
            stepMask = (stepCounter + 9) % 128
        }

        // Decodes length characters starting at offset and stores the string in out[0]
        private fun stringFromByteValues(seedChar: Char, length: Int, offset: Int, out: Array<Any?>) {
            val state = CharDecodeState()
            val values = LongArray(length)
            state.index = 0
            decodeStepCounter = (decodeStepMask + 53) % 128
            // The loop ends only once nextIndex has moved state.index up to length.
            while (state.index < length) {
                val step = decodeStepCounter + 23
                decodeStepMask = step % 128
                if (step % 2 == 0) {
                    values[state.index] = GetInstallerPackageName.decodeChar(
                        NoEntryChallengeInput.charKey(keyChars!![offset % state.index]), state.index,
                        keySeed, seedChar
                    )
                } else {
                    // With offset 0 and length 4, this branch reads keyChars[0] through
                    // keyChars[3].
                    values[state.index] = GetInstallerPackageName.decodeChar(
                        NoEntryChallengeInput.charKey(keyChars!![offset + state.index]), state.index,
                        keySeed, seedChar
                    )
                }
                CancelledChallengeInput.nextIndex(state, state)
            }
            // A second pass is used because decodeChar returns Long values and the string needs
            // chars.
            val chars = CharArray(length)
            state.index = 0
            decodeStepCounter = (decodeStepMask + 45) % 128
            while (state.index < length) {
                decodeStepCounter = (decodeStepMask + 67) % 128
                // Converting each value to Int and then to Char keeps only its low 16 bits.
                chars[state.index] = values[state.index].toInt().toChar()
                CancelledChallengeInput.nextIndex(state, state)
            }
            out[0] = String(chars)
        }

        private fun initKeyChars() {
            keySeed = 6405923537492062552L
            keyChars = charArrayOf('\u8841', '\u1321', '\ube13', '\u5905')
        }
    }
}
