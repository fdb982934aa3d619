/*
 * Exception that carries a 3DS2 protocol error type, a challenge result code and a message field
 * next to its message, and exposes them as read-only properties. Each of these getters also steps
 * two counters in the companion object that every instance shares.
 */
package com.adyen.threeds2.internal.exception

import com.adyen.threeds2.internal.api.challenge.model.type.ErrorType
import com.adyen.threeds2.internal.result.MessageField
import com.adyen.threeds2.internal.result.ResultCode

class ThreeDS2ChallengeException @JvmOverloads constructor(
        message: String,
        protocolErrorType: ErrorType,
        resultCode: ResultCode,
        messageField: MessageField = MessageField.NONE) : Exception(message) {
    private val errorType: ErrorType

    /**
     * Get the 3DS2 protocol error type.
     *
     * @return error type
     */
    val protocolErrorType: ErrorType
        get() {
            var counter = counterB + 65
            counterA = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            val result = errorType
            counter = counterA + 7
            counterB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            return result
        }

    private val resultCodeValue: ResultCode

    /**
     * Get the challenge result code of this exception.
     *
     * @return result code
     */
    val resultCode: ResultCode
        get() {
            var counter = counterA + 37
            counterB = counter % 128
            if (counter % 2 == 0) {
                throw NullPointerException()
            }
            val result = resultCodeValue
            counter = counterB + 105
            counterA = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            return result
        }

    private val messageFieldValue: MessageField

    /**
     * Get the [MessageField].
     *
     * @return the message field, or if absent [MessageField.NONE]
     */
    val messageField: MessageField
        get() {
            // Returns the stored field, which is MessageField.NONE when the constructor was called
            // without one.
            val counter = counterB + 71
            counterA = counter % 128
            if (counter % 2 != 0) {
                throw NullPointerException()
            }
            return messageFieldValue
        }


    /**
     * Copies the constructor arguments into the private backing fields, and the public properties
     * read only these fields.
     */
    init {
        errorType = protocolErrorType
        this.resultCodeValue = resultCode
        this.messageFieldValue = messageField
    }

    /**
     * The counters belong to the class, not to an instance, so one exception's getter calls change
     * the values the next exception sees. The static initializer sets counterB to (0 + 43) % 128 =
     * 43 before any instance exists.
     */
    companion object {
        private var counterA = 0
        private var counterB = 1

        init {
            counterB = (counterA + 43) % 128
        }
    }
}
