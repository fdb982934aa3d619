// Stand-in for a hidden-class loader of the obfuscator's runtime, which these sources don't hold.
// It resolves nothing: see HiddenClasses.
package LanleRex

import io.unico.sdk.capture.HiddenClasses

object ClassResolver {
    @JvmField
    val cache: MutableMap<Any, Any?> = HashMap()

    @JvmField
    val methodCache: MutableMap<Any, Any?> = HashMap()

    @JvmStatic
    fun resolveClass(a: Int, b: Int, c: Int): Class<*> = HiddenClasses.resolve(a, b, c)
}
