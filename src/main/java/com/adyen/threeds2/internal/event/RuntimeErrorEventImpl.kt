package com.adyen.threeds2.internal.event

import com.adyen.threeds2.RuntimeErrorEvent

/**
 * Implementation of [RuntimeErrorEvent].
 */
class RuntimeErrorEventImpl(private val code: String, private val message: String?) : RuntimeErrorEvent {

    override fun getErrorCode(): String = code

    override fun getErrorMessage(): String? = message
}
