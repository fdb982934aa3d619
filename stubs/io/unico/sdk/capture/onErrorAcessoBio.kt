// Stand-in for a hidden-class loader of the obfuscator's runtime, which these sources don't hold.
// It resolves nothing: see HiddenClasses.
package io.unico.sdk.capture

object onErrorAcessoBio {
    @JvmField
    val getHeightPixels: MutableMap<Any, Any?> = HashMap()

    @JvmStatic
    fun onUserClosedCameraManually(a: Char, b: Int, c: Int): Class<*> = HiddenClasses.resolve(a.code, b, c)
}
