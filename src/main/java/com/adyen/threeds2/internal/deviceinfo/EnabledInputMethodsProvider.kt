/*
 * Supplies an EnabledInputMethods parameter built from the held Application through a no-argument
 * function object. invoke's keys sum to 0, so dispatch hands off to createDeviceParameter, which
 * re-enters dispatch with invoke1's keys summing to 1; that else branch constructs the parameter.
 * A companion counter pair shared by all instances is updated on each pass.
 */
package com.adyen.threeds2.internal.deviceinfo

import android.app.Application
import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameter
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.secure.EnabledInputMethods
import kotlin.jvm.internal.Lambda

internal class `DeviceParametersDataVersion16$EnabledInputMethodsProvider`(
    private val application: Application
) : Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any? {
        // Key sum 0 routes to createDeviceParameter.
        return dispatch(arrayOf<Any?>(this), 1828580571, -1828580571, System.identityHashCode(this))
    }

    private fun invoke1(): DeviceParameter {
        return dispatch(arrayOf<Any?>(this), -196538498, 196538499, System.identityHashCode(this)) as DeviceParameter
    }

    companion object {
        private var currentState = 0
        private var nextState = 1

        // Picks the implementation from the combination of the three key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            // The test works out to first + second in wrapping arithmetic with seed cancelling, so
            // the else branch runs only for a sum of 1.
            val notFirst = first.inv()
            val notSeed = seed.inv()
            val result: Any?
            if (first * 784 + second * -782 + second.inv() * -783 + (notFirst or notSeed or second).inv() * -783
                + (notFirst or (second or notSeed).inv()) * 783 != 1) {
                result = createDeviceParameter(args)
            } else {
                val provider = args[0] as `DeviceParametersDataVersion16$EnabledInputMethodsProvider`
                val zero = 2 % 2
                result = EnabledInputMethods(provider.application)
                val state = currentState
                // next is currentState + 53; currentState is never assigned in this class, so it
                // stays 0 and next is 53.
                val next = (((state xor 0x35) or (state and 0x35)) shl 1) -
                    ((state.inv() and 0x35) or (state and 0x35.inv()))
                nextState = next % 128
                val parity = next % 2
            }
            return result
        }

        private fun createDeviceParameter(args: Array<Any?>): Any? {
            val provider = args[0] as `DeviceParametersDataVersion16$EnabledInputMethodsProvider`
            val zero = 2 % 2
            val state = currentState
            val masked = state and 0x47
            val combined = -(-((state xor 0x47) or masked))
            // next is currentState + 71, giving 71, which is odd, so the else branch runs.
            val next = (masked and combined) + (combined or masked)
            nextState = next % 128
            val parameter: DeviceParameter
            if (next % 2 == 0) {
                parameter = dispatch(arrayOf<Any?>(provider), -196538498, 196538499,
                    System.identityHashCode(provider)) as DeviceParameter
                val trap = 28 / 0
            } else {
                parameter = dispatch(arrayOf<Any?>(provider), -196538498, 196538499,
                    System.identityHashCode(provider)) as DeviceParameter
            }
            // -2 - (x + 38).inv() equals x + 37, so nextState becomes 37 after each call.
            val after = -2 - (currentState + 38).inv()
            nextState = after % 128
            val afterParity = after % 2
            return parameter
        }
    }
}
