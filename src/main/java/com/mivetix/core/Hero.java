/*
 * Keeps process-wide references to seven core services in static fields that setters fill and
 * getters read. Each getter routes its field through check, so asking for a service before its
 * setter has run throws IllegalStateException naming that service. Setup code must therefore call
 * the setters before anything reads them. A later setter call simply replaces the earlier
 * reference.
 */
package com.mivetix.core;

import com.mivetix.api.config.ConfigManager;
import com.mivetix.api.event.EventBus;
import com.mivetix.api.lifecycle.LifecycleManager;
import com.mivetix.api.module.ModuleManager;
import com.mivetix.api.scheduler.Scheduler;
import com.mivetix.api.service.ServiceContainer;
import com.mivetix.api.version.VersionContainer;

/**
 * 全局静态访问器，提供对核心服务的访问。
 * <p>
 * 所有 getter 在未初始化时抛出 {@link IllegalStateException}。
 */
public final class Hero {
    /**
     * All seven fields are volatile, so a reference stored by a setter on one thread is visible to
     * getters on other threads without locking. Each field starts null, and passing null to its
     * setter returns it to the uninitialized state that check rejects.
     */
    private static volatile ServiceContainer services;
    private static volatile EventBus eventBus;
    private static volatile ModuleManager moduleManager;
    private static volatile LifecycleManager lifecycleManager;
    private static volatile Scheduler scheduler;
    private static volatile ConfigManager configManager;
    private static volatile VersionContainer versionContainer;

    /**
     * Private so the class is never instantiated; all access goes through the static members.
     */
    private Hero() {}

    /** 注入 ServiceContainer。 */
    public static void setServices(ServiceContainer container) { services = container; }
    /** 注入 EventBus。 */
    public static void setEventBus(EventBus bus) { eventBus = bus; }
    /** 注入 ModuleManager。 */
    public static void setModuleManager(ModuleManager manager) { moduleManager = manager; }
    /** 注入 LifecycleManager。 */
    public static void setLifecycleManager(LifecycleManager manager) { lifecycleManager = manager; }
    /** 注入 Scheduler。 */
    public static void setScheduler(Scheduler s) { scheduler = s; }
    /** 注入 ConfigManager。 */
    public static void setConfigManager(ConfigManager manager) { configManager = manager; }
    /** 注入 VersionContainer。 */
    public static void setVersionContainer(VersionContainer container) { versionContainer = container; }

    /** 获取 ServiceContainer，未初始化时抛 IllegalStateException。 */
    public static ServiceContainer services() { return check(services, "ServiceContainer"); }
    /** 获取 EventBus，未初始化时抛 IllegalStateException。 */
    public static EventBus eventBus() { return check(eventBus, "EventBus"); }
    /** 获取 ModuleManager，未初始化时抛 IllegalStateException。 */
    public static ModuleManager moduleManager() { return check(moduleManager, "ModuleManager"); }
    /** 获取 LifecycleManager，未初始化时抛 IllegalStateException。 */
    public static LifecycleManager lifecycleManager() { return check(lifecycleManager, "LifecycleManager"); }
    /** 获取 Scheduler，未初始化时抛 IllegalStateException。 */
    public static Scheduler scheduler() { return check(scheduler, "Scheduler"); }
    /** 获取 ConfigManager，未初始化时抛 IllegalStateException。 */
    public static ConfigManager configManager() { return check(configManager, "ConfigManager"); }
    /** 获取 VersionContainer，未初始化时抛 IllegalStateException。 */
    public static VersionContainer versionContainer() { return check(versionContainer, "VersionContainer"); }

    /**
     * Shared by all seven getters: returns ref unchanged when it is set, and otherwise throws with
     * the service name in the message, for example Hero.EventBus not initialized.
     */
    private static <T> T check(T ref, String name) {
        if (ref == null) throw new IllegalStateException("Hero." + name + " not initialized");
        return ref;
    }
}
