package io.unico.sdk.capture

import kotlin.reflect.KClass

/**
 * The SDK's registry of dependencies, keyed by class. A module registers providers when it is
 * loaded; a look-up runs the provider registered for the class, or gives null when there is none.
 * `single` keeps the first instance that its provider makes; the other registrations make a new
 * instance on every look-up.
 */
object ServiceLocator {
    private val providers = HashMap<KClass<*>, () -> Any>()

    fun loadModules(modules: List<Module>) {
        modules.forEach { it.inject() }
    }

    fun <T : Any> register(type: KClass<T>, provider: () -> T) {
        synchronized(providers) { providers[type] = provider }
    }

    fun <T : Any> factory(type: KClass<T>, provider: () -> T) = register(type, provider)

    fun <T : Any> registerFactory(type: KClass<T>, provider: () -> T) = register(type, provider)

    fun <T : Any> single(type: KClass<T>, provider: () -> T) {
        val instance by lazy(provider)
        register(type) { instance }
    }

    fun <T : Any> resolve(type: KClass<T>): T? {
        val provider = synchronized(providers) { providers[type] } ?: return null
        @Suppress("UNCHECKED_CAST")
        return provider() as T
    }

    operator fun <T : Any> get(type: KClass<T>): T? = resolve(type)

    fun <T : Any> getService(type: KClass<T>): T? = resolve(type)

    fun <T : Any> find(type: KClass<T>): T? = resolve(type)

    fun <T : Any> lookup(type: KClass<T>): T? = resolve(type)

    fun <T : Any> getOrNull(type: KClass<T>): T? = resolve(type)

    fun <T : Any> getInstance(type: KClass<T>): T? = resolve(type)

    fun <T : Any> provideInstance(type: KClass<T>): T? = resolve(type)

    fun <T : Any> findInstance(type: KClass<T>): T? = resolve(type)

    fun <T : Any> getRequired(type: KClass<T>): T =
        resolve(type) ?: throw IllegalStateException("${type.simpleName} is not registered")
}

/** A set of registrations, run when the module is loaded. */
fun interface Module {
    fun inject()
}

// The other names under which the sources use the registry and its modules.
typealias ServiceRegistry = ServiceLocator
typealias DependencyRegistry = ServiceLocator
typealias ComponentRegistry = ServiceLocator
typealias DependencyResolver = ServiceLocator
typealias InstanceRegistry = ServiceLocator
typealias ModuleRegistry = ServiceLocator
typealias ECDSA384 = ServiceLocator
typealias Registry = ServiceLocator
typealias Scheduler = ServiceLocator
typealias DependencyModule = Module
typealias ModuleInitializer = Module
typealias ModuleLoader = Module
typealias Filters = Module
