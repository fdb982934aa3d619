package com.privora.acessobio_android.onboarding

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.privora.acessobio_android.AcessoBioListener
import com.privora.acessobio_android.exceptions.UnicoCheckException
import io.unico.sdk.capture.CaptureStrings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AcessoBioTest {
    private val context = RuntimeEnvironment.getApplication()

    private val core = object : LifecycleOwner {
        override val lifecycle = LifecycleRegistry.createUnsafe(this)
    }

    @Test
    fun startStopsAtTheLoadersFirstDecodeOfAnEmptyEncodedString() {
        assertThrows(ArrayIndexOutOfBoundsException::class.java) {
            AcessoBio(context, object : AcessoBioListener {})
        }
    }

    @Test
    fun builderSettersReachTheCoreThroughAHiddenClass() {
        val error = assertThrows(ClassNotFoundException::class.java) {
            AcessoBio(core).setAutoCapture(true)
        }
        assertTrue(error.message!!.startsWith("hidden class"))
    }

    @Test
    fun aContextThatIsNoListenerAndAClearedThemeAreRefused() {
        val error = assertThrows(UnicoCheckException::class.java) { AcessoBio(context) }
        assertEquals(CaptureStrings.missingListener.message(), error.message)
        assertThrows(NullPointerException::class.java) { AcessoBio(core).setTheme(null).build() }
    }
}
