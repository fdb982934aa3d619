package io.unico.sdk.capture

import android.content.Context

// The modules that UnicoCheckLoader loads into the registry, and the small parts that its own
// module registers. A module runs its registrations when it is loaded.

class UnicoCheckLoaderloadSdkInjectionsHolder

class ErrorParser

class CacheStore

class CacheCleaner

class Preferences

class CallbackRegistry

/** Registers the tracker of the check's events. */
class CoreModule : Module {
    override fun inject() {
        ServiceLocator.single(EventTracker::class) { object : EventTracker {} }
    }
}

/** Registers the check's settings and the device checker. */
object CheckModules {
    fun module() = Module {
        ServiceLocator.single(CheckSettings::class) { object : CheckSettings {} }
        ServiceLocator.factory(DeviceChecker::class) { object : DeviceChecker {} }
    }
}

// The loader's other modules: the sources name no registration of theirs.

object CaptureModules {
    fun module() = Module {}
}

object ProcessingModules {
    fun module() = Module {}
}

object PreviewModules {
    fun module() = Module {}
}

object CameraModules {
    fun module() = Module {}
}

object LifecycleModule : Module {
    override fun inject() {}
}

object LayoutModule : Module {
    override fun inject() {}
}

object TransformModule : Module {
    override fun inject() {}
}

class StateModule : Module {
    override fun inject() {}
}

class ResourceModule : Module {
    override fun inject() {}
}

class ConfigModule(private val first: String, private val second: String) : Module {
    override fun inject() {}
}

class ContextAdapterImpl(private val context: Context)

class DefaultModuleOption

/** The screens' dependencies over the app's context; its module registers it. */
class UiDependencies(private val context: Context) {
    fun module(contextAdapter: ContextAdapterImpl, option: DefaultModuleOption) = Module {
        ServiceLocator.single(UiDependencies::class) { this }
    }
}
