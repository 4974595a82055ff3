package com.mivetix.api.service;

/** The program's services, by type. */
public interface ServiceContainer {
    <T> T resolve(Class<T> type);

    <T> void register(Class<T> type, T instance);
}
