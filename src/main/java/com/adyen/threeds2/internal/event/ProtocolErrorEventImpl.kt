/*
 * Holds the transaction ID, error message and details of a protocol error and returns them through
 * the ProtocolErrorEvent getters, while toString joins three label texts, each rebuilt by
 * decodeString, with the stored ID and error. Every getter and toString also steps two counters
 * kept in the companion object, which all instances share, so their values depend on the order of
 * calls across every event and not on one object alone.
 */
package com.adyen.threeds2.internal.event

import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import decoder.support.DecoderState

import com.adyen.threeds2.ErrorMessage
import com.adyen.threeds2.ProtocolErrorEvent
import com.adyen.threeds2.internal.api.challenge.input.CancelledChallengeInput
import com.adyen.threeds2.internal.api.challenge.input.NoEntryChallengeInput
import com.adyen.threeds2.internal.deviceinfo.parameter.packagemanager.GetInstallerPackageName

import kotlin.math.sign

/**
 * Implementation of [ProtocolErrorEvent].
 */
class ProtocolErrorEventImpl(
    private val transactionId: String?,
    private val error: ErrorMessage,
    private val details: String
) : ProtocolErrorEvent {

    /**
     * Returns the transaction ID given at construction, which may be null, and updates both shared
     * counters around the read, each kept in 0..127 by the modulo 128.
     */
    override fun getSDKTransactionID(): String? {
        val counter = getterCounterB + 105
        var next = counter % 128
        getterCounterA = next
        val result: String? = transactionId
        if (counter % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        next += 43
        getterCounterB = next % 128
        return result
    }

    /**
     * Returns the stored error unchanged and writes only getterCounterB, both times derived from
     * the value getterCounterA had on entry.
     */
    override fun getErrorMessage(): ErrorMessage {
        val current = getterCounterA
        getterCounterB = (current + 55) % 128
        val result = error
        getterCounterB = (current + 61) % 128
        return result
    }

    /**
     * Returns the details string given at construction, after writing getterCounterB from
     * getterCounterA.
     */
    override fun getAdditionalDetails(): String {
        val counter = getterCounterA + 115
        getterCounterB = counter % 128
        if (counter % 2 != 0) {
            throw NullPointerException()
        }
        return details
    }

    /**
     * Builds the text as label, transaction ID, label, error message, label, in that order. A null
     * ID is appended by StringBuilder as the text null. The result then passes through trimIndent,
     * which drops a blank first or last line and the smallest common leading indentation.
     */
    override fun toString(): String {
        val builder = StringBuilder()

        // The label texts are stored encoded and decoded on each call
        val firstKey = (SystemClock.elapsedRealtime().sign - 1).toChar()
        val firstLength = ExpandableListView.getPackedPositionForChild(0, 0).sign + 45
        val firstOffset = -1 - ExpandableListView.getPackedPositionChild(0L)
        // decodeString returns nothing and stores its text in this one-element array instead, so
        // the slot is read straight after the call.
        val first = arrayOfNulls<Any>(1)
        decodeString(firstKey, firstLength, firstOffset, first)
        val withId = builder.append((first[0] as java.lang.String).intern()).append(transactionId)

        val secondKey = (KeyEvent.keyCodeFromString("") + 12009).toChar()
        val secondLength = 27 - (ViewConfiguration.getWindowTouchSlop() shr 8)
        val secondOffset = TextUtils.indexOf("", '0', 0, 0) + 45
        val second = arrayOfNulls<Any>(1)
        decodeString(secondKey, secondLength, secondOffset, second)
        val withError = withId.append((second[0] as java.lang.String).intern()).append(error)

        val thirdKey = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
        val thirdLength = ViewConfiguration.getZoomControlsTimeout().sign + 12
        val thirdOffset = android.os.Process.getGidForName("") + 72
        val third = arrayOfNulls<Any>(1)
        decodeString(thirdKey, thirdLength, thirdOffset, third)
        val result = withError.append((third[0] as java.lang.String).intern()).toString().trimIndent()

        val counter = getterCounterB + 59
        getterCounterA = counter % 128
        return result
    }

    /**
     * State shared by every instance. The counters are plain vars, so each call from any object
     * moves them for all the others.
     */
    private companion object {
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private const val DECODE_KEY = -133715922125717101L
        private var getterCounterA = 1
        private var getterCounterB = 0
        private val encodedChars = charArrayOf()

        /**
         * Rebuilds a string of length characters in two passes. The first pass turns the encoded
         * char at each position into a long with decodeChar, mixing in the position, DECODE_KEY
         * and key. The second pass narrows each long to a Char. The finished String is placed in
         * out[0].
         */
        private fun decodeString(key: Char, length: Int, offset: Int, out: Array<Any?>) {
            val state = DecoderState()
            val decoded = LongArray(length)
            state.index = 0
            var counter = decodeCounterA + 91
            decodeCounterB = counter % 128
            // The loop ends only because CancelledChallengeInput.advance moves state.index forward
            // on each pass, and the index is reset to 0 before each loop.
            while (state.index < length) {
                counter = decodeCounterB + 19
                decodeCounterA = counter % 128
                if (counter % 2 != 0) {
                    decoded[state.index] = GetInstallerPackageName.Companion.decodeChar(
                        NoEntryChallengeInput.toCode(encodedChars[offset shl state.index]),
                        state.index,
                        DECODE_KEY,
                        key
                    )
                } else {
                    decoded[state.index] = GetInstallerPackageName.Companion.decodeChar(
                        NoEntryChallengeInput.toCode(encodedChars[offset + state.index]),
                        state.index,
                        DECODE_KEY,
                        key
                    )
                }
                CancelledChallengeInput.advance(state, state)
            }
            // toInt and then toChar keep the low 16 bits of each decoded long, so a value of 65
            // becomes 'A'.
            val chars = CharArray(length)
            state.index = 0
            while (state.index < length) {
                counter = decodeCounterB + 107
                decodeCounterA = counter % 128
                chars[state.index] = decoded[state.index].toInt().toChar()
                CancelledChallengeInput.advance(state, state)
            }
            out[0] = String(chars)
        }
    }
}
