/*
 * Reports Environment.getExternalStorageState() as a string result and builds its IDENTIFIER
 * string once when the class loads. Its init derives several small arguments from platform calls,
 * stores key constants with initKeys, and passes them to stringFromContainer. That routine first
 * settles a length, reading it from the key table when MaliciousApps.mixKey returns -1. It then
 * lets SdkIdentifier.startDecode produce the first char. After that it walks keyBytes or keyShorts
 * backwards and adds each decoded step to the previous char. The counter fields are static state
 * that is advanced as the code runs.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.environment

import android.os.Environment
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration

import decoder.support.ByteDecodeState

import com.adyen.threeds2.internal.SdkIdentifier
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.security.checker.MaliciousApps

class GetExternalStorageState : DeviceParameter() {

    override val deviceParameterResult: DeviceParameterResult.Success.StringValue
        get() {
            stepMask = (stepCounter + 119) % 128
            // The platform returns the storage state as a media-state name, such as "mounted", and
            // the name is passed through unchanged.
            val state: String = Environment.getExternalStorageState()
            val externalState = DeviceParameterResult.Success.StringValue(state)
            stepMask = (stepCounter + 11) % 128
            return externalState
        }

    companion object {
        private var decodeStepCounter: Int = 0
        private var decodeStepMask: Int = 1
        private var keyShorts: ShortArray? = null
        private var keyOffset: Int = 0
        private var keyBase: Int = 0
        private var stepCounter: Int = 0
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        private var stepMask: Int = 0

        @JvmField
        val IDENTIFIER: String

        init {
            stepMask = 1
            initKeys()
            // Any maximum fling velocity below 65536 becomes 0 after the shift, so lengthKey is
            // -122 before it is mixed with keyBase.
            val lengthKey = -122 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)
            // xorMask is xored into every char step after the first one.
            val xorMask = KeyEvent.normalizeMetaState(0).toByte()
            val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
            // Thread CPU time is never negative, so the sign test gives 1 and position is
            // 1593731342.
            val position = (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) +
                1593731341
            val seed = -741595682 - TextUtils.indexOf("", "")
            val complexToFloat = TypedValue.complexToFloat(0)
            // complexToFloat(0) yields 0.0f, so the sign test gives a shift of 0, which is then
            // added to every table entry.
            val shift = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1).toShort()
            val out = arrayOfNulls<Any>(1)
            stringFromContainer(lengthKey, xorMask, position, seed, shift, out)
            IDENTIFIER = (out[0] as String).intern()
            val step = stepCounter + 121
            stepMask = step % 128
            if (step % 2 == 0) {
                47 / 0
            }
        }

        // Decodes the characters read backwards from position and stores the string in out[0]
        private fun stringFromContainer(
            lengthKey: Int,
            xorMask: Byte,
            position: Int,
            seed: Int,
            shift: Short,
            out: Array<Any?>
        ) {
            val state = ByteDecodeState()
            val builder = StringBuilder()
            // A result of -1 from mixKey means the length has to be read from the key table
            // instead.
            var length = MaliciousApps.mixKey(lengthKey, keyBase)
            // The flag is kept as 1 or 0 because it is also added to the start position below.
            val lengthFromTable: Int = if (length == -1) 1 else 0
            if (lengthFromTable != 0) {
                var decodedBytes = keyBytes
                if (decodedBytes != null) {
                    val size = decodedBytes.size
                    val copy = ByteArray(size)
                    for (index in 0 until size) {
                        decodeStepMask = (decodeStepCounter + 33) % 128
                        copy[index] = DeviceParameterResult.Success.DoubleValue.decodeByte(decodedBytes[index])
                    }
                    decodedBytes = copy
                }
                if (decodedBytes != null) {
                    decodeStepMask = (decodeStepCounter + 53) % 128
                    // Xoring with the 64-bit constant and then narrowing to a byte is the same as
                    // xoring with the constant's low byte. The two byte-sized parts are added, and
                    // the sum is narrowed to a byte to give the length.
                    length = ((keyBytes!![MaliciousApps.mixKey(position, keyOffset)].toLong() xor 0x6530cdf86fdd88acL)
                        .toInt().toByte() + (keyBase.toLong() xor 0x6530cdf86fdd88acL).toInt()).toByte().toInt()
                } else {
                    length = ((keyShorts!![(keyOffset.toLong() xor 0x6530cdf86fdd88acL).toInt() + position].toLong()
                        xor 0x6530cdf86fdd88acL).toInt().toShort() + (keyBase.toLong() xor 0x6530cdf86fdd88acL).toInt())
                        .toShort().toInt()
                    decodeStepCounter = (decodeStepMask + 17) % 128
                }
            }
            // When length is zero or negative, the builder stays empty and IDENTIFIER becomes an
            // empty string.
            if (length > 0) {
                // The start index combines position, length, the decoded keyOffset and the flag,
                // and the loop reads downward from there.
                state.position = position + length - 2 + (keyOffset.toLong() xor 0x6530cdf86fdd88acL).toInt() + lengthFromTable
                (SdkIdentifier.startDecode(state, seed, keySeed, builder) as StringBuilder).append(state.current)
                state.previous = state.current
                var maskedBytes = keyBytes
                if (maskedBytes != null) {
                    decodeStepMask = (decodeStepCounter + 97) % 128
                    val size = maskedBytes.size
                    val copy = ByteArray(size)
                    for (index in 0 until size) {
                        copy[index] = (maskedBytes[index].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                    }
                    maskedBytes = copy
                }
                // The same table is used for the whole loop, chosen once by whether the byte copy
                // exists.
                val useBytes = if (maskedBytes != null) 1 else 0
                state.count = 1
                // The count starts at 1 because the first char is already appended, so the loop
                // adds length - 1 more chars.
                while (state.count < length) {
                    if (useBytes != 0) {
                        // The post-decrement reads the current entry and then moves position one
                        // step back.
                        val value = (keyBytes!![state.position--].toLong() xor 0x6530cdf86fdd88acL).toInt().toByte()
                        // Each char is the previous char plus ((entry + shift) narrowed to a byte,
                        // xored with xorMask), so the output is a running sum. The narrowing
                        // wraps, so an entry of 127 with a shift of 1 becomes -128.
                        state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorMask.toInt())).toChar()
                    } else {
                        val value = (keyShorts!![state.position--].toLong() xor 0x6530cdf86fdd88acL).toInt().toShort()
                        state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorMask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        /**
         * initKeys must run before stringFromContainer, because the decoder dereferences keyBytes
         * and uses keyOffset, keyBase and keySeed.
         */
        private fun initKeys() {
            keyOffset = -824435106
            keySeed = 1139692239
            keyBytes = byteArrayOf(-85, -83, 92, -84)
            keyBase = 1876789458
        }
    }
}
