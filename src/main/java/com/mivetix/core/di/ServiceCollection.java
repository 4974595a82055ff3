/*
 * Holds service registrations keyed by service id in a concurrent map, and rejects a second
 * registration for an id already present. The class-based overload keys the entry by the
 * interface's fully qualified name, with namespace "default" and priority 0. Lookups go by id or
 * by scanning for a matching interface, and getAll returns an unmodifiable copy.
 */
package com.mivetix.core.di;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Dependency injection service collection — registers services before provider build. */
public class ServiceCollection {
    private final Map<String, ServiceRegistration> registrations = new ConcurrentHashMap<>();

    public void register(ServiceRegistration registration) {
        // A duplicate id throws IllegalStateException, so replacing an entry needs remove first.
        if (registrations.containsKey(registration.serviceId())) {
            throw new IllegalStateException("Service already registered: " + registration.serviceId());
        }
        registrations.put(registration.serviceId(), registration);
    }

    public void register(Class<?> iface, Class<?> impl, ServiceLifetime lifetime) {
        register(new ServiceRegistration(iface.getName(), iface, impl, lifetime, "default", 0));
    }

    public void remove(String serviceId) { registrations.remove(serviceId); }

    public ServiceRegistration get(String serviceId) { return registrations.get(serviceId); }

    /**
     * When several registrations share an interface, the one returned follows the map's iteration
     * order, not priority; the result is null when none match.
     */
    public ServiceRegistration getByInterface(Class<?> iface) {
        return registrations.values().stream()
            .filter(r -> r.serviceInterface().equals(iface))
            .findFirst().orElse(null);
    }

    public List<ServiceRegistration> getAll() { return List.copyOf(registrations.values()); }
    public boolean hasService(String serviceId) { return registrations.containsKey(serviceId); }
    public int count() { return registrations.size(); }
    public void clear() { registrations.clear(); }
}
