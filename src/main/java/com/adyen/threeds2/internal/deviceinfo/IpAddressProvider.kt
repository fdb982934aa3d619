/*
 * Provides an IpAddress parameter built from the held Application as a no-argument function
 * object. invoke's keys sum to 1, so dispatch takes its else branch, which re-enters dispatch with
 * invoke1's keys summing to 0 so that createIpAddress builds the parameter. Companion counters
 * shared across all instances are advanced by fixed offsets modulo 128 before and after the nested
 * call.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.common.IpAddress
import kotlin.jvm.internal.Lambda

internal class `DeviceParametersDataVersion16$IpAddressProvider`(
    private val application: Application
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        return dispatch(arrayOf<Any?>(this), 1538667076, -1538667075, System.identityHashCode(this))
    }

    private fun invoke1(): DeviceParameter {
        return dispatch(arrayOf<Any?>(this), 1551118729, -1551118729, System.identityHashCode(this)) as DeviceParameter
    }

    companion object {
        private var currentState = 1
        private var nextState = 0

        // Picks the implementation from the combination of the three key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            // The test reduces to first + second in wrapping arithmetic, with seed cancelling out;
            // only a sum of 1 takes the else branch.
            val notFirst = first.inv()
            val notSecond = second.inv()
            val notSeed = seed.inv()
            val mixed = (seed or first).inv()
            val result: Any?
            if (first * -519 + second * 521 + ((second or seed).inv() or (notFirst or notSecond or notSeed).inv()) * 520
                + ((notSecond or notSeed).inv() or mixed) * -1040
                + ((first or notSecond).inv() or (notFirst or notSeed).inv() or mixed) * 520 != 1) {
                result = createIpAddress(args)
            } else {
                val provider = args[0] as `DeviceParametersDataVersion16$IpAddressProvider`
                val forwarded = arrayOf<Any?>(provider)
                val zero = 2 % 2
                val state = currentState
                val masked = state and 0x1d
                val doubled = ((state xor 0x1d) or masked) shl 1
                val negated = -((state or 0x1d) and masked.inv())
                // doubled + negated works out to currentState + 29; currentState is never assigned
                // here and stays 1, so nextState becomes 30.
                val next = (doubled and negated) + (negated or doubled)
                nextState = next % 128
                val parity = next % 2
                result = dispatch(forwarded, 1551118729, -1551118729, System.identityHashCode(provider)) as DeviceParameter
                val current = currentState
                val flipped = (current and 0x4d.inv()) or (current.inv() and 0x4d)
                val carried = -(-((current and 0x4d) shl 1))
                // flipped + carried is current + 77, so nextState ends at 78 after the nested
                // call.
                val after = (flipped and carried) + (carried or flipped)
                nextState = after % 128
                val afterParity = after % 2
            }
            return result
        }

        private fun createIpAddress(args: Array<Any?>): Any? {
            val provider = args[0] as `DeviceParametersDataVersion16$IpAddressProvider`
            val zero = 2 % 2
            val parameter = IpAddress(provider.application)
            val state = currentState
            // (state xor 3) plus twice (state and 3) equals state + 3, so from currentState 1 next
            // is 4, which is even, and the parameter is returned.
            val next = (state xor 3) + ((state and 3) shl 1)
            nextState = next % 128
            if (next % 2 != 0) {
                val trap = 82 / 0
            }
            return parameter
        }
    }
}
