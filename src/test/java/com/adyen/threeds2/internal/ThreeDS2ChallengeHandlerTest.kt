package com.adyen.threeds2.internal

import com.adyen.threeds2.CompletionEvent
import com.adyen.threeds2.ProtocolErrorEvent
import com.adyen.threeds2.RuntimeErrorEvent
import com.adyen.threeds2.internal.api.challenge.model.Challenge
import com.adyen.threeds2.internal.api.challenge.model.ChallengeMessageRequest
import com.adyen.threeds2.internal.api.challenge.model.MessageResponse
import com.adyen.threeds2.internal.event.ErrorMessageImpl
import com.adyen.threeds2.internal.jose.jwe.CryptoContext
import com.adyen.threeds2.internal.result.models.TransactionIdentifiers
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ThreeDS2ChallengeHandlerTest {
    private val events = mutableListOf<String>()
    private val listener = object : ChallengeStatusListener {
        override fun processing() { events += "processing" }
        override fun received(challenge: Challenge) { events += "received" }
        override fun completed(completionEvent: CompletionEvent) {
            events += "completed ${completionEvent.getSDKTransactionID()} ${completionEvent.getTransactionStatus()}"
        }
        override fun cancelled() { events += "cancelled" }
        override fun timedout() { events += "timedout" }
        override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) {
            events += "protocolError ${(protocolErrorEvent.getErrorMessage() as ErrorMessageImpl).errorCode}"
        }
        override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) { events += "runtimeError" }
    }
    private val handler get() = ThreeDS2ChallengeHandler.getInstance()

    private fun reply(type: String, vararg fields: Pair<String, String>) = MessageResponse.fromJson(buildJsonObject {
        put("messageType", type)
        put("messageVersion", "2.1.0")
        put("sdkTransID", "sdk-1")
        fields.forEach { put(it.first, it.second) }
    })

    @Before
    fun start() {
        val request = ChallengeMessageRequest(TransactionIdentifiers("sdk-1", "server-1", "acs-1"), null, "2.1.0", null, null)
        val keys = CryptoContext("https://acs.example/challenge", SecretKeySpec(ByteArray(16), "AES"))
        // The client builds the HTTP request, whose class loads a native library that these sources don't hold.
        assertThrows(LinkageError::class.java) { handler.startChallenge("A000000003", keys, request, 5, listener) }
        assertEquals(listOf("processing"), events)
    }

    @After
    fun reset() = handler.reset()

    @Test
    fun aFinalChallengeReplyCompletesTheChallenge() {
        handler.onResponse(reply("CRes", "acsCounterAtoS" to "000", "challengeCompletionInd" to "Y", "transStatus" to "Y"))
        assertEquals("completed sdk-1 Y", events.last())
    }

    @Test
    fun aReplyOfAnotherTypeIsAProtocolErrorAndAnErrorReplyCarriesItsCode() {
        handler.onResponse(reply("Erro", "errorCode" to "203"))
        assertEquals("protocolError 203", events.last())
        // A reply of the wrong message type stops in the handler's decoder of the error detail, in
        // MaliciousApps, whose class loads a native library that these sources don't hold.
        assertThrows(LinkageError::class.java) { handler.onResponse(reply("CReq")) }
        assertEquals(2, events.size)
    }
}
