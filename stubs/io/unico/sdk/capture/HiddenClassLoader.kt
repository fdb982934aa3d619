// Stand-in for a hidden-class loader of the obfuscator's runtime, which these sources don't hold.
// It resolves nothing: see HiddenClasses.
package io.unico.sdk.capture

object HiddenClassLoader {
    @JvmField
    val methodCache: MutableMap<Any, Any?> = HashMap()

    @JvmStatic
    fun loadClass(a: Int, b: Int, c: Char): Class<*> = HiddenClasses.resolve(a, b, c.code)
}
