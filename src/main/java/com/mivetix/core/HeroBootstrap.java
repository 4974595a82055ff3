package com.mivetix.core;

import com.mivetix.api.config.ConfigManager;
import com.mivetix.api.crash.CrashReport;
import com.mivetix.api.crash.CrashReporter;
import com.mivetix.api.event.EventBus;
import com.mivetix.api.lifecycle.LifecycleManager;
import com.mivetix.api.module.ModuleManager;
import com.mivetix.api.permission.Permission;
import com.mivetix.api.permission.PermissionSystem;
import com.mivetix.api.scheduler.Scheduler;
import com.mivetix.api.service.ServiceContainer;
import com.mivetix.api.version.VersionContainer;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.clitools.CLIManager;
import com.mivetix.core.clitools.CommandResult;
import com.mivetix.core.crash.CrashReporterImpl;
import com.mivetix.core.crash.WatchdogService;
import com.mivetix.core.di.ServiceCollection;
import com.mivetix.core.di.ServiceProvider;
import com.mivetix.core.event.EventBusImpl;
import com.mivetix.core.lifecycle.LifecycleManagerImpl;
import com.mivetix.core.module.ModuleLoader;
import com.mivetix.core.module.ModuleManagerImpl;
import com.mivetix.core.scheduler.SchedulerImpl;
import com.mivetix.core.security.CorePermissions;
import com.mivetix.core.security.CoreSecurityProvider;
import com.mivetix.core.security.IntegrityChecker;
import com.mivetix.core.security.SecurityAuditLog;
import com.mivetix.core.security.SecurityManager;
import com.mivetix.core.sharedcore.ConfigManagerImpl;
import com.mivetix.core.versionmanager.MirrorSelector;
import com.mivetix.core.versionmanager.VersionCatalog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** The program's start: creates the platform core, joins it through {@link Hero}, and runs typed commands. */
public final class HeroBootstrap {
    private static final Logger log = LoggerFactory.getLogger(HeroBootstrap.class);
    private static ServiceProvider services;
    private static final List<Runnable> stopSteps = new ArrayList<>();

    private HeroBootstrap() {}

