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
        var compatibility = new com.mivetix.core.versionmanager.CompatibilityEngine();
        VersionCatalog versions = new VersionCatalog(new com.mivetix.core.versionmanager.ManifestDownloader(),
            new com.mivetix.core.versionmanager.ManifestParser(), compatibility,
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
        add(compatibility);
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
        registerPlatformParts();
        registerClientParts();
        registerAccessibilityToAiredstone();
        registerAnalyticsServiceToAssistant();
        registerAuthenticationToCdn();
        registerChatToCreative();
        registerCreatorToDisasterRecovery();
        registerDocumentationToExtensionStore();
        registerFeatureRegistryToLauncher();
        registerLicensingToModeration();
        registerMonitoringToRendering();
        registerRepairToSerialization();
        registerSharedCoreToTelemetryService();
        registerTestingServiceToWorldIntelligence();
    }

    /** Entry classes of command, plugin, plugin/runtime, pluginmarketplace, scheduler, scheduler/task and logging. */
    private static void registerPlatformParts() {
        var commands = add(new com.mivetix.core.command.CommandManager(services.resolve(com.mivetix.core.security.CoreSecurityProvider.class),
            services.resolve(com.mivetix.core.event.EventBusImpl.class)));
        add(commands.getRegistry(), com.mivetix.api.command.ICommandRegistry.class);
        add(new com.mivetix.core.command.CommandCompletionEngine(commands.getRegistry()));
        onStop(commands::shutdown);
        var plugins = add(new com.mivetix.core.plugin.PluginManagerImpl(), com.mivetix.api.plugin.PluginManager.class);
        add(plugins.runtime());
        add(new com.mivetix.core.plugin.ManifestParser());
        add(new com.mivetix.core.plugin.PluginDependencyResolver());
        add(new com.mivetix.core.plugin.PluginSandbox());
        plugins.loadFromDirectory(java.nio.file.Path.of("plugins"));
        var loadedPlugins = plugins.getLoaded();
        loadedPlugins.forEach(plugin -> plugins.enable(plugin.id()));
        onStop(() -> loadedPlugins.forEach(plugin -> plugins.disable(plugin.id())));
        add(new com.mivetix.core.pluginmarketplace.PluginMarketplaceManager());
        var taskMonitor = add(new com.mivetix.core.scheduler.TaskMonitor());
        var workerPools = add(new com.mivetix.core.scheduler.WorkerPoolManager());
        var retries = add(new com.mivetix.core.scheduler.RetryCoordinator(workerPools));
        var taskDependencies = add(new com.mivetix.core.scheduler.DependencyAnalyzer(taskMonitor));
        var tasks = add(new com.mivetix.core.scheduler.TaskScheduler(new com.mivetix.core.scheduler.TaskRegistry(), workerPools,
            new com.mivetix.core.scheduler.TaskDispatcher(taskDependencies, taskMonitor, retries),
            new com.mivetix.core.scheduler.QueueManager(), taskMonitor, retries, new com.mivetix.core.scheduler.TaskDiagnostics(),
            new com.mivetix.core.scheduler.TaskMetrics()));
        onStop(tasks::shutdown);
        onStop(retries::shutdown);
        onStop(add(new com.mivetix.core.scheduler.task.TaskExecutor("core", 2))::shutdown);
        var logSinks = add(new com.mivetix.core.logging.SinkManager());
        var logBuffer = add(new com.mivetix.core.logging.LogBuffer(10_000, com.mivetix.core.logging.LogBuffer.OverflowPolicy.DROP_NEWEST));
        var logDiagnostics = add(new com.mivetix.core.logging.LogDiagnostics(logBuffer));
        var logs = add(new com.mivetix.core.logging.LogManager(logSinks, new com.mivetix.core.logging.LogDispatcher(logBuffer, logSinks,
            logDiagnostics), logDiagnostics));
        add(logs.dispatcher());
        add(new com.mivetix.core.logging.LoggerFactory(logs));
        add(new com.mivetix.core.logging.LogMetrics());
        add(new com.mivetix.core.logging.JsonFormatter());
        logs.initialize();
        logs.dispatcher().start();
        onStop(logs.dispatcher()::stop);
    }

    /** Entry classes of capability, cloud, hud, input, notification, overlay, performance, resource, widget and window. */
    private static void registerClientParts() {
        add(new com.mivetix.core.capability.CapabilityRegistry());
        var cloud = add(new com.mivetix.core.cloud.CloudManager());
        add(cloud.getCloudSync(), com.mivetix.api.cloud.CloudSync.class);
        for (var type : com.mivetix.api.cloud.CloudSync.CloudDataType.values()) cloud.setSyncPath(type,
            java.nio.file.Path.of(System.getProperty("user.home"), ".mivetix", type.name().toLowerCase() + ".dat"));
        cloud.start();
        onStop(cloud::stop);
        add(new com.mivetix.core.cloud.ConflictResolver());
        add(new com.mivetix.core.hud.HUDManager());
        add(new com.mivetix.core.input.ActionRegistry());
        onStop(add(new com.mivetix.core.notification.NotificationCenter())::shutdown);
        add(new com.mivetix.core.overlay.RenderSurface(add(new com.mivetix.core.overlay.OverlayManager()).getDiagnostics()));
        var hardware = add(com.mivetix.api.performance.hardware.HardwareInfo.detect());
        var profiles = add(new com.mivetix.core.performance.ProfileManagerImpl(), com.mivetix.api.performance.profile.ProfileManager.class);
        add(new com.mivetix.core.performance.OptimizationEngine(profiles));
        add(new com.mivetix.core.performance.PerformanceDiagnostic(hardware, profiles));
        add(new com.mivetix.core.performance.CpuGpuBalancer(hardware));
        add(new com.mivetix.core.performance.FrameTimeMonitor());
        add(new com.mivetix.core.performance.BenchmarkSuiteImpl(), com.mivetix.api.performance.benchmark.BenchmarkSuite.class);
        var mivetixHome = java.nio.file.Path.of(System.getProperty("user.home"), ".mivetix");
        add(new com.mivetix.core.resource.ResourceManagerImpl(mivetixHome.resolve("cache")),
            com.mivetix.api.resource.ResourceManager.class).addSource("assets", new com.mivetix.core.resource.FileResourceSource("assets",
            mivetixHome.resolve("assets")));
        add(new com.mivetix.core.resource.AssetManager(new com.mivetix.core.resource.AssetRegistry(),
            new com.mivetix.core.resource.AssetLoader(), new com.mivetix.core.resource.AssetValidator(),
            new com.mivetix.core.resource.ResourceCache(), new com.mivetix.core.resource.AssetDiagnostics(),
            new com.mivetix.core.resource.AssetMetrics()));
        add(new com.mivetix.core.resource.AssetIndexer());
        add(new com.mivetix.core.resource.AssetSerializer());
        onStop(add(new com.mivetix.core.resource.CacheManager())::shutdown);
        add(new com.mivetix.core.resource.DependencyResolver(add(new com.mivetix.core.resource.DependencyGraph())));
        add(new com.mivetix.core.widget.WidgetManager());
        add(new com.mivetix.core.widget.WidgetContainer());
        add(new com.mivetix.core.window.LayoutEngine(add(new com.mivetix.core.window.WindowManager()).getDiagnostics()));
    }

    /** Entry classes of accessibility … airedstone. */
    private static void registerAccessibilityToAiredstone() {
        add(new com.mivetix.core.accessibility.AccessibilityManager());
        add(new com.mivetix.core.accounts.AccountManager());
        add(new com.mivetix.core.admindashboard.AdminDashboardManager(add(new com.mivetix.core.admindashboard.UserManagementModule()),
            add(new com.mivetix.core.admindashboard.MarketplaceOversightModule()),
            add(new com.mivetix.core.admindashboard.BillingOverviewModule()),
                add(new com.mivetix.core.admindashboard.IncidentManagementModule()),
                add(new com.mivetix.core.admindashboard.AdminDashboardDiagnostics())));
        add(new com.mivetix.core.ads.AdsManager(add(new com.mivetix.core.ads.CampaignManager()),
            add(new com.mivetix.core.ads.SponsorManager()),
            add(new com.mivetix.core.ads.PlacementManager()), add(new com.mivetix.core.ads.TargetingManager()),
                add(new com.mivetix.core.ads.FrequencyManager()),
            add(new com.mivetix.core.ads.RewardManager()), add(new com.mivetix.core.ads.AnalyticsManager()),
                add(new com.mivetix.core.ads.ConsentBridge()),
            add(new com.mivetix.core.ads.AdsDiagnostics())));
        add(new com.mivetix.core.advertising.AdvertisingConsoleManager(new com.mivetix.core.advertising.CampaignService(),
            new com.mivetix.core.advertising.TargetingEngine(),
            new com.mivetix.core.advertising.SchedulingService(), new com.mivetix.core.advertising.AdvertisingDiagnostics()));
        add(new com.mivetix.core.affiliate.AffiliateManager(new com.mivetix.core.affiliate.ReferralService(),
            add(new com.mivetix.core.affiliate.CommissionEngine()),
            add(new com.mivetix.core.affiliate.ConversionTracker()), new com.mivetix.core.affiliate.FraudDetection(),
                add(new com.mivetix.core.affiliate.AffiliateDiagnostics())));
        add(new com.mivetix.core.aiperformance.PerformanceManager(new com.mivetix.core.aiperformance.OptimizationEngine(),
            new com.mivetix.core.aiperformance.BenchmarkManager(),
            new com.mivetix.core.aiperformance.RecommendationManager(), new com.mivetix.core.aiperformance.PerformanceDiagnostics(),
                new com.mivetix.core.aiperformance.ProfilerManager(),
            new com.mivetix.core.aiperformance.HardwareAnalyzer()));
        add(new com.mivetix.core.aiprogramming.AIProgrammingManager());
        add(new com.mivetix.core.airedstone.RedstoneEngineerManager(new com.mivetix.core.airedstone.CircuitManager(),
            new com.mivetix.core.airedstone.LogicAnalyzer(),
            new com.mivetix.core.airedstone.SimulationManager(), new com.mivetix.core.airedstone.Optimizer(),
                new com.mivetix.core.airedstone.KnowledgeManager(),
            new com.mivetix.core.airedstone.BlueprintExporter()));
        add(new com.mivetix.core.airedstone.CircuitValidator());
        add(new com.mivetix.core.airedstone.EngineerDiagnostics());
    }

    /** Entry classes of analyticsservice … assistant. */
    private static void registerAnalyticsServiceToAssistant() {
        var analytics = add(new com.mivetix.core.analyticsservice.AnalyticsServiceManager());
        analytics.schemaValidator().registerSchema("1.0", new com.mivetix.core.analyticsservice.EventSchema("1.0",
            java.util.List.of("eventId", "eventType"), null, "default"));
        onStop(analytics.dataExporter()::shutdown);
        add(new com.mivetix.core.android.AndroidPlatformService(new com.mivetix.core.android.LifecycleCoordinator(),
            new com.mivetix.core.android.KeystoreBridge(), new com.mivetix.core.android.PermissionManager(),
            new com.mivetix.core.android.StorageResolver(java.nio.file.Path.of(System.getProperty("user.home"), ".mivetix").toString()),
            new com.mivetix.core.android.ConnectivityMonitor(), new com.mivetix.core.android.NotificationBridge(),
            new com.mivetix.core.android.PowerManagerBridge(), new com.mivetix.core.android.AndroidDiagnostics()));
        add(new com.mivetix.core.androidlauncher.LauncherController(new com.mivetix.core.androidlauncher.AccountBootstrap(),
            new com.mivetix.core.androidlauncher.DownloadEngine(), new com.mivetix.core.androidlauncher.PackageVerifier(),
            new com.mivetix.core.androidlauncher.StorageManager(), new com.mivetix.core.androidlauncher.NotificationBridge(),
            new com.mivetix.core.androidlauncher.UpdateManager(), new com.mivetix.core.androidlauncher.SessionManager(),
            new com.mivetix.core.androidlauncher.TelemetryBridge(), new com.mivetix.core.androidlauncher.DiagnosticsManager()));
        add(new com.mivetix.core.animation.AnimationManager());
        add(new com.mivetix.core.animation.TimelineController());
        add(new com.mivetix.core.antitamper.AntiTamperManager(add(new com.mivetix.core.antitamper.IntegrityVerifier()),
            add(new com.mivetix.core.antitamper.ManifestValidator()), add(new com.mivetix.core.antitamper.RuntimeGuard()),
            add(new com.mivetix.core.antitamper.ResponseHandler()), add(new com.mivetix.core.antitamper.AntiTamperDiagnostics())));
        add(new com.mivetix.core.apigateway.GatewayManager());
        add(new com.mivetix.core.arm.RuntimeSelector());
        add(new com.mivetix.core.asset.AssetManager());
        add(new com.mivetix.core.asset.AssetLoader());
        add(new com.mivetix.core.assetpipeline.AssetCacheManager());
        add(new com.mivetix.core.assetpipeline.ChecksumGenerator());
        add(new com.mivetix.core.assetpipeline.CompatibilityAnalyzer());
        add(new com.mivetix.core.assetpipeline.CompilationPipeline());
        add(new com.mivetix.core.assetpipeline.DependencyDiscoverer());
        add(new com.mivetix.core.assetpipeline.FormatValidator());
        add(new com.mivetix.core.assetpipeline.HotReloadEngine());
        add(new com.mivetix.core.assistant.AssistantManager(new com.mivetix.core.assistant.AssistantEngine()));
        add(new com.mivetix.core.assistant.ContextManager());
        add(new com.mivetix.core.assistant.ConversationManager());
        add(new com.mivetix.core.assistant.SkillManager());
        add(new com.mivetix.core.assistant.ModelManager());
        onStop(add(new com.mivetix.core.assistant.ActionExecutor())::shutdown);
        add(new com.mivetix.core.assistant.ResponseValidator());
        add(new com.mivetix.core.assistant.AssistantMetrics());
        add(new com.mivetix.core.assistant.AssistantDiagnostics());
    }

    /** Entry classes of authentication … cdn. */
    private static void registerAuthenticationToCdn() {
        add(new com.mivetix.core.authentication.AuthenticationManager(new com.mivetix.core.authentication.CredentialManager(),
            new com.mivetix.core.authentication.SessionManager(), new com.mivetix.core.authentication.IdentityProviderManager(),
            new com.mivetix.core.authentication.SecurityPolicyManager(), new com.mivetix.core.authentication.AuthenticationDiagnostics(),
            new com.mivetix.core.authentication.AuthenticationMetrics()));
        add(new com.mivetix.core.authservice.PasswordResetHandler(add(new com.mivetix.core.authservice.LoginHandler())));
        add(new com.mivetix.core.authservice.LogoutHandler());
        add(new com.mivetix.core.authservice.SessionManager());
        add(new com.mivetix.core.authservice.TokenHandler());
        add(new com.mivetix.core.authservice.MfaManager());
        var releaseChannels = add(new com.mivetix.core.autoupdater.ReleaseChannelManager());
        var binaryDiffer = add(new com.mivetix.core.autoupdater.BinaryDiffer());
        var integrityValidator = add(new com.mivetix.core.autoupdater.IntegrityValidator());
        var updateScheduler = add(new com.mivetix.core.autoupdater.Scheduler());
        onStop(updateScheduler::shutdown);
        var rollbackController = add(new com.mivetix.core.autoupdater.RollbackController());
        var updateNotifications = add(new com.mivetix.core.autoupdater.NotificationService());
        var updateHistory = add(new com.mivetix.core.autoupdater.UpdateHistory());
        var updaterDiagnostics = add(new com.mivetix.core.autoupdater.UpdaterDiagnostics());
        add(new com.mivetix.core.autoupdater.UpdateCoordinator(releaseChannels, new com.mivetix.core.autoupdater.ManifestComparator(),
            new com.mivetix.core.autoupdater.PatchDownloader(), binaryDiffer, integrityValidator, updateScheduler, rollbackController,
            updateNotifications, updateHistory, updaterDiagnostics));
        add(new com.mivetix.core.backup.BackupManager(add(new com.mivetix.core.backup.BackupStore())));
        var backupSnapshots = add(new com.mivetix.core.backuprestore.SnapshotManager());
        add(new com.mivetix.core.backuprestore.BackupManager(new com.mivetix.core.backuprestore.RestoreManager(backupSnapshots),
            backupSnapshots, new com.mivetix.core.backuprestore.ScheduleManager(), new com.mivetix.core.serialization.CompressionManager(),
            new com.mivetix.core.cloudsync.EncryptionManager(), new com.mivetix.core.backuprestore.IntegrityVerifier(),
            new com.mivetix.core.backuprestore.RetentionManager(backupSnapshots),
            new com.mivetix.core.backuprestore.BackupBrowser(backupSnapshots), new com.mivetix.core.backuprestore.BackupDiagnostics()));
        add(new com.mivetix.core.benchmarking.BenchmarkingManager(add(new com.mivetix.core.benchmarking.BenchmarkExecutor()),
            new com.mivetix.core.benchmarking.ResultsAnalyzer(), add(new com.mivetix.core.benchmarking.BaselineComparer()),
            add(new com.mivetix.core.benchmarking.BenchmarkDiagnostics())));
        var billingSubscriptions = new com.mivetix.core.billing.SubscriptionManager();
        add(new com.mivetix.core.billing.BillingManager(billingSubscriptions, new com.mivetix.core.billing.PlanRegistry(),
            new com.mivetix.core.billing.InvoiceManager(), new com.mivetix.core.billing.EntitlementManager(),
            new com.mivetix.core.billing.RenewalManager(billingSubscriptions), new com.mivetix.core.billing.PromotionManager(),
            new com.mivetix.core.billing.ReceiptValidator(), new com.mivetix.core.billing.BillingCache(),
            new com.mivetix.core.billing.BillingDiagnostics()));
        var billingService = add(new com.mivetix.core.billingservice.BillingServiceManager());
        add(billingService.diagnostics());
        add(billingService.refundProcessor());
        add(new com.mivetix.core.billingservice.CouponStore());
        add(new com.mivetix.core.billingservice.RenewalScheduler());
        add(new com.mivetix.core.capes.CapeManager());
        add(new com.mivetix.core.cdn.CDNManager());
    }

    /** Entry classes of chat … creative. */
    private static void registerChatToCreative() {
        add(new com.mivetix.core.chat.ChatManager());
        var pipelineExecutor = add(new com.mivetix.core.cicd.PipelineExecutor());
        var buildRunner = add(new com.mivetix.core.cicd.BuildRunner());
        var artifactSigner = add(new com.mivetix.core.cicd.ArtifactSigner());
        var environmentPromoter = add(new com.mivetix.core.cicd.EnvironmentPromoter());
        var cicdDiagnostics = add(new com.mivetix.core.cicd.CICDDiagnostics());
        add(new com.mivetix.core.cicd.CICDManager(pipelineExecutor, buildRunner, artifactSigner, environmentPromoter, cicdDiagnostics));
        var workspaceSerializer = add(new com.mivetix.core.cloudcontinuity.WorkspaceSerializer());
        var resumeCoordinator = add(new com.mivetix.core.cloudcontinuity.ResumeCoordinator());
        var snapshotStore = add(new com.mivetix.core.cloudcontinuity.SnapshotStore());
        var continuityConflicts = add(new com.mivetix.core.cloudcontinuity.ConflictResolver());
        var continuityDiagnostics = add(new com.mivetix.core.cloudcontinuity.ContinuityDiagnostics());
        add(new com.mivetix.core.cloudcontinuity.ContinuityManager(workspaceSerializer, resumeCoordinator, snapshotStore,
            continuityConflicts, continuityDiagnostics));
        var syncSnapshots = add(new com.mivetix.core.cloudsync.SnapshotManager());
        var syncConflicts = add(new com.mivetix.core.cloudsync.ConflictResolver());
        var syncScheduler = add(new com.mivetix.core.cloudsync.SyncScheduler());
        var syncEncryption = add(new com.mivetix.core.cloudsync.EncryptionManager());
        var syncDevices = add(new com.mivetix.core.cloudsync.DeviceRegistry());
        var syncVersions = add(new com.mivetix.core.cloudsync.VersionManager());
        var offlineCache = add(new com.mivetix.core.cloudsync.OfflineCache());
        var syncDiagnostics = add(new com.mivetix.core.cloudsync.SyncDiagnostics());
        add(new com.mivetix.core.cloudsync.CloudSyncManager(syncSnapshots, syncConflicts, syncScheduler, syncEncryption,
            new com.mivetix.core.serialization.CompressionManager(), syncDevices, syncVersions, offlineCache, syncDiagnostics));
        var companionSync = add(new com.mivetix.core.companion.SyncService());
        var companionPush = add(new com.mivetix.core.companion.MobileNotificationService());
        var companionDiagnostics = add(new com.mivetix.core.companion.CompanionDiagnostics());
        add(new com.mivetix.core.companion.CompanionAppManager(companionSync, companionPush, companionDiagnostics));
        var compliance = add(new com.mivetix.core.compliance.ComplianceManager());
        add(compliance.getDiagnostics());
        add(new com.mivetix.core.compliance.EvidenceCollector());
        var copyright = add(new com.mivetix.core.copyright.CopyrightManager());
        add(copyright.getSbomGenerator());
        add(copyright.getDiagnostics());
        add(copyright.getClaimManager());
        add(new com.mivetix.core.cosmetics.CosmeticManager());
        add(new com.mivetix.core.crashanalytics.CrashAnalyticsManager());
        var creativeStore = add(new com.mivetix.core.creative.CreativeStore());
        add(new com.mivetix.core.creative.CreativeManager(creativeStore));
    }

    /** Entry classes of creator … disasterrecovery. */
    private static void registerCreatorToDisasterRecovery() {
        add(new com.mivetix.core.creator.CreatorEconomyManager());
        add(new com.mivetix.core.creatorportal.CreatorPortalManager(new com.mivetix.core.creatorportal.ProjectManager(),
            new com.mivetix.core.creatorportal.ReleaseManager(), new com.mivetix.core.creatorportal.AssetManager(),
            new com.mivetix.core.creatorportal.CreatorAnalytics(), new com.mivetix.core.creatorportal.CreatorDiagnostics()));
        var creatorToolkitStore = add(new com.mivetix.core.creatortoolkit.CreatorStore());
        add(new com.mivetix.core.creatortoolkit.CreatorManager(creatorToolkitStore));
        add(new com.mivetix.core.creatortoolkit.AutomationService());
        add(new com.mivetix.core.crossdevice.CrossDeviceSyncManager(new com.mivetix.core.crossdevice.DeviceRegistry(),
            new com.mivetix.core.crossdevice.ProfileResolver(), new com.mivetix.core.crossdevice.ConflictResolver(),
            new com.mivetix.core.crossdevice.SessionManager(), new com.mivetix.core.crossdevice.NotificationBridge(),
            new com.mivetix.core.crossdevice.VersionManager(), new com.mivetix.core.crossdevice.PlatformAdapter(),
            new com.mivetix.core.crossdevice.SyncQueue(), new com.mivetix.core.crossdevice.CrossDeviceDiagnostics()));
        add(new com.mivetix.core.crossplatformui.UIManager()).initialize();
        var uiDiagnostics = add(new com.mivetix.core.crossplatformui.UIDiagnostics());
        add(new com.mivetix.core.crossplatformui.CloudSyncStatusUI());
        add(new com.mivetix.core.crossplatformui.CommandPalette(uiDiagnostics));
        add(new com.mivetix.core.crossplatformui.DialogFramework());
        add(new com.mivetix.core.crossplatformui.ElevationSystem());
        add(new com.mivetix.core.crossplatformui.MarketplaceBrowserUI());
        add(new com.mivetix.core.crossplatformui.MotionPreset());
        add(new com.mivetix.core.crossplatformui.NavigationShell(uiDiagnostics));
        add(new com.mivetix.core.crossplatformui.NotificationCenterUI());
        add(new com.mivetix.core.crossplatformui.ProjectExplorerUI());
        add(new com.mivetix.core.crossplatformui.SearchComponents(uiDiagnostics));
        add(new com.mivetix.core.crossplatformui.SettingsPageRenderer());
        add(new com.mivetix.core.crossplatformui.SpacingScale());
        add(new com.mivetix.core.crossplatformui.ThemeEngine());
        add(new com.mivetix.core.crossplatformui.ThemeHierarchy());
        add(new com.mivetix.core.crossplatformui.TypographySystem());
        add(new com.mivetix.core.database.DatabaseManager()).initialize();
        add(new com.mivetix.core.dedicatedcloud.DedicatedCloudManager());
        add(new com.mivetix.core.developer.DevToolkit(new com.mivetix.core.developer.SdkManager(),
            new com.mivetix.core.developer.ValidationService(), new com.mivetix.core.developer.ProfilerService(),
            new com.mivetix.core.developer.DocGenerator())).initialize();
        add(new com.mivetix.core.developer.SandboxEnvironment());
        add(new com.mivetix.core.diagnostics.TelemetryManager());
        add(new com.mivetix.core.diagnostics.HealthMonitor());
        add(new com.mivetix.core.diagnostics.Tracer());
        add(new com.mivetix.core.diagnostics.DiagnosticsCollector());
        var disasterRecovery = add(new com.mivetix.core.disasterrecovery.DisasterRecoveryManager());
        services.resolve(com.mivetix.api.scheduler.Scheduler.class).schedule(disasterRecovery.getBackupScheduler()::processDueBackups, 1, 1,
            java.util.concurrent.TimeUnit.MINUTES);
    }

    /** Entry classes of documentation … extensionstore. */
    private static void registerDocumentationToExtensionStore() {
        var documentRepository = add(new com.mivetix.core.documentation.DocumentRepository());
        var reviewWorkflow = add(new com.mivetix.core.documentation.ReviewWorkflow());
        var publishingPipeline = add(new com.mivetix.core.documentation.PublishingPipeline(documentRepository));
        var documentationDiagnostics = add(new com.mivetix.core.documentation.DocumentationDiagnostics());
        add(new com.mivetix.core.documentation.DocumentationManager(documentRepository, reviewWorkflow, publishingPipeline,
            documentationDiagnostics));
        var donationService = add(new com.mivetix.core.donations.DonationService());
        var donationSubscriptions = add(new com.mivetix.core.donations.SubscriptionManager());
        var receiptService = add(new com.mivetix.core.donations.ReceiptService());
        var donationDiagnostics = add(new com.mivetix.core.donations.DonationDiagnostics());
        add(new com.mivetix.core.donations.DonationManager(donationService, donationSubscriptions, receiptService, donationDiagnostics));
        var classroomService = add(new com.mivetix.core.education.ClassroomService());
        var assignmentService = add(new com.mivetix.core.education.AssignmentService());
        var progressTracker = add(new com.mivetix.core.education.ProgressTracker());
        var educationDiagnostics = add(new com.mivetix.core.education.EducationDiagnostics());
        add(new com.mivetix.core.education.EducationManager(classroomService, assignmentService, progressTracker, educationDiagnostics));
        var emailService = add(new com.mivetix.core.email.EmailService());
        var templateEngine = add(new com.mivetix.core.email.TemplateEngine());
        var queueProcessor = add(new com.mivetix.core.email.QueueProcessor(emailService));
        var emailDiagnostics = add(new com.mivetix.core.email.EmailDiagnostics());
        var bounceHandler = add(new com.mivetix.core.email.BounceHandler(emailDiagnostics));
        var emailPreferences = add(new com.mivetix.core.email.PreferenceService());
        add(new com.mivetix.core.email.EmailPlatformManager(emailService, templateEngine, queueProcessor, bounceHandler, emailPreferences,
            emailDiagnostics));
        add(new com.mivetix.core.emotes.EmoteManager());
        add(new com.mivetix.core.enterprise.EnterpriseManager(add(new com.mivetix.core.enterprise.EnterpriseStore())));
        var organizationService = add(new com.mivetix.core.enterpriseedition.OrganizationService());
        var policyEngine = add(new com.mivetix.core.enterpriseedition.PolicyEngine());
        var deviceManagement = add(new com.mivetix.core.enterpriseedition.DeviceManagementService());
        var deploymentService = add(new com.mivetix.core.enterpriseedition.DeploymentService());
        var enterpriseDiagnostics = add(new com.mivetix.core.enterpriseedition.EnterpriseDiagnostics());
        add(new com.mivetix.core.enterpriseedition.EnterpriseManager(organizationService, policyEngine, deviceManagement, deploymentService,
            enterpriseDiagnostics));
        add(new com.mivetix.core.expansion.ExpansionManager());
        add(new com.mivetix.core.experimentallab.ExperimentalLabManager());
        var extensionRegistry = add(new com.mivetix.core.extensionstore.ExtensionRegistry());
        var extensionInstalls = new com.mivetix.core.extensionstore.InstallationManager(extensionRegistry);
        var extensionDiagnostics = add(new com.mivetix.core.extensionstore.ExtensionStoreDiagnostics());
        add(new com.mivetix.core.extensionstore.ExtensionStoreManager(extensionRegistry, extensionInstalls,
            new com.mivetix.core.extensionstore.UpdateChecker(extensionRegistry, extensionInstalls), extensionDiagnostics));
    }

    /** Entry classes of featureregistry … launcher. */
    private static void registerFeatureRegistryToLauncher() {
        add(new com.mivetix.core.featureregistry.FeatureRegistryManager());
        var friendRequests = add(new com.mivetix.core.friendsservice.RequestManager());
        var friendPrivacy = add(new com.mivetix.core.friendsservice.PrivacyManager());
        var friendDiagnostics = add(new com.mivetix.core.friendsservice.FriendDiagnostics());
        add(new com.mivetix.core.friendsservice.FriendsServiceManager(new com.mivetix.core.friendsservice.FriendGraph(), friendRequests,
            new com.mivetix.core.friendsservice.BlockManager(), new com.mivetix.core.friendsservice.FavoriteManager(), friendPrivacy,
            friendDiagnostics));
        add(new com.mivetix.core.governance.GovernanceManager());
        var installationRegistry = add(new com.mivetix.core.installationmanager.InstallationRegistry());
        var packageInstaller = add(new com.mivetix.core.installationmanager.PackageInstaller());
        var installationRollback = add(new com.mivetix.core.installationmanager.RollbackManager());
        var installationVerifier = add(new com.mivetix.core.installationmanager.IntegrityVerifier());
        var installationDiagnostics = add(new com.mivetix.core.installationmanager.InstallationDiagnostics());
        add(new com.mivetix.core.installationmanager.InstallationController(new com.mivetix.core.installationmanager.ManifestResolver(),
            new com.mivetix.core.installationmanager.DependencyPlanner(), new com.mivetix.core.installationmanager.DownloadCoordinator(),
            installationVerifier, packageInstaller, new com.mivetix.core.installationmanager.AssetInstaller(), installationRollback,
            installationRegistry, installationDiagnostics));
        var instanceProfiles = add(new com.mivetix.core.instancemanager.ProfileResolver());
        var storageAllocator = add(new com.mivetix.core.instancemanager.StorageAllocator());
        var importExport = add(new com.mivetix.core.instancemanager.ImportExportService());
        var instanceMigration = add(new com.mivetix.core.instancemanager.MigrationManager());
        var instanceRepair = add(new com.mivetix.core.instancemanager.RepairService());
        var launchPreparation = add(new com.mivetix.core.instancemanager.LaunchPreparationService());
        var conflictDetector = add(new com.mivetix.core.instancemanager.ConflictDetector());
        var instanceDiagnostics = add(new com.mivetix.core.instancemanager.InstanceDiagnostics());
        add(new com.mivetix.core.instancemanager.InstanceRegistry(instanceProfiles, storageAllocator, importExport, instanceMigration,
            instanceRepair, launchPreparation, conflictDetector, instanceDiagnostics));
        var iosDiagnostics = new com.mivetix.core.ios.iOSDiagnostics();
        add(new com.mivetix.core.ios.PlatformBootstrap(new com.mivetix.core.ios.LifecycleManager(),
            new com.mivetix.core.ios.SecurityBridge(), new com.mivetix.core.ios.StorageManager("/var/mobile/app"),
            new com.mivetix.core.ios.ConnectivityManager(), new com.mivetix.core.ios.NotificationRouter(),
            new com.mivetix.core.ios.DeviceCapabilityService(), new com.mivetix.core.ios.BackgroundTaskScheduler(),
            new com.mivetix.core.ios.DiagnosticsCollector(iosDiagnostics), new com.mivetix.core.ios.PerformanceProfiler(),
            new com.mivetix.core.ios.UpdateBridge(), new com.mivetix.core.ios.CloudSyncAdapter(), iosDiagnostics));
        var companionDiagnostics = new com.mivetix.core.ioscompanion.iOSDiagnostics();
        add(new com.mivetix.core.ioscompanion.CompanionManager(new com.mivetix.core.ioscompanion.AccountController(),
            new com.mivetix.core.ioscompanion.ProjectSyncManager(), new com.mivetix.core.ioscompanion.NotificationManager(companionDiagnostics),
            new com.mivetix.core.ioscompanion.RemoteActionManager(), new com.mivetix.core.ioscompanion.MarketplaceClient(),
            new com.mivetix.core.ioscompanion.OfflineCache(), new com.mivetix.core.ioscompanion.AnalyticsBridge(),
            companionDiagnostics));
        var runtimeRegistry = add(new com.mivetix.core.javamanager.RuntimeRegistry());
        var versionResolver = add(new com.mivetix.core.javamanager.VersionResolver());
        var javaDownloads = add(new com.mivetix.core.javamanager.DownloadEngine());
        var checksumVerifier = add(new com.mivetix.core.javamanager.ChecksumVerifier());
        var launchConfigurations = add(new com.mivetix.core.javamanager.LaunchConfigurationManager());
        var jvmArguments = add(new com.mivetix.core.javamanager.JvmArgumentGenerator());
        add(new com.mivetix.core.javamanager.JavaDiscoveryService(runtimeRegistry, versionResolver, javaDownloads, checksumVerifier,
            launchConfigurations, jvmArguments, new com.mivetix.core.javamanager.RuntimeRepairService(),
            new com.mivetix.core.javamanager.DiagnosticsCollector()));
        var deviceDiscovery = add(new com.mivetix.core.lan.DeviceDiscoveryService());
        var lanSessions = add(new com.mivetix.core.lan.SessionManager());
        var fileSync = add(new com.mivetix.core.lan.FileSyncService());
        var lanSecurity = add(new com.mivetix.core.lan.LANSecurityService());
        var lanDiagnostics = add(new com.mivetix.core.lan.LANDiagnostics());
        add(new com.mivetix.core.lan.LANManager(deviceDiscovery, lanSessions, fileSync, lanSecurity, lanDiagnostics));
        var launcherRegistry = new com.mivetix.core.launcher.RegistryManager();
        add(new com.mivetix.core.launcher.PrimaryManager(launcherRegistry, new com.mivetix.core.launcher.ConfigurationManager(),
            new com.mivetix.core.launcher.CacheManager(), new com.mivetix.core.launcher.ValidationManager(launcherRegistry),
            new com.mivetix.core.launcher.EventManager(), new com.mivetix.core.launcher.DiagnosticsManager(),
            new com.mivetix.core.launcher.MetricsManager(), new com.mivetix.core.launcher.MigrationManager(),
            new com.mivetix.core.launcher.CompatibilityManager()));
    }

    /** Entry classes of licensing … moderation. */
    private static void registerLicensingToModeration() {
        var licenseRegistry = new com.mivetix.core.licensing.RegistryManager();
        add(new com.mivetix.core.licensing.PrimaryManager(licenseRegistry, new com.mivetix.core.licensing.ConfigurationManager(),
            new com.mivetix.core.licensing.CacheManager(), new com.mivetix.core.licensing.ValidationManager(licenseRegistry),
            new com.mivetix.core.licensing.EventManager(), new com.mivetix.core.licensing.DiagnosticsManager(),
            new com.mivetix.core.licensing.MetricsManager(), new com.mivetix.core.licensing.MigrationManager(),
            new com.mivetix.core.licensing.CompatibilityManager()));
        add(new com.mivetix.core.linux.LinuxPlatformService());
        add(new com.mivetix.core.marketplace.MarketplaceManager());
        add(new com.mivetix.core.marketplaceservice.MarketplaceServiceManager(new com.mivetix.core.marketplaceservice.AssetCatalog(),
            add(new com.mivetix.core.marketplaceservice.CreatorRegistry()), add(new com.mivetix.core.marketplaceservice.OwnershipStore()),
            add(new com.mivetix.core.marketplaceservice.ReviewModerator()),
            add(new com.mivetix.core.marketplaceservice.MarketplaceServiceDiagnostics())));
        var stock = add(new com.mivetix.core.merchstore.InventoryService());
        add(new com.mivetix.core.merchstore.MerchStoreManager(add(new com.mivetix.core.merchstore.ProductCatalogService(stock)), stock,
            add(new com.mivetix.core.merchstore.OrderService()), add(new com.mivetix.core.merchstore.DiscountEngine()),
            add(new com.mivetix.core.merchstore.MerchStoreDiagnostics())));
        add(new com.mivetix.core.migrationtools.MigrationManager());
        add(new com.mivetix.core.mod.ModManager());
        add(new com.mivetix.core.modcompat.CompatManager(add(new com.mivetix.core.modcompat.CompatStore())));
        add(new com.mivetix.core.moderation.ModerationManager(add(new com.mivetix.core.moderation.CaseManager()),
            add(new com.mivetix.core.moderation.ReportManager()), add(new com.mivetix.core.moderation.EnforcementManager()),
            add(new com.mivetix.core.moderation.AppealManager()), add(new com.mivetix.core.moderation.ModerationDiagnostics())));
    }

    /** Entry classes of monitoring … rendering. */
    private static void registerMonitoringToRendering() {
        var metricCollector = add(new com.mivetix.core.monitoring.MetricCollector());
        add(new com.mivetix.core.monitoring.MetricsManager(new com.mivetix.core.monitoring.MetricRegistry(), metricCollector,
            new com.mivetix.core.monitoring.AggregationEngine(), new com.mivetix.core.monitoring.AlertManager(),
            new com.mivetix.core.monitoring.ExportManager()));
        add(new com.mivetix.core.monitoring.DashboardService());
        add(new com.mivetix.core.monitoring.MetricsProfiler());
        add(new com.mivetix.core.monitoringservice.MonitoringServiceManager());
        add(new com.mivetix.core.network.NetworkManager());
        add(new com.mivetix.core.news.NewsManager());
        add(new com.mivetix.core.notificationservice.NotificationServiceManager());
        add(new com.mivetix.core.partner.PartnerProgramManager(new com.mivetix.core.partner.PartnerRegistry(),
            new com.mivetix.core.partner.ContractManager(), new com.mivetix.core.partner.CampaignManager(),
            new com.mivetix.core.partner.PartnerDiagnostics()));
        add(new com.mivetix.core.payment.PaymentManager(add(new com.mivetix.core.payment.ProviderRegistry()),
            add(new com.mivetix.core.payment.TransactionManager()), add(new com.mivetix.core.payment.RefundManager()),
            add(new com.mivetix.core.payment.ReceiptValidator()), add(new com.mivetix.core.payment.CurrencyManager()),
            add(new com.mivetix.core.payment.FraudDetectionManager()), add(new com.mivetix.core.payment.WebhookProcessor()),
            add(new com.mivetix.core.payment.PaymentDiagnostics())));
        add(new com.mivetix.core.privacy.PrivacyManager());
        add(new com.mivetix.core.publicapi.PublicAPIManager());
        add(new com.mivetix.core.pvp.PvpManager(add(new com.mivetix.core.pvp.PvpStore())));
        var releaseStore = add(new com.mivetix.core.release.ReleaseStore());
        add(new com.mivetix.core.release.DeploymentManager(releaseStore));
        add(new com.mivetix.core.release.ReleaseValidator());
        add(new com.mivetix.core.release.BuildPipeline());
        add(new com.mivetix.core.rendering.RenderManager());
    }

    /** Entry classes of repair … serialization. */
    private static void registerRepairToSerialization() {
        var repairDiagnostics = add(new com.mivetix.core.repair.RepairDiagnostics());
        var repairHealth = add(new com.mivetix.core.repair.HealthMonitor(add(new com.mivetix.core.repair.DiagnosticEngine()),
            add(new com.mivetix.core.repair.IntegrityScanner()), add(new com.mivetix.core.repair.RepairPlanner()),
            add(new com.mivetix.core.repair.SnapshotManager()), add(new com.mivetix.core.repair.RollbackCoordinator(repairDiagnostics)),
            add(new com.mivetix.core.repair.RecoveryWizard()), add(new com.mivetix.core.repair.LogCollector()),
            add(new com.mivetix.core.repair.SafeModeLauncher()), repairDiagnostics));
        onStop(repairHealth::shutdown);
        add(new com.mivetix.core.replaystudio.ReplayStudioManager());
        add(new com.mivetix.core.research.ResearchManager());
        add(new com.mivetix.core.resourcepackstudio.ResourcePackStudioManager());
        add(new com.mivetix.core.roadmap.RoadmapManager());
        var sampleRepository = add(new com.mivetix.core.sampleprojects.ProjectRepository());
        add(new com.mivetix.core.sampleprojects.SampleProjectsManager(sampleRepository,
            add(new com.mivetix.core.sampleprojects.BuildValidator(sampleRepository)),
            add(new com.mivetix.core.sampleprojects.SampleProjectsDiagnostics())));
        add(new com.mivetix.core.screenshotstudio.ScreenshotStudioManager());
        add(new com.mivetix.core.scripting.ScriptingManager());
        var searchIndex = add(new com.mivetix.core.search.IndexManager());
        add(new com.mivetix.core.search.SearchServiceManager(searchIndex,
            add(new com.mivetix.core.search.QueryProcessor()), add(new com.mivetix.core.search.SpellingCorrector(searchIndex)),
            add(new com.mivetix.core.search.RankingEngine()), add(new com.mivetix.core.search.SearchDiagnostics())));
        add(new com.mivetix.core.securityservice.SecurityServiceManager(add(new com.mivetix.core.securityservice.IdentityManager()),
            add(new com.mivetix.core.securityservice.AccessController()), add(new com.mivetix.core.securityservice.CryptoEngine()),
            add(new com.mivetix.core.securityservice.SecretStore()), add(new com.mivetix.core.securityservice.ThreatDetector()),
            add(new com.mivetix.core.securityservice.SecurityDiagnostics())));
        var serializerRegistry = add(new com.mivetix.core.serialization.SerializerRegistry());
        add(new com.mivetix.core.serialization.SerializationManager(serializerRegistry,
            add(new com.mivetix.core.serialization.SerializerResolver(serializerRegistry)),
            add(new com.mivetix.core.serialization.SchemaManager()), add(new com.mivetix.core.serialization.ValidationEngine()),
            add(new com.mivetix.core.serialization.MigrationCoordinator()), add(new com.mivetix.core.serialization.CompressionManager()),
            add(new com.mivetix.core.serialization.EncryptionAdapter())));
    }

    /** Entry classes of sharedcore, social/* … telemetryservice. */
    private static void registerSharedCoreToTelemetryService() {
        add(new com.mivetix.core.sharedcore.AuthenticationClient());
        add(new com.mivetix.core.sharedcore.CloudSyncClient());
        add(new com.mivetix.core.sharedcore.ConfigurationFramework());
        add(new com.mivetix.core.sharedcore.FeatureFlagSystem());
        add(new com.mivetix.core.sharedcore.LocalizationEngine());
        add(new com.mivetix.core.sharedcore.LoggingFramework());
        add(new com.mivetix.core.sharedcore.MarketplaceClient());
        add(new com.mivetix.core.sharedcore.NetworkingLayer());
        add(new com.mivetix.core.sharedcore.SerializationLibrary());
        add(new com.mivetix.core.sharedcore.Telemetry());
        var communityStore = add(new com.mivetix.core.social.communities.CommunityStore());
        add(new com.mivetix.core.social.communities.CommunityManager(communityStore));
        var socialEventStore = add(new com.mivetix.core.social.events.EventStore());
        add(new com.mivetix.core.social.events.EventManager(socialEventStore));
        var friendStore = add(new com.mivetix.core.social.friends.FriendStore());
        add(new com.mivetix.core.social.friends.FriendRequestManager(friendStore));
        var guildStore = add(new com.mivetix.core.social.guilds.GuildStore());
        add(new com.mivetix.core.social.guilds.GuildManager(guildStore));
        add(new com.mivetix.core.social.parties.PartyManager());
        var presenceStore = add(new com.mivetix.core.social.presence.PresenceStore());
        add(new com.mivetix.core.social.presence.PresenceManager(presenceStore));
        add(new com.mivetix.core.social.voice.VoiceSessionManager());
        add(new com.mivetix.core.steamdeck.PlatformBootstrap(new com.mivetix.core.steamdeck.LifecycleManager(),
            new com.mivetix.core.steamdeck.SecurityBridge(), new com.mivetix.core.steamdeck.StorageManager("/home/deck"),
            new com.mivetix.core.steamdeck.ConnectivityManager(), new com.mivetix.core.steamdeck.NotificationRouter(),
            new com.mivetix.core.steamdeck.DeviceCapabilityService(), new com.mivetix.core.steamdeck.BackgroundTaskScheduler(),
            new com.mivetix.core.steamdeck.DiagnosticsCollector(), new com.mivetix.core.steamdeck.PerformanceProfiler(),
            new com.mivetix.core.steamdeck.UpdateBridge(), new com.mivetix.core.steamdeck.CloudSyncAdapter(),
            new com.mivetix.core.steamdeck.SteamDeckDiagnostics()));
        var supportTickets = add(new com.mivetix.core.supportcenter.TicketManager());
        var supportKnowledge = add(new com.mivetix.core.supportcenter.KnowledgeBase());
        var supportCollector = add(new com.mivetix.core.supportcenter.DiagnosticsCollector());
        var supportDiagnostics = add(new com.mivetix.core.supportcenter.SupportDiagnostics());
        add(new com.mivetix.core.supportcenter.SupportCenterManager(supportTickets, supportKnowledge, supportCollector,
            supportDiagnostics));
        var survivalStore = add(new com.mivetix.core.survival.SurvivalStore());
        add(new com.mivetix.core.survival.SurvivalManager(survivalStore));
        add(new com.mivetix.core.telemetry.TelemetryManager(new com.mivetix.core.telemetry.TelemetryStore(),
            new com.mivetix.core.telemetry.TelemetryConfig(), new com.mivetix.core.telemetry.PrivacyFilter(),
            new com.mivetix.core.telemetry.MetricAggregator()));
        add(new com.mivetix.core.telemetryservice.EventCollector());
        add(new com.mivetix.core.telemetryservice.ConsentFilter());
        add(new com.mivetix.core.telemetryservice.BatchProcessor());
        add(new com.mivetix.core.telemetryservice.AggregationEngine());
        add(new com.mivetix.core.telemetryservice.TelemetryDiagnostics());
    }

    /** Entry classes of testingservice … worldintelligence. */
    private static void registerTestingServiceToWorldIntelligence() {
        add(new com.mivetix.core.testingservice.TestingServiceManager(new com.mivetix.core.testingservice.TestExecutor(),
            new com.mivetix.core.testingservice.TestDataManager(), new com.mivetix.core.testingservice.CoverageReporter(),
            add(new com.mivetix.core.testingservice.FlakyDetector()), new com.mivetix.core.testingservice.TestingDiagnostics()));
        var updateStore = add(new com.mivetix.core.update.UpdateStore());
        add(new com.mivetix.core.update.ComponentRegistry());
        add(new com.mivetix.core.update.DownloadPipeline(updateStore));
        add(new com.mivetix.core.update.InstallationEngine());
        add(new com.mivetix.core.update.UpdateValidator());
        add(new com.mivetix.core.translation.TranslationPlatformManager());
        add(new com.mivetix.core.translation.QAValidationEngine());
        add(new com.mivetix.core.trust.TrustManager(new com.mivetix.core.trust.VerificationManager(),
            new com.mivetix.core.trust.ReputationManager(), new com.mivetix.core.trust.RiskAnalysisManager(),
            new com.mivetix.core.trust.AppealManager()));
        var userProfiles = add(new com.mivetix.core.userservice.ProfileStore());
        add(new com.mivetix.core.userservice.UserServiceManager(userProfiles, new com.mivetix.core.userservice.PreferenceStore(),
            new com.mivetix.core.userservice.DeviceRegistry()));
        var wearableRouter = add(new com.mivetix.core.wearables.NotificationRouter());
        var wearableQueue = add(new com.mivetix.core.wearables.DeliveryQueue());
        var wearableDiagnostics = add(new com.mivetix.core.wearables.WearableDiagnostics());
        add(new com.mivetix.core.wearables.WearableManager(new com.mivetix.core.wearables.DeviceRegistry(), wearableRouter, wearableQueue,
            wearableDiagnostics));
        add(new com.mivetix.core.webdashboard.DashboardManager(new com.mivetix.core.webdashboard.AccountManager(),
            new com.mivetix.core.webdashboard.DeviceManager(), new com.mivetix.core.webdashboard.SyncManager(),
            new com.mivetix.core.webdashboard.MarketplaceLibrary(), new com.mivetix.core.webdashboard.ProjectHub(),
            new com.mivetix.core.webdashboard.NotificationCenter(), new com.mivetix.core.webdashboard.SecurityManager(),
            new com.mivetix.core.webdashboard.DiagnosticsViewer(), new com.mivetix.core.webdashboard.WebDiagnostics()));
        var websiteDownloads = add(new com.mivetix.core.website.DownloadCenter());
        var websiteStatus = add(new com.mivetix.core.website.StatusPage());
        var websiteDiagnostics = add(new com.mivetix.core.website.WebsiteDiagnostics());
        add(new com.mivetix.core.website.WebsiteManager(add(new com.mivetix.core.website.PageManager()), websiteDownloads, websiteStatus,
            websiteDiagnostics));
        var windows = add(new com.mivetix.core.windows.WindowsPlatformService());
        add(windows.getRegistryReader());
        add(windows.getCredentialVault());
        add(windows.getProcessLauncher());
        add(windows.getHardwareProbe());
        add(windows.getCrashDumpCollector());
        add(windows.getNotificationBridge());
        var workflowStore = add(new com.mivetix.core.workflow.WorkflowStore());
        add(new com.mivetix.core.workflow.WorkflowEngine(workflowStore));
        add(new com.mivetix.core.workspace.WorkspaceManager(java.nio.file.Path.of(System.getProperty("user.home"), ".mivetix",
            "workspace")));
        add(new com.mivetix.core.worldintelligence.WorldIntelligenceManager());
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
