/*
 * Holds up to four optional transaction identifiers, wrapping each non-null one in a
 * DestroyableString when the object is built and unwrapping it again through the getters. copy
 * builds a new instance from the current getter values, and destroy passes on to each wrapper that
 * exists.
 */
package com.adyen.threeds2.internal.result.models

import com.adyen.threeds2.internal.util.DestroyableString

class TransactionIdentifiers(
    sdkTransactionId: String? = null,
    serverTransactionId: String? = null,
    acsTransactionId: String? = null,
    acsReferenceNumber: String? = null
) {
    /**
     * A null argument leaves this field null, so the matching getter returns null without creating
     * any wrapper.
     */
    private val sdkTransactionIdString: DestroyableString? = sdkTransactionId?.let { DestroyableString(it) }
    private val serverTransactionIdString: DestroyableString? = serverTransactionId?.let { DestroyableString(it) }
    private val acsTransactionIdString: DestroyableString? = acsTransactionId?.let { DestroyableString(it) }
    private val acsReferenceNumberString: DestroyableString? = acsReferenceNumber?.let { DestroyableString(it) }

    fun getSdkTransactionId(): String? {
        return sdkTransactionIdString?.getValue()
    }

    fun getServerTransactionId(): String? {
        return serverTransactionIdString?.getValue()
    }

    fun getAcsTransactionId(): String? {
        return acsTransactionIdString?.getValue()
    }

    fun getAcsReferenceNumber(): String? {
        return acsReferenceNumberString?.getValue()
    }

    /**
     * Rebuilds from the current getter values, so the copy gets its own new wrappers, and destroy
     * on either instance reaches only that instance's wrappers.
     */
    fun copy(): TransactionIdentifiers {
        return TransactionIdentifiers(
            getSdkTransactionId(),
            getServerTransactionId(),
            getAcsTransactionId(),
            getAcsReferenceNumber()
        )
    }

    /**
     * The safe calls skip identifiers that were never supplied.
     */
    fun destroy() {
        sdkTransactionIdString?.destroy()
        serverTransactionIdString?.destroy()
        acsTransactionIdString?.destroy()
        acsReferenceNumberString?.destroy()
    }
}
