/*
 * Reports the horizontal screen density from the inherited displayMetrics as a float result, and
 * exposes an IDENTIFIER string that the companion builds once when the class loads. The
 * companion's init fills a table of eighteen key words and then runs a block routine over two
 * encoded ints. That routine passes the key words through AlwaysFinishActivities.decodeKeyWord and
 * splits each pair of ints into two 32-bit halves. It runs the halves through sixteen rounds that
 * xor in a key and mix with OsName.cipherRound, and then xors in the last two keys. The counter
 * fields are static state that the getter and the decoder both advance.
 */
package com.adyen.threeds2.internal.deviceinfo.parameter.displaymetrics

import android.app.Application
import android.text.TextUtils

import decoder.support.BlockCipherState

import com.adyen.threeds2.internal.deviceinfo.parameter.DeviceParameterResult
import com.adyen.threeds2.internal.deviceinfo.parameter.common.OsName
import com.adyen.threeds2.internal.deviceinfo.parameter.settings.global.AlwaysFinishActivities
import com.adyen.threeds2.internal.util.DestroyableString

class Xdpi(application: Application) : DisplayMetricsDeviceParameter(application) {

    override val deviceParameterResult: DeviceParameterResult.Success.FloatValue
        get() {
            val step = stepCounter + 23
            stepMask = step % 128
            // The xdpi value is taken unchanged from the displayMetrics that
            // DisplayMetricsDeviceParameter supplies.
            val xdpi = displayMetrics.xdpi
            if (step % 2 == 0) {
                DeviceParameterResult.Success.FloatValue(xdpi)
                throw NullPointerException()
            }
            return DeviceParameterResult.Success.FloatValue(xdpi)
        }

    companion object {
        private var decodeStepCounter: Int = 0
        private var decodeStepMask: Int = 1
        /**
         * Holds eighteen encoded key words: sixteen feed the rounds and the last two are xored in
         * after the rounds.
         */
        private var keyTable: IntArray? = null
        private var stepCounter: Int = 0
        private var stepMask: Int = 0

        @JvmField
        val IDENTIFIER: String

        /**
         * initKeyTable has to run before stringFromString, because the decoder dereferences
         * keyTable with !! and would fail on null.
         */
        init {
            stepMask = 1
            initKeyTable()
            val encoded = intArrayOf(-345486610, 614640265)
            // length is how many of the decoded chars are kept; output has room for data.size * 2
            // chars, which is four for the two ints here.
            val length = 4 - TextUtils.getCapsMode("", 0, 0)
            val out = arrayOfNulls<Any>(1)
            stringFromString(encoded, length, out)
            IDENTIFIER = (out[0] as String).intern()
            stepMask = (stepCounter + 25) % 128
        }

        // Decodes the encoded blocks with the round keys and stores the string in out[0]
        private fun stringFromString(data: IntArray, length: Int, out: Array<Any?>) {
            val state = BlockCipherState()
            val block = CharArray(4)
            // Each encoded int yields two 16-bit chars, so the buffer is twice the length of data.
            val output = CharArray(data.size * 2)
            var decodedKeys = keyTable
            if (decodedKeys != null) {
                val size = decodedKeys.size
                val copy = IntArray(size)
                for (index in 0 until size) {
                    copy[index] = AlwaysFinishActivities.decodeKeyWord(decodedKeys[index])
                }
                decodedKeys = copy
            }
            // The size comes from the key table, which has 18 entries, and it limits how many
            // words are copied into roundKeys.
            val size = decodedKeys!!.size
            val roundKeys = IntArray(size)
            var sourceKeys = keyTable
            if (sourceKeys != null) {
                // On the single call from init, decodeStepCounter is still 0, so step is 9 and
                // odd, and the loop below starts at index 0 and converts every key word.
                val step = decodeStepCounter + 9
                decodeStepMask = step % 128
                val sourceSize: Int
                val copy: IntArray
                var index: Int
                if (step % 2 == 0) {
                    sourceSize = sourceKeys.size
                    copy = IntArray(sourceSize)
                    index = 1
                } else {
                    sourceSize = sourceKeys.size
                    copy = IntArray(sourceSize)
                    index = 0
                }
                while (index < sourceSize) {
                    decodeStepMask = (decodeStepCounter + 83) % 128
                    copy[index] = AlwaysFinishActivities.decodeKeyWord(sourceKeys[index])
                    index++
                }
                sourceKeys = copy
            }
            // The decoded words are copied into roundKeys so that permuteKeys can reorder them
            // without touching keyTable.
            System.arraycopy(sourceKeys, 0, roundKeys, 0, size)
            state.index = 0
            // Each pass reads data[index] and data[index + 1] and writes output[index * 2] through
            // output[index * 2 + 3], so data must have an even length.
            while (state.index < data.size) {
                block[0] = (data[state.index] shr 16).toChar()
                block[1] = data[state.index].toChar()
                block[2] = (data[state.index + 1] shr 16).toChar()
                block[3] = data[state.index + 1].toChar()
                // The four 16-bit chars are rejoined into two 32-bit halves, high char first, so
                // one pair of ints forms one 64-bit block.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // permuteKeys is called before the rounds and again after them, so each block uses
                // the key order that these two calls leave.
                BlockCipherState.permuteKeys(roundKeys)
                decodeStepCounter = (decodeStepMask + 103) % 128
                // Each round xors roundKeys[round] into the left half, mixes it with the
                // substitution result, and swaps the halves.
                for (round in 0 until 16) {
                    decodeStepMask = (decodeStepCounter + 93) % 128
                    state.left = state.left xor roundKeys[round]
                    val mixed = OsName.cipherRound(state, BlockCipherState.substitute(state.left), state, state)
                    state.left = state.right
                    state.right = mixed
                }
                // This swap undoes the swap from the last round, and then keys 16 and 17 are xored
                // into the two halves.
                val swap = state.left
                state.left = state.right
                state.right = swap
                state.right = state.right xor roundKeys[16]
                state.left = state.left xor roundKeys[17]
                // Each 32-bit half is split back into its high and low 16-bit chars in the same
                // order they were read.
                block[0] = (state.left ushr 16).toChar()
                block[1] = state.left.toChar()
                block[2] = (state.right ushr 16).toChar()
                block[3] = state.right.toChar()
                BlockCipherState.permuteKeys(roundKeys)
                output[state.index * 2] = block[0]
                output[state.index * 2 + 1] = block[1]
                output[state.index * 2 + 2] = block[2]
                output[state.index * 2 + 3] = block[3]
                DestroyableString.nextBlock(state, state)
            }
            // Only the first length chars are kept, and any chars past that are dropped.
            out[0] = String(output, 0, length)
        }

        private fun initKeyTable() {
            keyTable = intArrayOf(
                1011972363, 1277693039, -1002650627, -890696524, 1146223537, 1344684235,
                1032477136, 1730571068, -801680632, -1794855531, -1707939387, -259873886, 249265994, -463957936,
                764608953, -1864997715, -667380744, 1648578034
            )
        }
    }
}
