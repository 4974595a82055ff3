package com.mivetix.core.di;

/** Service registration descriptor. */
public record ServiceRegistration(
    String serviceId,
    Class<?> serviceInterface,
    Class<?> implementation,
    ServiceLifetime lifetime,
    String namespace,
    int priority
) {}
