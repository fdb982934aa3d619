package io.unico.sdk.capture

import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

class ServiceLocatorTest {
    private class Single
    private class Factory
    private class Unregistered

    @Test
    fun singleKeepsOneInstanceAndFactoryMakesNewOnes() {
        ServiceLocator.loadModules(listOf(DependencyModule {
            ServiceLocator.single(Single::class) { Single() }
            ServiceLocator.factory(Factory::class) { Factory() }
        }))

        assertSame(ServiceLocator.resolve(Single::class), ServiceRegistry.lookup(Single::class))
        assertNotSame(ServiceLocator.resolve(Factory::class), ServiceLocator.resolve(Factory::class))
    }

    @Test
    fun unregisteredTypeIsNullUnderEveryNameAndRequiredThrows() {
        val lookups = listOf(
            ServiceLocator.resolve(Unregistered::class), ServiceLocator[Unregistered::class],
            ServiceRegistry.getService(Unregistered::class), DependencyRegistry.find(Unregistered::class),
            ECDSA384.getOrNull(Unregistered::class), InstanceRegistry.findInstance(Unregistered::class),
            Scheduler.get(Unregistered::class), Registry[Unregistered::class]
        )
        lookups.forEach { assertNull(it) }
        org.junit.Assert.assertThrows(IllegalStateException::class.java) {
            ServiceLocator.getRequired(Unregistered::class)
        }
    }
}
