package br.com.ralvitro

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.PromiseImpl
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CybersourceModuleTest {
    private fun promise(resolved: MutableList<Any?>, rejected: MutableList<Any?>) = PromiseImpl(
        object : Callback {
            override fun invoke(vararg args: Any?) {
                resolved.addAll(args)
            }
        },
        object : Callback {
            override fun invoke(vararg args: Any?) {
                rejected.addAll(args)
            }
        },
    )

    @Test
    fun configureProfilesTheSessionAndResolvesThePromiseWithTrue() {
        val resolved = mutableListOf<Any?>()
        val rejected = mutableListOf<Any?>()
        val module = CybersourceModule(BridgeReactContext(RuntimeEnvironment.getApplication()))

        module.configure("org-id", "session-1", promise(resolved, rejected))
        // The profiling instance is shared: a second module profiles again without a new init.
        CybersourceModule(BridgeReactContext(RuntimeEnvironment.getApplication()))
            .configure("other-org", "session-2", promise(resolved, rejected))

        assertEquals(listOf<Any?>(true, true), resolved)
        assertEquals(emptyList<Any?>(), rejected)
    }
}
