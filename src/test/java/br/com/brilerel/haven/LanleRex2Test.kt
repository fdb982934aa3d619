package br.com.brilerel.haven

import io.unico.sdk.haven.UnicoLanleRex
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LanleRex2Test {
    @Test
    fun theFacadeStopsAtItsStaticInitializerWhichDecodesAnEmptyString() {
        assertStopsIn("br.com.brilerel.haven.LanleRex_2", "<clinit>") { LanleRex_2() }
        assertStopsIn("br.com.brilerel.haven.LanleRex_2", "<clinit>") { LanleRex_2.isSdkInitialized() }
        assertStopsIn("br.com.brilerel.haven.LanleRex_2", "<clinit>") { UnicoLanleRex().sdk }
    }
}
