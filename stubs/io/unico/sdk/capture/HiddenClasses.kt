// Stand-in for the obfuscator's runtime. Its encrypted table of hidden classes and its string
// decoders are not in these sources, so the loaders that stand in for it (ReflectionCache,
// MethodCache, ClassResolver, ...) and the decoders' static helpers resolve nothing and hand
// every call on to this one place.
package io.unico.sdk.capture

object HiddenClasses {
    @JvmStatic
    fun resolve(a: Int, b: Int, c: Int): Nothing = throw ClassNotFoundException("hidden class ($a, $b, $c)")

    @JvmStatic
    fun missingDecoder(name: String) = UnsupportedOperationException("the obfuscator's decoder $name is not in these sources")
}
