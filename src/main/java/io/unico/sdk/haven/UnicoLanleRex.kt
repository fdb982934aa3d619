/*
 * Holds one LanleRex_2, created when each UnicoLanleRex is constructed.
 */
package io.unico.sdk.haven

import br.com.brilerel.haven.LanleRex_2

class UnicoLanleRex {
    val sdk: LanleRex_2 = LanleRex_2()
}