    /** Boots the program, then runs each line of standard input through the CLI until the input ends. */
    public static void main(String[] args) throws IOException {
        start();
        try {
            CLIManager cli = Hero.services().resolve(CLIManager.class);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                CommandResult result = cli.executeCommand(line);
                System.out.println(result.success() ? result.output() : "Error: " + result.error());
            }
        } finally {
            stop();
        }
    }

    /** Creates the core pieces and every package's entry classes, joins them and enables the modules; does nothing when already started. */
    public static synchronized void start() {
        if (services != null) return;
        EventBusImpl bus = new EventBusImpl();
        LifecycleManagerImpl lifecycle = new LifecycleManagerImpl(bus);
        CoreSecurityProvider permissions = new CoreSecurityProvider();
        for (Permission permission : List.of(CorePermissions.ACCESS_SETTINGS, CorePermissions.MANAGE_MODULES,
                CorePermissions.MANAGE_PLUGINS, CorePermissions.CONFIGURE_PERFORMANCE, CorePermissions.USE_AI,
                CorePermissions.MANAGE_CLOUD, CorePermissions.ACCESS_MARKETPLACE, CorePermissions.PUBLISH_MARKETPLACE,
                CorePermissions.MANAGE_FRIENDS, CorePermissions.USE_VOICE, CorePermissions.ACCESS_DEBUG,
                CorePermissions.MODIFY_CLIENT, CorePermissions.SANDBOX_PLUGIN, CorePermissions.FULL_CONTROL)) {
            permissions.register(permission);
        }
        CrashReporterImpl crashes = new CrashReporterImpl();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.submit(crashReport(thread, error)));
        WatchdogService watchdog = new WatchdogService();
        watchdog.start();
        SchedulerImpl scheduler = new SchedulerImpl();
        ModuleManagerImpl modules = new ModuleManagerImpl();
        ServiceCollection collection = new ServiceCollection();
        services = new ServiceProvider(collection);
        ConfigManagerImpl configs = new ConfigManagerImpl();
        MirrorSelector mirrors = new MirrorSelector();
        VersionCatalog versions = new VersionCatalog(new com.mivetix.core.versionmanager.ManifestDownloader(),
            new com.mivetix.core.versionmanager.ManifestParser(), new com.mivetix.core.versionmanager.CompatibilityEngine(),
            new com.mivetix.core.versionmanager.InstallationVerifier(), new com.mivetix.core.versionmanager.VersionRepairService(),
            mirrors, new com.mivetix.core.versionmanager.MetadataCache(), new com.mivetix.core.versionmanager.MigrationAssistant());

        add(services, ServiceContainer.class);
        add(collection);
        add(bus, EventBus.class);
        add(lifecycle, LifecycleManager.class);
        add(permissions, PermissionSystem.class);
        add(crashes, CrashReporter.class);
        add(watchdog);
        add(scheduler, Scheduler.class);
        add(modules, ModuleManager.class);
        add(configs, ConfigManager.class);
        add(versions, VersionContainer.class);
        add(mirrors);
        add(new com.mivetix.core.versionmanager.MigrationAssistant());
        add(new SecurityManager());
        add(new IntegrityChecker());
        add(new SecurityAuditLog());
        add(new CLIManager());
        ModuleLoader loader = add(new ModuleLoader(services, bus, modules, configs,
            modules.moduleValidator(), modules.moduleStartupProfiler()));

        Hero.setServices(services);
        Hero.setEventBus(bus);
        Hero.setModuleManager(modules);
        Hero.setLifecycleManager(lifecycle);
        Hero.setScheduler(scheduler);
        Hero.setConfigManager(configs);
        Hero.setVersionContainer(versions);

        onStop(lifecycle::disable);
        onStop(lifecycle::shutdown);
        onStop(scheduler::cancelAll);
        onStop(watchdog::stop);
        registerPackages();

        lifecycle.preInit();
        loader.loadAll();
        lifecycle.init();
        lifecycle.postInit();
        modules.loadAllInOrder();
        lifecycle.enable();
        log.info("Hero started with {} module(s) enabled", modules.enabledCount());
    }

    /** Disables the modules and stops every piece that holds a thread, so the JVM can exit. */
    public static synchronized void stop() {
        if (services == null) return;
        for (Runnable step : stopSteps) {
            try {
                step.run();
            } catch (RuntimeException e) {
                log.error(e, "Stop step failed");
            }
        }
        stopSteps.clear();
        services = null;
        log.info("Hero stopped");
    }

    /** Each package's entry classes, reached as {@code Hero.services().resolve(X.class)}. */
    private static void registerPackages() {
        // issue 4
        // end of issue 4
        // issue 5
        // end of issue 5
        // issue 6
        // end of issue 6
        // issue 7
        // end of issue 7
        // issue 8
        // end of issue 8
        // issue 9
        // end of issue 9
        // issue 10
        // end of issue 10
        // issue 11
        // end of issue 11
        // issue 12
        // end of issue 12
        // issue 13
        // end of issue 13
        // issue 14
        // end of issue 14
        // issue 15
        // end of issue 15
        // issue 16
        // end of issue 16
        // issue 17
        // end of issue 17
    }

    /** Registers {@code instance} under its own class and under each given api type; returns it. */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    private static <T> T add(T instance, Class<? super T>... apis) {
        services.register((Class<T>) instance.getClass(), instance);
        for (Class<? super T> api : apis) {
            services.register((Class<Object>) api, instance);
        }
        return instance;
    }

    /** Runs {@code step} at {@link #stop()}, in the order added. */
    private static void onStop(Runnable step) {
        stopSteps.add(step);
    }

    private static CrashReport crashReport(Thread thread, Throwable error) {
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        return new CrashReport(UUID.randomUUID().toString(), LocalDateTime.now(), error, thread.getName(),
            Map.of("os.name", System.getProperty("os.name"), "java.version", System.getProperty("java.version")),
            trace.toString(), "", false, null);
    }
}
