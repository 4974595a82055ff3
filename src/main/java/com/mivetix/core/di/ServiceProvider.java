/*
 * Resolves services from a ServiceCollection by interface or by id, and builds instances
 * reflectively through a no-argument constructor. Singleton and lazy-singleton instances share one
 * cache, and scoped instances sit in a second cache that clearScope empties. Every other lifetime
 * builds a new instance on each call. A missing registration or a failed construction is logged
 * and yields null rather than throwing.
 */
package com.mivetix.core.di;

import com.mivetix.api.service.ServiceContainer;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Service provider — resolves registered services. */
public class ServiceProvider implements ServiceContainer {
    private static final Logger log = LoggerFactory.getLogger(ServiceProvider.class);

    private final ServiceCollection collection;
    private final Map<String, Object> singletons = new ConcurrentHashMap<>();
    private final Map<String, Object> scoped = new ConcurrentHashMap<>();

    public ServiceProvider(ServiceCollection collection) {
        this.collection = collection;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T resolve(Class<T> iface) {
        ServiceRegistration reg = collection.getByInterface(iface);
        if (reg == null) {
            log.warn("No registration found for: {}", iface.getName());
            return null;
        }
        return (T) resolveInternal(reg);
    }

    /** Registers a ready instance as the singleton for {@code type}. */
    @Override
    public <T> void register(Class<T> type, T instance) {
        // The registration is added before the instance is cached, so a duplicate type throws from
        // the collection and the existing singleton stays untouched.
        collection.register(new ServiceRegistration(type.getName(), type, instance.getClass(),
            ServiceLifetime.SINGLETON, "default", 0));
        singletons.put(type.getName(), instance);
    }

    public Object resolve(String serviceId) {
        ServiceRegistration reg = collection.get(serviceId);
        if (reg == null) {
            log.warn("No registration found for: {}", serviceId);
            return null;
        }
        return resolveInternal(reg);
    }

    private Object resolveInternal(ServiceRegistration reg) {
        return switch (reg.lifetime()) {
            // computeIfAbsent caches by service id, but if createInstance returns null
            // ConcurrentHashMap stores nothing, so the next resolve tries construction again.
            case SINGLETON, LAZY_SINGLETON -> singletons.computeIfAbsent(
                reg.serviceId(), k -> createInstance(reg));
            case SCOPED -> scoped.computeIfAbsent(
                reg.serviceId(), k -> createInstance(reg));
            case TRANSIENT, FACTORY -> createInstance(reg);
            case POOLED -> createInstance(reg);
        };
    }

    private Object createInstance(ServiceRegistration reg) {
        try {
            // Needs a no-argument constructor; any exception, including a missing constructor, is
            // caught below.
            Object instance = reg.implementation().getDeclaredConstructor().newInstance();
            log.debug("Created instance of: {}", reg.implementation().getName());
            return instance;
        } catch (Exception e) {
            log.error("Failed to create instance of {}: {}",
                reg.implementation().getName(), e.getMessage());
            return null;
        }
    }

    public void clearScope() { scoped.clear(); }
    public void clearAll() { singletons.clear(); scoped.clear(); }
}
