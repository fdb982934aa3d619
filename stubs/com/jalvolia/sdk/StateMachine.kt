// Stand-in for the obfuscator's virtual machine, whose interpreter these sources don't hold: the
// context that JalvoLiaSize.execute steps through, with the fields that it reads and writes. It
// runs no step: see io.unico.sdk.capture.HiddenClasses.
package com.jalvolia.sdk

import io.unico.sdk.capture.HiddenClasses

class StateMachine(private val memoryPointer: Long, private val memorySize: Long) {
    @JvmField
    var flag = 0

    @JvmField
    var state = 0

    @JvmField
    var value: Any? = null

    @JvmField
    var temp: Any? = null

    fun step(code: Int): Int = throw HiddenClasses.missingDecoder("step")
}
