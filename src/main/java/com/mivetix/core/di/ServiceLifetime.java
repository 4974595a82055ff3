/*
 * Lifetimes that ServiceProvider switches on to choose between caching an instance and creating a
 * new one.
 */
package com.mivetix.core.di;

/** DI service lifetime. */
public enum ServiceLifetime {
    SINGLETON, SCOPED, TRANSIENT,
    LAZY_SINGLETON,
    FACTORY,
    POOLED
}
