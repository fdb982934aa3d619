/*
 * Builds a DeviceId parameter from the held Application behind a no-argument function object.
 * invoke calls dispatch with keys that select a forwarding branch, which re-enters dispatch with
 * invoke1's keys so that createDeviceId builds the parameter. Two companion counters, shared by
 * all instances, are advanced by fixed offsets modulo 128 along the way.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.telephony.DeviceId
import kotlin.jvm.internal.Lambda

internal class `DeviceParametersDataVersion16$DeviceIdProvider`(
    private val application: Application
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        // Keys sum to 1, selecting the forwarding branch.
        return dispatch(arrayOf<Any?>(this), 1142052063, -1142052062, System.identityHashCode(this))
    }

    private fun invoke1(): DeviceParameter {
        // Keys sum to 0, so dispatch calls createDeviceId directly.
        return dispatch(arrayOf<Any?>(this), 1548808865, -1548808865, System.identityHashCode(this)) as DeviceParameter
    }

    companion object {
        private var nextState = 0
        private var currentState = 1

        // Picks the implementation from the combination of the three key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            // The branch test reduces to first + second in wrapping Int arithmetic; seed cancels
            // out, so only a key sum of exactly 1 reaches the else branch.
            val notFirst = first.inv()
            val notSeed = seed.inv()
            val mixed = (notFirst or second).inv()
            val result: Any?
            if (first * 398 + second * -396 + ((notSeed or second).inv() or ((notFirst or notSeed).inv() or mixed)) * -397
                + mixed * -397 + ((first or second.inv()).inv() or (seed or mixed)) * 397 != 1) {
                result = createDeviceId(args)
            } else {
                val provider = args[0] as `DeviceParametersDataVersion16$DeviceIdProvider`
                val forwarded = arrayOf<Any?>(provider)
                val zero = 2 % 2
                val state = nextState
                val doubled = ((state xor 0x27) or (state and 0x27)) shl 1
                val negated = -((state.inv() and 0x27) or (state and 0x27.inv()))
                // next is nextState + 39; from the initial 0, currentState becomes 39.
                val next = (doubled xor negated) + ((negated and doubled) shl 1)
                currentState = next % 128
                val parity = next % 2
                result = dispatch(forwarded, 1548808865, -1548808865, System.identityHashCode(provider)) as DeviceParameter
                val current = currentState
                val masked = current and 0x6b
                val combined = -(-((current xor 0x6b) or masked))
                val after = (masked and combined) + (combined or masked)
                // after is currentState + 107, so 39 + 107 = 146 wraps to nextState 18.
                nextState = after % 128
                val afterParity = after % 2
            }
            return result
        }

        private fun createDeviceId(args: Array<Any?>): Any? {
            val provider = args[0] as `DeviceParametersDataVersion16$DeviceIdProvider`
            val zero = 2 % 2
            val parameter = DeviceId(provider.application)
            val state = currentState
            val masked = state and 0x1b
            val combined = (state xor 0x1b) or masked
            // next is currentState + 27, for example 39 + 27 = 66, which is even, so the parameter
            // is returned.
            val next = (masked and combined) + (combined or masked)
            nextState = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return parameter
        }
    }
}
