/*
 * Keeps one lazy supplier per class; resolving runs it once, returning null for unregistered
 * classes.
 */
package io.unico.sdk.security

import kotlin.reflect.KClass

object SecurityCallback {
    private val lazyValues: MutableMap<KClass<*>, Lazy<Any?>> = mutableMapOf()

    fun <T : Any> getSecurityResult(kc: KClass<T>, function: () -> T) {
        // Registering a class again replaces its supplier and drops any cached value.
        lazyValues[kc] = lazy(function)
    }

    fun <T : Any> resolveValue(kc: KClass<T>): Any? {
        return lazyValues[kc]?.value
    }

    fun runCallbacks(callbacks: List<DeviceInfoCallback>) {
        callbacks.forEach {
            it.viewModel
        }
    }
}
