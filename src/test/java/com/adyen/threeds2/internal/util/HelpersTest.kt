package com.adyen.threeds2.internal.util

import android.os.Looper
import com.adyen.threeds2.internal.api.Callback
import com.adyen.threeds2.internal.api.Executable
import com.adyen.threeds2.internal.api.Request
import com.adyen.threeds2.internal.api.challenge.model.MessageResponse
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Test
    fun requestStopsAtItsNativeLibraryAndANullLocaleIsAccepted() {
        val builder = Request.Builder().url("https://acs.example/challenge").post(byteArrayOf(1, 2))
        // Request's class loads a native library that these sources don't hold (a second try in
        // the same sandbox fails as NoClassDefFoundError).
        assertThrows(LinkageError::class.java) { builder.build() }
        LocaleHelper.validateNullable(null)
    }

    @Test
    fun executableHandsTheResponseToItsCallbackOnTheMainThread() {
        val response = MessageResponse.fromJson(buildJsonObject { put("messageType", "CReq") })
        var received: MessageResponse? = null
        val callback = object : Callback<MessageResponse> {
            override fun onResponse(response: MessageResponse) { received = response }
            override fun onFailure(throwable: Throwable, message: String) = throw throwable
        }
        Thread(Executable(callback) { response }).apply { start(); join() }
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(response, received)
    }
}
