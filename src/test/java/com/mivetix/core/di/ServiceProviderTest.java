/*
 * Checks how the container honours lifetimes: one shared instance for SINGLETON, a new instance
 * per resolve for TRANSIENT, refusal of a second registration for one type, and null for types
 * never registered. The collection and provider come from the booted core, so registrations made
 * here stay in them for the other test.
 */
package com.mivetix.core.di;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ServiceProviderTest {
    private static ServiceCollection collection;
    private static ServiceProvider provider;

    interface Greeter {}
    interface Counter {}
    interface Unregistered {}

    /**
     * Public no-argument constructor so the provider can build it for either interface it
     * implements.
     */
    public static class Impl implements Greeter, Counter {
        public Impl() {}
    }

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        collection = Hero.services().resolve(ServiceCollection.class);
        provider = Hero.services().resolve(ServiceProvider.class);
    }

    @Test
    void singletonIsBuiltOnceAndTransientEveryTime() {
        collection.register(Greeter.class, Impl.class, ServiceLifetime.SINGLETON);
        collection.register(Counter.class, Impl.class, ServiceLifetime.TRANSIENT);
        assertSame(provider.resolve(Greeter.class), provider.resolve(Greeter.class));
        // Resolving by the type's binary name reaches the same singleton as resolving by class.
        assertSame(provider.resolve(Greeter.class), provider.resolve(Greeter.class.getName()));
        assertNotSame(provider.resolve(Counter.class), provider.resolve(Counter.class));
    }

    @Test
    void secondRegistrationIsRefusedAndUnknownTypesResolveToNull() {
        // The second registration of Runnable throws even with a different lifetime; the message
        // names the type.
        collection.register(Runnable.class, Impl.class, ServiceLifetime.FACTORY);
        IllegalStateException e = assertThrows(IllegalStateException.class,
            () -> collection.register(Runnable.class, Impl.class, ServiceLifetime.SINGLETON));
        assertEquals("Service already registered: java.lang.Runnable", e.getMessage());
        assertNull(provider.resolve(Unregistered.class));
    }
}
