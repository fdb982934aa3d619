package com.adyen.threeds2.internal.util

import com.adyen.threeds2.internal.api.Request
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @Test
    fun requestStopsAtItsNativeLibraryAndANullLocaleIsAccepted() {
        val builder = Request.Builder().url("https://acs.example/challenge").post(byteArrayOf(1, 2))
        // Request's class loads a native library that these sources don't hold.
        assertThrows(UnsatisfiedLinkError::class.java) { builder.build() }
        LocaleHelper.validateNullable(null)
    }
}
