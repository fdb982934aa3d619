// Stand-in for a hidden-class loader of the obfuscator's runtime, which these sources don't hold.
// It resolves nothing: see HiddenClasses.
package LanleRex

import io.unico.sdk.capture.HiddenClasses

object ReflectionCache {
    @JvmField
    val cache: MutableMap<Any, Any?> = HashMap()

    @JvmField
    val methodCache: MutableMap<Any, Any?> = HashMap()

    @JvmField
    val methods: MutableMap<Any, Any?> = HashMap()

    @JvmStatic
    fun loadClass(a: Int, b: Int, c: Int): Class<*> = HiddenClasses.resolve(a, b, c)

    @JvmStatic
    fun loadClassByKey(a: Int, b: Int, c: Int): Class<*> = HiddenClasses.resolve(a, b, c)

    @JvmStatic
    fun resolveClass(a: Int, b: Int, c: Int): Class<*> = HiddenClasses.resolve(a, b, c)
}
