// Stand-in for a hidden-class loader of the obfuscator's runtime, which these sources don't hold.
// It resolves nothing: see HiddenClasses.
package com.jalvolia.sdk

import io.unico.sdk.capture.HiddenClasses

object ClassResolver {
    @JvmStatic
    fun resolve(a: Int, b: Int, c: Int): Class<*> = HiddenClasses.resolve(a, b, c)
}
