/*
 * Exposes a shared INSTANCE that yields a Type parameter when invoked. invoke's keys sum to 0, so
 * dispatch runs its first branch, which re-enters dispatch with an empty array and keys summing to
 * 1 so createType builds the parameter. Companion counters shared by all callers are advanced by
 * fixed offsets modulo 128.
 */
package com.adyen.threeds2.internal.deviceinfo

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.build.Type
import kotlin.jvm.internal.Lambda

internal class `DeviceParametersDataVersion16$TypeProvider` : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        return dispatch(arrayOf<Any?>(this), 1265326089, -1265326089, System.identityHashCode(this))
    }

    companion object {
        private var nextState = 0
        private var currentState = 1

        @JvmField
        val INSTANCE = `DeviceParametersDataVersion16$TypeProvider`()

        init {
            val shifted = nextState + 40
            // x.inv() + 2x equals x - 1, so currentState starts at 39.
            val next = shifted.inv() + (shifted shl 1)
            currentState = next % 128
            val parity = next % 2
        }

        // Picks the implementation from the combination of the three key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            // The test reduces to first + second with seed cancelling; only a sum of 1 reaches
            // createType.
            val notFirst = first.inv()
            val result: Any?
            if (first * -381 + second * 192 + notFirst * -191 + (first or (second or seed).inv()) * 191
                + ((notFirst or second).inv() or (second or seed.inv()).inv()) * 191 != 1) {
                val provider = args[0] as `DeviceParametersDataVersion16$TypeProvider`
                val zero = 2 % 2
                // From nextState 0 this sets currentState to 23 before the nested call.
                val next = nextState + 23
                currentState = next % 128
                val parity = next % 2
                result = dispatch(arrayOfNulls<Any>(0), -109826956, 109826957,
                    System.currentTimeMillis().toInt()) as DeviceParameter
                val state = nextState
                // after is nextState + 11; on a first call 26 + 11 gives currentState 37.
                val after = ((state or 0xb) shl 1) - (state xor 0xb)
                currentState = after % 128
                val afterParity = after % 2
            } else {
                result = createType(args)
            }
            return result
        }

        private fun createType(args: Array<Any?>): Any? {
            val zero = 2 % 2
            val parameter = Type()
            val state = currentState
            val flipped = (state and 3.inv()) or (state.inv() and 3)
            val carried = (state and 3) shl 1
            // next is state + 3; on a first call currentState is 23, giving 26, which is even, so
            // the parameter is returned.
            val next = (flipped xor carried) + ((carried and flipped) shl 1)
            nextState = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return parameter
        }

        private fun invoke1(): DeviceParameter {
            return dispatch(arrayOfNulls<Any>(0), -109826956, 109826957,
                System.currentTimeMillis().toInt()) as DeviceParameter
        }
    }
}
