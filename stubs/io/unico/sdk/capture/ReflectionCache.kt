// Stand-in for a hidden-class loader of the obfuscator's runtime, which these sources don't hold.
// It resolves nothing: see HiddenClasses.
package io.unico.sdk.capture

object ReflectionCache {
    @JvmField
    val cache: MutableMap<Any, Any?> = HashMap()

    @JvmField
    val methodCache: MutableMap<Any, Any?> = HashMap()

    @JvmField
    val methods: MutableMap<Any, Any?> = HashMap()

    @JvmStatic
    fun findClass(a: Int, b: Int, c: Char): Class<*> = HiddenClasses.resolve(a, b, c.code)

    @JvmStatic
    fun loadClass(a: Byte, b: Int, c: Char): Class<*> = HiddenClasses.resolve(a.toInt(), b, c.code)

    @JvmStatic
    fun loadClass(a: Int, b: Byte, c: Char): Class<*> = HiddenClasses.resolve(a, b.toInt(), c.code)

    @JvmStatic
    fun loadClass(a: Int, b: Char, c: Int): Class<*> = HiddenClasses.resolve(a, b.code, c)

    @JvmStatic
    fun loadClass(a: Int, b: Int, c: Char): Class<*> = HiddenClasses.resolve(a, b, c.code)

    @JvmStatic
    fun loadClass(a: Int, b: Int, c: Int): Class<*> = HiddenClasses.resolve(a, b, c)

    @JvmStatic
    fun resolveClass(a: Int, b: Byte, c: Char): Class<*> = HiddenClasses.resolve(a, b.toInt(), c.code)

    @JvmStatic
    fun resolveClass(a: Int, b: Int, c: Char): Class<*> = HiddenClasses.resolve(a, b, c.code)
}
