/*
 * Exposes a shared INSTANCE that yields an OsVersion parameter when invoked; no Application is
 * needed. invoke's keys sum to 1, so dispatch calls createDeviceParameter, which re-enters
 * dispatch with an empty argument array and keys summing to 0 to construct OsVersion. firstState
 * and secondState in the companion are advanced in turn on each pass.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsVersion
import kotlin.jvm.internal.Lambda

internal class `DeviceParametersDataVersion16$OsVersionProvider` : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        return dispatch(arrayOf<Any?>(this), 1082577594, -1082577593, System.identityHashCode(this))
    }

    companion object {
        private var firstState = 0
        private var secondState = 1

        @JvmField
        val INSTANCE = `DeviceParametersDataVersion16$OsVersionProvider`()

        init {
            val state = firstState
            // (state and 5) + (state or 5) equals state + 5, so secondState starts at 5.
            val next = (state and 5) + (state or 5)
            secondState = next % 128
            val parity = next % 2
        }

        // Picks the implementation from the combination of the three key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            // The test reduces to first + second with seed cancelling, so the current time passed
            // as seed has no effect; a sum other than 1 builds OsVersion directly.
            val notSecond = second.inv()
            val notSeed = seed.inv()
            val result: Any?
            if (first * 50 + second * -97 + ((notSecond or notSeed).inv() or (notSecond or first).inv()) * 98
                + ((notSeed or first.inv()).inv() or notSecond or (first or seed).inv()) * -49
                + ((first or second).inv() or (seed or notSecond).inv()) * 49 != 1) {
                val zero = 2 % 2
                result = OsVersion()
                val state = firstState
                // next is firstState + 59; after the first createDeviceParameter step, 116 + 59 =
                // 175 wraps to secondState 47.
                val next = ((state or 0x3c) shl 1) - (state xor 0x3c) - 1
                secondState = next % 128
                val parity = next % 2
            } else {
                result = createDeviceParameter(args)
            }
            return result
        }

        private fun createDeviceParameter(args: Array<Any?>): Any? {
            val provider = args[0] as `DeviceParametersDataVersion16$OsVersionProvider`
            val zero = 2 % 2
            val state = secondState
            val masked = state and 0x6f
            val remainder = (state or 0x6f) and masked.inv()
            val doubled = -(-(masked shl 1))
            // next is secondState + 111; from the initial 5 it gives firstState 116.
            val next = (remainder xor doubled) + ((remainder and doubled) shl 1)
            firstState = next % 128
            val parity = next % 2
            val parameter = dispatch(arrayOfNulls<Any>(0), -1192219215, 1192219215,
                System.currentTimeMillis().toInt()) as DeviceParameter
            val current = firstState
            val currentMasked = current and 0x37
            // after equals current + 55, so 116 + 55 = 171 wraps to secondState 43, which is odd,
            // so the parameter is returned.
            val after = ((current or 0x37) and currentMasked.inv()) - (currentMasked shl 1).inv() - 1
            secondState = after % 128
            if (after % 2 == 0) {
                throw NullPointerException()
            }
            return parameter
        }

        private fun invoke1(): DeviceParameter {
            return dispatch(arrayOfNulls<Any>(0), -1192219215, 1192219215,
                System.currentTimeMillis().toInt()) as DeviceParameter
        }
    }
}
