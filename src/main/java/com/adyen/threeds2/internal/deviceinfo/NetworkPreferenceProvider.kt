/*
 * Produces a NetworkPreference parameter built from the held Application through a no-argument
 * function object. invoke's keys sum to 1, so dispatch calls resolve, which re-enters dispatch
 * with invoke1's keys summing to 0 and reaches createNetworkPreference. Both helpers read
 * nextState and write currentState in the shared companion.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.NetworkPreference
import kotlin.jvm.internal.Lambda

internal class `DeviceParametersDataVersion16$NetworkPreferenceProvider`(
    private val application: Application
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        return dispatch(arrayOf<Any?>(this), -1536555652, 1536555653, System.identityHashCode(this))
    }

    private fun invoke1(): DeviceParameter {
        // Key sum 0 goes straight to createNetworkPreference.
        return dispatch(arrayOf<Any?>(this), -1495455749, 1495455749, System.identityHashCode(this)) as DeviceParameter
    }

    companion object {
        private var currentState = 1
        private var nextState = 0

        // Picks the implementation from the combination of the three key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            // The combined test equals first + second with wrapping; seed has no effect, and a sum
            // of 1 selects resolve.
            val notSecond = second.inv()
            val notSeed = seed.inv()
            val notFirst = first.inv()
            return if (first * -958 + second * -958
                + ((notSecond or notSeed).inv() or (notFirst or seed).inv() or (notSeed or first).inv()) * 959
                + (second or first).inv() * -959
                + ((first or seed).inv() or ((notFirst or notSeed).inv() or (notSecond or seed).inv())) * 959 != 1
            ) createNetworkPreference(args) else resolve(args)
        }

        private fun resolve(args: Array<Any?>): Any? {
            val provider = args[0] as `DeviceParametersDataVersion16$NetworkPreferenceProvider`
            val forwarded = arrayOf<Any?>(provider)
            val zero = 2 % 2
            val state = nextState
            val masked = state and 0x6b
            val combined = -(-((state xor 0x6b) or masked))
            // next is nextState + 107; nextState is never assigned here and stays 0, so
            // currentState is 107 and parity is 1, which skips the first branch.
            val next = (masked and combined) + (combined or masked)
            currentState = next % 128
            val parity = next % 2
            val hash = System.identityHashCode(provider)
            if (parity == 0) {
                val parameter = dispatch(forwarded, -1495455749, 1495455749, hash) as DeviceParameter
                throw NullPointerException()
            }
            // Passes the same provider with keys summing to 0 so that createNetworkPreference does
            // the construction.
            return dispatch(forwarded, -1495455749, 1495455749, hash) as DeviceParameter
        }

        private fun createNetworkPreference(args: Array<Any?>): Any? {
            val provider = args[0] as `DeviceParametersDataVersion16$NetworkPreferenceProvider`
            val zero = 2 % 2
            val parameter = NetworkPreference(provider.application)
            val state = nextState
            val doubled = (state or 0x4d) shl 1
            val negated = -((state.inv() and 0x4d) or (state and 0x4d.inv()))
            // doubled + negated equals state + 77, so from nextState 0 next is 77, which is odd,
            // and the parameter is returned.
            val next = (doubled and negated) + (negated or doubled)
            currentState = next % 128
            if (next % 2 == 0) {
                throw NullPointerException()
            }
            return parameter
        }
    }
}
