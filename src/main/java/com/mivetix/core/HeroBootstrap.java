/*
 * Boots the whole client in one static step and takes it down in another. start builds the core
 * services, registers them in a ServiceProvider under their own classes and chosen api types
 * through add, hands the key ones to Hero, then runs registerPackages, which constructs each
 * package's objects, wires shared parts by passing one instance to several constructors, and
 * queues shutdown work with onStop. Only then do the lifecycle phases and module loading run, in a
 * fixed order. stop replays the queued steps in the order they were added and clears the state so
 * start can run again. main wraps both around a loop that feeds standard input lines to the CLI.
 */
package com.mivetix.core;

import com.mivetix.api.cloud.CloudSync;
import com.mivetix.api.command.ICommandRegistry;
import com.mivetix.api.config.ConfigManager;
import com.mivetix.api.crash.CrashReport;
import com.mivetix.api.crash.CrashReporter;
import com.mivetix.api.event.EventBus;
import com.mivetix.api.lifecycle.LifecycleManager;
import com.mivetix.api.module.ModuleManager;
import com.mivetix.api.performance.benchmark.BenchmarkSuite;
import com.mivetix.api.performance.hardware.HardwareInfo;
import com.mivetix.api.performance.profile.ProfileManager;
import com.mivetix.api.permission.Permission;
import com.mivetix.api.permission.PermissionSystem;
import com.mivetix.api.plugin.PluginManager;
import com.mivetix.api.resource.ResourceManager;
import com.mivetix.api.scheduler.Scheduler;
import com.mivetix.api.service.ServiceContainer;
import com.mivetix.api.version.VersionContainer;
import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;
import com.mivetix.core.accessibility.AccessibilityManager;
import com.mivetix.core.admindashboard.AdminDashboardDiagnostics;
import com.mivetix.core.admindashboard.AdminDashboardManager;
import com.mivetix.core.admindashboard.BillingOverviewModule;
import com.mivetix.core.admindashboard.IncidentManagementModule;
import com.mivetix.core.admindashboard.MarketplaceOversightModule;
import com.mivetix.core.admindashboard.UserManagementModule;
import com.mivetix.core.ads.AdsDiagnostics;
import com.mivetix.core.ads.AdsManager;
import com.mivetix.core.ads.AnalyticsManager;
import com.mivetix.core.ads.ConsentBridge;
import com.mivetix.core.ads.FrequencyManager;
import com.mivetix.core.ads.PlacementManager;
import com.mivetix.core.ads.RewardManager;
import com.mivetix.core.ads.SponsorManager;
import com.mivetix.core.ads.TargetingManager;
import com.mivetix.core.advertising.AdvertisingConsoleManager;
import com.mivetix.core.advertising.AdvertisingDiagnostics;
import com.mivetix.core.advertising.CampaignService;
import com.mivetix.core.advertising.SchedulingService;
import com.mivetix.core.advertising.TargetingEngine;
import com.mivetix.core.affiliate.AffiliateDiagnostics;
import com.mivetix.core.affiliate.AffiliateManager;
import com.mivetix.core.affiliate.CommissionEngine;
import com.mivetix.core.affiliate.ConversionTracker;
import com.mivetix.core.affiliate.FraudDetection;
import com.mivetix.core.affiliate.ReferralService;
import com.mivetix.core.aiperformance.BenchmarkManager;
import com.mivetix.core.aiperformance.HardwareAnalyzer;
import com.mivetix.core.aiperformance.PerformanceDiagnostics;
import com.mivetix.core.aiperformance.PerformanceManager;
import com.mivetix.core.aiperformance.ProfilerManager;
import com.mivetix.core.aiperformance.RecommendationManager;
import com.mivetix.core.aiprogramming.AIProgrammingManager;
import com.mivetix.core.airedstone.BlueprintExporter;
import com.mivetix.core.airedstone.CircuitManager;
import com.mivetix.core.airedstone.CircuitValidator;
import com.mivetix.core.airedstone.EngineerDiagnostics;
import com.mivetix.core.airedstone.KnowledgeManager;
import com.mivetix.core.airedstone.LogicAnalyzer;
import com.mivetix.core.airedstone.Optimizer;
import com.mivetix.core.airedstone.RedstoneEngineerManager;
import com.mivetix.core.airedstone.SimulationManager;
import com.mivetix.core.analyticsservice.AnalyticsServiceManager;
import com.mivetix.core.analyticsservice.EventSchema;
import com.mivetix.core.android.AndroidDiagnostics;
import com.mivetix.core.android.AndroidPlatformService;
import com.mivetix.core.android.ConnectivityMonitor;
import com.mivetix.core.android.KeystoreBridge;
import com.mivetix.core.android.LifecycleCoordinator;
import com.mivetix.core.android.PermissionManager;
import com.mivetix.core.android.PowerManagerBridge;
import com.mivetix.core.android.StorageResolver;
import com.mivetix.core.androidlauncher.AccountBootstrap;
import com.mivetix.core.androidlauncher.LauncherController;
import com.mivetix.core.androidlauncher.PackageVerifier;
import com.mivetix.core.androidlauncher.TelemetryBridge;
import com.mivetix.core.androidlauncher.UpdateManager;
import com.mivetix.core.animation.AnimationManager;
import com.mivetix.core.animation.TimelineController;
import com.mivetix.core.antitamper.AntiTamperDiagnostics;
import com.mivetix.core.antitamper.AntiTamperManager;
import com.mivetix.core.antitamper.ManifestValidator;
import com.mivetix.core.antitamper.ResponseHandler;
import com.mivetix.core.antitamper.RuntimeGuard;
import com.mivetix.core.apigateway.GatewayManager;
import com.mivetix.core.arm.RuntimeSelector;
import com.mivetix.core.assetpipeline.AssetCacheManager;
import com.mivetix.core.assetpipeline.ChecksumGenerator;
import com.mivetix.core.assetpipeline.CompatibilityAnalyzer;
import com.mivetix.core.assetpipeline.CompilationPipeline;
import com.mivetix.core.assetpipeline.DependencyDiscoverer;
import com.mivetix.core.assetpipeline.FormatValidator;
import com.mivetix.core.assetpipeline.HotReloadEngine;
import com.mivetix.core.assistant.ActionExecutor;
import com.mivetix.core.assistant.AssistantDiagnostics;
import com.mivetix.core.assistant.AssistantEngine;
import com.mivetix.core.assistant.AssistantManager;
import com.mivetix.core.assistant.AssistantMetrics;
import com.mivetix.core.assistant.ContextManager;
import com.mivetix.core.assistant.ConversationManager;
import com.mivetix.core.assistant.ModelManager;
import com.mivetix.core.assistant.ResponseValidator;
import com.mivetix.core.assistant.SkillManager;
import com.mivetix.core.authentication.AuthenticationDiagnostics;
import com.mivetix.core.authentication.AuthenticationManager;
import com.mivetix.core.authentication.AuthenticationMetrics;
import com.mivetix.core.authentication.CredentialManager;
import com.mivetix.core.authentication.IdentityProviderManager;
import com.mivetix.core.authentication.SecurityPolicyManager;
import com.mivetix.core.authservice.LoginHandler;
import com.mivetix.core.authservice.LogoutHandler;
import com.mivetix.core.authservice.MfaManager;
import com.mivetix.core.authservice.PasswordResetHandler;
import com.mivetix.core.authservice.TokenHandler;
import com.mivetix.core.autoupdater.BinaryDiffer;
import com.mivetix.core.autoupdater.IntegrityValidator;
import com.mivetix.core.autoupdater.ManifestComparator;
import com.mivetix.core.autoupdater.NotificationService;
import com.mivetix.core.autoupdater.PatchDownloader;
import com.mivetix.core.autoupdater.ReleaseChannelManager;
import com.mivetix.core.autoupdater.RollbackController;
import com.mivetix.core.autoupdater.UpdateCoordinator;
import com.mivetix.core.autoupdater.UpdateHistory;
import com.mivetix.core.autoupdater.UpdaterDiagnostics;
import com.mivetix.core.backup.BackupStore;
import com.mivetix.core.backuprestore.BackupBrowser;
import com.mivetix.core.backuprestore.BackupDiagnostics;
import com.mivetix.core.backuprestore.RestoreManager;
import com.mivetix.core.backuprestore.RetentionManager;
import com.mivetix.core.backuprestore.ScheduleManager;
import com.mivetix.core.benchmarking.BaselineComparer;
import com.mivetix.core.benchmarking.BenchmarkDiagnostics;
import com.mivetix.core.benchmarking.BenchmarkExecutor;
import com.mivetix.core.benchmarking.BenchmarkingManager;
import com.mivetix.core.benchmarking.ResultsAnalyzer;
import com.mivetix.core.billing.BillingCache;
import com.mivetix.core.billing.BillingDiagnostics;
import com.mivetix.core.billing.BillingManager;
import com.mivetix.core.billing.EntitlementManager;
import com.mivetix.core.billing.InvoiceManager;
import com.mivetix.core.billing.PlanRegistry;
import com.mivetix.core.billing.PromotionManager;
import com.mivetix.core.billing.RenewalManager;
import com.mivetix.core.billingservice.BillingServiceManager;
import com.mivetix.core.billingservice.CouponStore;
import com.mivetix.core.billingservice.RenewalScheduler;
import com.mivetix.core.capability.CapabilityRegistry;
import com.mivetix.core.capes.CapeManager;
import com.mivetix.core.cdn.CDNManager;
import com.mivetix.core.chat.ChatManager;
import com.mivetix.core.cicd.ArtifactSigner;
import com.mivetix.core.cicd.BuildRunner;
import com.mivetix.core.cicd.CICDDiagnostics;
import com.mivetix.core.cicd.CICDManager;
import com.mivetix.core.cicd.EnvironmentPromoter;
import com.mivetix.core.cicd.PipelineExecutor;
import com.mivetix.core.clitools.CLIManager;
import com.mivetix.core.clitools.CommandResult;
import com.mivetix.core.cloud.CloudManager;
import com.mivetix.core.cloudcontinuity.ContinuityDiagnostics;
import com.mivetix.core.cloudcontinuity.ContinuityManager;
import com.mivetix.core.cloudcontinuity.ResumeCoordinator;
import com.mivetix.core.cloudcontinuity.SnapshotStore;
import com.mivetix.core.cloudcontinuity.WorkspaceSerializer;
import com.mivetix.core.cloudsync.CloudSyncManager;
import com.mivetix.core.cloudsync.EncryptionManager;
import com.mivetix.core.cloudsync.SyncDiagnostics;
import com.mivetix.core.cloudsync.SyncScheduler;
import com.mivetix.core.command.CommandCompletionEngine;
import com.mivetix.core.command.CommandManager;
import com.mivetix.core.companion.CompanionAppManager;
import com.mivetix.core.companion.CompanionDiagnostics;
import com.mivetix.core.companion.MobileNotificationService;
import com.mivetix.core.companion.SyncService;
import com.mivetix.core.compliance.ComplianceManager;
import com.mivetix.core.compliance.EvidenceCollector;
import com.mivetix.core.copyright.CopyrightManager;
import com.mivetix.core.cosmetics.CosmeticManager;
import com.mivetix.core.crash.CrashReporterImpl;
import com.mivetix.core.crash.WatchdogService;
import com.mivetix.core.crashanalytics.CrashAnalyticsManager;
import com.mivetix.core.creative.CreativeManager;
import com.mivetix.core.creative.CreativeStore;
import com.mivetix.core.creator.CreatorEconomyManager;
import com.mivetix.core.creatorportal.CreatorAnalytics;
import com.mivetix.core.creatorportal.CreatorDiagnostics;
import com.mivetix.core.creatorportal.CreatorPortalManager;
import com.mivetix.core.creatorportal.ProjectManager;
import com.mivetix.core.creatorportal.ReleaseManager;
import com.mivetix.core.creatortoolkit.AutomationService;
import com.mivetix.core.creatortoolkit.CreatorManager;
import com.mivetix.core.creatortoolkit.CreatorStore;
import com.mivetix.core.crossdevice.CrossDeviceDiagnostics;
import com.mivetix.core.crossdevice.CrossDeviceSyncManager;
import com.mivetix.core.crossdevice.PlatformAdapter;
import com.mivetix.core.crossdevice.SyncQueue;
import com.mivetix.core.crossplatformui.CloudSyncStatusUI;
import com.mivetix.core.crossplatformui.CommandPalette;
import com.mivetix.core.crossplatformui.DialogFramework;
import com.mivetix.core.crossplatformui.ElevationSystem;
import com.mivetix.core.crossplatformui.MarketplaceBrowserUI;
import com.mivetix.core.crossplatformui.MotionPreset;
import com.mivetix.core.crossplatformui.NavigationShell;
import com.mivetix.core.crossplatformui.NotificationCenterUI;
import com.mivetix.core.crossplatformui.ProjectExplorerUI;
import com.mivetix.core.crossplatformui.SearchComponents;
import com.mivetix.core.crossplatformui.SettingsPageRenderer;
import com.mivetix.core.crossplatformui.SpacingScale;
import com.mivetix.core.crossplatformui.ThemeEngine;
import com.mivetix.core.crossplatformui.ThemeHierarchy;
import com.mivetix.core.crossplatformui.TypographySystem;
import com.mivetix.core.crossplatformui.UIDiagnostics;
import com.mivetix.core.crossplatformui.UIManager;
import com.mivetix.core.database.DatabaseManager;
import com.mivetix.core.dedicatedcloud.DedicatedCloudManager;
import com.mivetix.core.developer.DevToolkit;
import com.mivetix.core.developer.DocGenerator;
import com.mivetix.core.developer.ProfilerService;
import com.mivetix.core.developer.SandboxEnvironment;
import com.mivetix.core.developer.SdkManager;
import com.mivetix.core.developer.ValidationService;
import com.mivetix.core.di.ServiceCollection;
import com.mivetix.core.di.ServiceProvider;
import com.mivetix.core.diagnostics.Tracer;
import com.mivetix.core.disasterrecovery.DisasterRecoveryManager;
import com.mivetix.core.documentation.DocumentRepository;
import com.mivetix.core.documentation.DocumentationDiagnostics;
import com.mivetix.core.documentation.DocumentationManager;
import com.mivetix.core.documentation.PublishingPipeline;
import com.mivetix.core.documentation.ReviewWorkflow;
import com.mivetix.core.donations.DonationDiagnostics;
import com.mivetix.core.donations.DonationManager;
import com.mivetix.core.donations.DonationService;
import com.mivetix.core.donations.ReceiptService;
import com.mivetix.core.education.AssignmentService;
import com.mivetix.core.education.ClassroomService;
import com.mivetix.core.education.EducationDiagnostics;
import com.mivetix.core.education.EducationManager;
import com.mivetix.core.education.ProgressTracker;
import com.mivetix.core.email.BounceHandler;
import com.mivetix.core.email.EmailDiagnostics;
import com.mivetix.core.email.EmailPlatformManager;
import com.mivetix.core.email.EmailService;
import com.mivetix.core.email.PreferenceService;
import com.mivetix.core.email.QueueProcessor;
import com.mivetix.core.email.TemplateEngine;
import com.mivetix.core.emotes.EmoteManager;
import com.mivetix.core.enterprise.EnterpriseStore;
import com.mivetix.core.enterpriseedition.DeploymentService;
import com.mivetix.core.enterpriseedition.DeviceManagementService;
import com.mivetix.core.enterpriseedition.EnterpriseDiagnostics;
import com.mivetix.core.enterpriseedition.OrganizationService;
import com.mivetix.core.enterpriseedition.PolicyEngine;
import com.mivetix.core.event.EventBusImpl;
import com.mivetix.core.expansion.ExpansionManager;
import com.mivetix.core.experimentallab.ExperimentalLabManager;
import com.mivetix.core.extensionstore.ExtensionRegistry;
import com.mivetix.core.extensionstore.ExtensionStoreDiagnostics;
import com.mivetix.core.extensionstore.ExtensionStoreManager;
import com.mivetix.core.extensionstore.InstallationManager;
import com.mivetix.core.extensionstore.UpdateChecker;
import com.mivetix.core.featureregistry.FeatureRegistryManager;
import com.mivetix.core.friendsservice.BlockManager;
import com.mivetix.core.friendsservice.FavoriteManager;
import com.mivetix.core.friendsservice.FriendDiagnostics;
import com.mivetix.core.friendsservice.FriendGraph;
import com.mivetix.core.friendsservice.FriendsServiceManager;
import com.mivetix.core.friendsservice.RequestManager;
import com.mivetix.core.governance.GovernanceManager;
import com.mivetix.core.hud.HUDManager;
import com.mivetix.core.input.ActionRegistry;
import com.mivetix.core.installationmanager.AssetInstaller;
import com.mivetix.core.installationmanager.DependencyPlanner;
import com.mivetix.core.installationmanager.DownloadCoordinator;
import com.mivetix.core.installationmanager.InstallationController;
import com.mivetix.core.installationmanager.InstallationDiagnostics;
import com.mivetix.core.installationmanager.InstallationRegistry;
import com.mivetix.core.installationmanager.ManifestResolver;
import com.mivetix.core.installationmanager.PackageInstaller;
import com.mivetix.core.installationmanager.RollbackManager;
import com.mivetix.core.instancemanager.ConflictDetector;
import com.mivetix.core.instancemanager.ImportExportService;
import com.mivetix.core.instancemanager.InstanceDiagnostics;
import com.mivetix.core.instancemanager.InstanceRegistry;
import com.mivetix.core.instancemanager.LaunchPreparationService;
import com.mivetix.core.instancemanager.RepairService;
import com.mivetix.core.instancemanager.StorageAllocator;
import com.mivetix.core.ioscompanion.AccountController;
import com.mivetix.core.ioscompanion.AnalyticsBridge;
import com.mivetix.core.ioscompanion.CompanionManager;
import com.mivetix.core.ioscompanion.NotificationManager;
import com.mivetix.core.ioscompanion.ProjectSyncManager;
import com.mivetix.core.ioscompanion.RemoteActionManager;
import com.mivetix.core.javamanager.ChecksumVerifier;
import com.mivetix.core.javamanager.JavaDiscoveryService;
import com.mivetix.core.javamanager.JvmArgumentGenerator;
import com.mivetix.core.javamanager.LaunchConfigurationManager;
import com.mivetix.core.javamanager.RuntimeRegistry;
import com.mivetix.core.javamanager.RuntimeRepairService;
import com.mivetix.core.javamanager.VersionResolver;
import com.mivetix.core.lan.DeviceDiscoveryService;
import com.mivetix.core.lan.FileSyncService;
import com.mivetix.core.lan.LANDiagnostics;
import com.mivetix.core.lan.LANManager;
import com.mivetix.core.lan.LANSecurityService;
import com.mivetix.core.lifecycle.LifecycleManagerImpl;
import com.mivetix.core.linux.LinuxPlatformService;
import com.mivetix.core.logging.JsonFormatter;
import com.mivetix.core.logging.LogBuffer;
import com.mivetix.core.logging.LogDiagnostics;
import com.mivetix.core.logging.LogDispatcher;
import com.mivetix.core.logging.LogManager;
import com.mivetix.core.logging.LogMetrics;
import com.mivetix.core.logging.SinkManager;
import com.mivetix.core.marketplace.MarketplaceManager;
import com.mivetix.core.marketplaceservice.AssetCatalog;
import com.mivetix.core.marketplaceservice.CreatorRegistry;
import com.mivetix.core.marketplaceservice.MarketplaceServiceDiagnostics;
import com.mivetix.core.marketplaceservice.MarketplaceServiceManager;
import com.mivetix.core.marketplaceservice.OwnershipStore;
import com.mivetix.core.marketplaceservice.ReviewModerator;
import com.mivetix.core.merchstore.DiscountEngine;
import com.mivetix.core.merchstore.InventoryService;
import com.mivetix.core.merchstore.MerchStoreDiagnostics;
import com.mivetix.core.merchstore.MerchStoreManager;
import com.mivetix.core.merchstore.OrderService;
import com.mivetix.core.merchstore.ProductCatalogService;
import com.mivetix.core.mod.ModManager;
import com.mivetix.core.modcompat.CompatManager;
import com.mivetix.core.modcompat.CompatStore;
import com.mivetix.core.moderation.CaseManager;
import com.mivetix.core.moderation.EnforcementManager;
import com.mivetix.core.moderation.ModerationDiagnostics;
import com.mivetix.core.moderation.ModerationManager;
import com.mivetix.core.moderation.ReportManager;
import com.mivetix.core.module.ModuleLoader;
import com.mivetix.core.module.ModuleManagerImpl;
import com.mivetix.core.monitoring.AlertManager;
import com.mivetix.core.monitoring.DashboardService;
import com.mivetix.core.monitoring.ExportManager;
import com.mivetix.core.monitoring.MetricCollector;
import com.mivetix.core.monitoring.MetricRegistry;
import com.mivetix.core.monitoring.MetricsProfiler;
import com.mivetix.core.monitoringservice.MonitoringServiceManager;
import com.mivetix.core.network.NetworkManager;
import com.mivetix.core.news.NewsManager;
import com.mivetix.core.notificationservice.NotificationServiceManager;
import com.mivetix.core.overlay.OverlayManager;
import com.mivetix.core.overlay.RenderSurface;
import com.mivetix.core.partner.ContractManager;
import com.mivetix.core.partner.PartnerDiagnostics;
import com.mivetix.core.partner.PartnerProgramManager;
import com.mivetix.core.partner.PartnerRegistry;
import com.mivetix.core.payment.CurrencyManager;
import com.mivetix.core.payment.FraudDetectionManager;
import com.mivetix.core.payment.PaymentDiagnostics;
import com.mivetix.core.payment.PaymentManager;
import com.mivetix.core.payment.ProviderRegistry;
import com.mivetix.core.payment.RefundManager;
import com.mivetix.core.payment.TransactionManager;
import com.mivetix.core.payment.WebhookProcessor;
import com.mivetix.core.performance.BenchmarkSuiteImpl;
import com.mivetix.core.performance.CpuGpuBalancer;
import com.mivetix.core.performance.FrameTimeMonitor;
import com.mivetix.core.performance.PerformanceDiagnostic;
import com.mivetix.core.performance.ProfileManagerImpl;
import com.mivetix.core.plugin.PluginDependencyResolver;
import com.mivetix.core.plugin.PluginManagerImpl;
import com.mivetix.core.plugin.PluginSandbox;
import com.mivetix.core.pluginmarketplace.PluginMarketplaceManager;
import com.mivetix.core.publicapi.PublicAPIManager;
import com.mivetix.core.pvp.PvpManager;
import com.mivetix.core.pvp.PvpStore;
import com.mivetix.core.release.BuildPipeline;
import com.mivetix.core.release.DeploymentManager;
import com.mivetix.core.release.ReleaseStore;
import com.mivetix.core.release.ReleaseValidator;
import com.mivetix.core.rendering.RenderManager;
import com.mivetix.core.repair.DiagnosticEngine;
import com.mivetix.core.repair.IntegrityScanner;
import com.mivetix.core.repair.LogCollector;
import com.mivetix.core.repair.RecoveryWizard;
import com.mivetix.core.repair.RepairDiagnostics;
import com.mivetix.core.repair.RepairPlanner;
import com.mivetix.core.repair.RollbackCoordinator;
import com.mivetix.core.repair.SafeModeLauncher;
import com.mivetix.core.replaystudio.ReplayStudioManager;
import com.mivetix.core.research.ResearchManager;
import com.mivetix.core.resource.AssetDiagnostics;
import com.mivetix.core.resource.AssetIndexer;
import com.mivetix.core.resource.AssetMetrics;
import com.mivetix.core.resource.AssetRegistry;
import com.mivetix.core.resource.AssetSerializer;
import com.mivetix.core.resource.AssetValidator;
import com.mivetix.core.resource.DependencyGraph;
import com.mivetix.core.resource.DependencyResolver;
import com.mivetix.core.resource.FileResourceSource;
import com.mivetix.core.resource.ResourceCache;
import com.mivetix.core.resource.ResourceManagerImpl;
import com.mivetix.core.resourcepackstudio.ResourcePackStudioManager;
import com.mivetix.core.roadmap.RoadmapManager;
import com.mivetix.core.sampleprojects.BuildValidator;
import com.mivetix.core.sampleprojects.ProjectRepository;
import com.mivetix.core.sampleprojects.SampleProjectsDiagnostics;
import com.mivetix.core.sampleprojects.SampleProjectsManager;
import com.mivetix.core.scheduler.DependencyAnalyzer;
import com.mivetix.core.scheduler.QueueManager;
import com.mivetix.core.scheduler.RetryCoordinator;
import com.mivetix.core.scheduler.SchedulerImpl;
import com.mivetix.core.scheduler.TaskDiagnostics;
import com.mivetix.core.scheduler.TaskDispatcher;
import com.mivetix.core.scheduler.TaskMetrics;
import com.mivetix.core.scheduler.TaskMonitor;
import com.mivetix.core.scheduler.TaskRegistry;
import com.mivetix.core.scheduler.TaskScheduler;
import com.mivetix.core.scheduler.WorkerPoolManager;
import com.mivetix.core.scheduler.task.TaskExecutor;
import com.mivetix.core.screenshotstudio.ScreenshotStudioManager;
import com.mivetix.core.scripting.ScriptingManager;
import com.mivetix.core.search.IndexManager;
import com.mivetix.core.search.QueryProcessor;
import com.mivetix.core.search.RankingEngine;
import com.mivetix.core.search.SearchDiagnostics;
import com.mivetix.core.search.SearchServiceManager;
import com.mivetix.core.search.SpellingCorrector;
import com.mivetix.core.security.CorePermissions;
import com.mivetix.core.security.CoreSecurityProvider;
import com.mivetix.core.security.IntegrityChecker;
import com.mivetix.core.security.SecurityAuditLog;
import com.mivetix.core.security.SecurityManager;
import com.mivetix.core.securityservice.AccessController;
import com.mivetix.core.securityservice.CryptoEngine;
import com.mivetix.core.securityservice.IdentityManager;
import com.mivetix.core.securityservice.SecretStore;
import com.mivetix.core.securityservice.SecurityDiagnostics;
import com.mivetix.core.securityservice.SecurityServiceManager;
import com.mivetix.core.securityservice.ThreatDetector;
import com.mivetix.core.serialization.CompressionManager;
import com.mivetix.core.serialization.EncryptionAdapter;
import com.mivetix.core.serialization.MigrationCoordinator;
import com.mivetix.core.serialization.SchemaManager;
import com.mivetix.core.serialization.SerializationManager;
import com.mivetix.core.serialization.SerializerRegistry;
import com.mivetix.core.serialization.SerializerResolver;
import com.mivetix.core.serialization.ValidationEngine;
import com.mivetix.core.sharedcore.AuthenticationClient;
import com.mivetix.core.sharedcore.CloudSyncClient;
import com.mivetix.core.sharedcore.ConfigManagerImpl;
import com.mivetix.core.sharedcore.ConfigurationFramework;
import com.mivetix.core.sharedcore.FeatureFlagSystem;
import com.mivetix.core.sharedcore.LocalizationEngine;
import com.mivetix.core.sharedcore.LoggingFramework;
import com.mivetix.core.sharedcore.NetworkingLayer;
import com.mivetix.core.sharedcore.SerializationLibrary;
import com.mivetix.core.sharedcore.Telemetry;
import com.mivetix.core.social.communities.CommunityManager;
import com.mivetix.core.social.communities.CommunityStore;
import com.mivetix.core.social.events.EventStore;
import com.mivetix.core.social.friends.FriendRequestManager;
import com.mivetix.core.social.friends.FriendStore;
import com.mivetix.core.social.guilds.GuildManager;
import com.mivetix.core.social.guilds.GuildStore;
import com.mivetix.core.social.parties.PartyManager;
import com.mivetix.core.social.presence.PresenceManager;
import com.mivetix.core.social.presence.PresenceStore;
import com.mivetix.core.social.voice.VoiceSessionManager;
import com.mivetix.core.steamdeck.SteamDeckDiagnostics;
import com.mivetix.core.supportcenter.KnowledgeBase;
import com.mivetix.core.supportcenter.SupportCenterManager;
import com.mivetix.core.supportcenter.SupportDiagnostics;
import com.mivetix.core.supportcenter.TicketManager;
import com.mivetix.core.survival.SurvivalManager;
import com.mivetix.core.survival.SurvivalStore;
import com.mivetix.core.telemetry.MetricAggregator;
import com.mivetix.core.telemetry.PrivacyFilter;
import com.mivetix.core.telemetry.TelemetryConfig;
import com.mivetix.core.telemetry.TelemetryStore;
import com.mivetix.core.telemetryservice.BatchProcessor;
import com.mivetix.core.telemetryservice.ConsentFilter;
import com.mivetix.core.telemetryservice.EventCollector;
import com.mivetix.core.telemetryservice.TelemetryDiagnostics;
import com.mivetix.core.testingservice.CoverageReporter;
import com.mivetix.core.testingservice.FlakyDetector;
import com.mivetix.core.testingservice.TestDataManager;
import com.mivetix.core.testingservice.TestExecutor;
import com.mivetix.core.testingservice.TestingDiagnostics;
import com.mivetix.core.testingservice.TestingServiceManager;
import com.mivetix.core.translation.QAValidationEngine;
import com.mivetix.core.translation.TranslationPlatformManager;
import com.mivetix.core.trust.ReputationManager;
import com.mivetix.core.trust.RiskAnalysisManager;
import com.mivetix.core.trust.TrustManager;
import com.mivetix.core.trust.VerificationManager;
import com.mivetix.core.update.ComponentRegistry;
import com.mivetix.core.update.DownloadPipeline;
import com.mivetix.core.update.InstallationEngine;
import com.mivetix.core.update.UpdateStore;
import com.mivetix.core.update.UpdateValidator;
import com.mivetix.core.userservice.PreferenceStore;
import com.mivetix.core.userservice.ProfileStore;
import com.mivetix.core.userservice.UserServiceManager;
import com.mivetix.core.versionmanager.CompatibilityEngine;
import com.mivetix.core.versionmanager.InstallationVerifier;
import com.mivetix.core.versionmanager.ManifestDownloader;
import com.mivetix.core.versionmanager.MetadataCache;
import com.mivetix.core.versionmanager.MigrationAssistant;
import com.mivetix.core.versionmanager.MirrorSelector;
import com.mivetix.core.versionmanager.VersionCatalog;
import com.mivetix.core.versionmanager.VersionRepairService;
import com.mivetix.core.wearables.DeliveryQueue;
import com.mivetix.core.wearables.WearableDiagnostics;
import com.mivetix.core.wearables.WearableManager;
import com.mivetix.core.webdashboard.DashboardManager;
import com.mivetix.core.webdashboard.DeviceManager;
import com.mivetix.core.webdashboard.DiagnosticsViewer;
import com.mivetix.core.webdashboard.MarketplaceLibrary;
import com.mivetix.core.webdashboard.ProjectHub;
import com.mivetix.core.webdashboard.SyncManager;
import com.mivetix.core.webdashboard.WebDiagnostics;
import com.mivetix.core.website.DownloadCenter;
import com.mivetix.core.website.PageManager;
import com.mivetix.core.website.StatusPage;
import com.mivetix.core.website.WebsiteDiagnostics;
import com.mivetix.core.website.WebsiteManager;
import com.mivetix.core.widget.WidgetContainer;
import com.mivetix.core.widget.WidgetManager;
import com.mivetix.core.window.LayoutEngine;
import com.mivetix.core.window.WindowManager;
import com.mivetix.core.windows.WindowsPlatformService;
import com.mivetix.core.workflow.WorkflowEngine;
import com.mivetix.core.workflow.WorkflowStore;
import com.mivetix.core.workspace.WorkspaceManager;
import com.mivetix.core.worldintelligence.WorldIntelligenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The program's start: creates the platform core, joins it through {@link Hero}, and runs typed commands. */
public final class HeroBootstrap {
    /**
     * This class's own logger from the common stderr factory, distinct from the logging package's
     * factory registered in registerPlatformParts.
     */
    private static final Logger log = LoggerFactory.getLogger(HeroBootstrap.class);
    /**
     * Null means not started: start assigns it early and stop sets it back to null, and both
     * return at once based on it. add and every register method write into it, so they only work
     * after start has assigned it.
     */
    private static ServiceProvider services;
    /**
     * Shutdown steps in the order they were queued; onStop is reached only from inside start, and
     * stop drains it, both under the class lock because the two methods are synchronized.
     */
    private static final List<Runnable> stopSteps = new ArrayList<>();

    private HeroBootstrap() {}

    /** Boots the program, then runs each line of standard input through the CLI until the input ends. */
    public static void main(String[] args) throws IOException {
        // Must come first so the CLIManager registered during start exists when it is resolved
        // below.
        start();
        try {
            // Hero is handed the same ServiceProvider during start, so this looks up the
            // CLIManager instance that start added.
            CLIManager cli = Hero.services().resolve(CLIManager.class);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            // readLine returns null when standard input ends, which ends the loop; every other
            // line, empty ones included, is passed to the CLI as it is.
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                CommandResult result = cli.executeCommand(line);
                // A successful result prints its output; a failed one prints its error after an
                // "Error: " prefix, both to standard output.
                System.out.println(result.success() ? result.output() : "Error: " + result.error());
            }
        } finally {
            // Runs even when reading input throws an IOException or the CLI throws, so the stop
            // steps still shut down the threads started during start.
            stop();
        }
    }

    /** Creates the core pieces and every package's entry classes, joins them and enables the modules; does nothing when already started. */
    public static synchronized void start() {
        // A second call while running returns without rebuilding anything; only stop makes a fresh
        // start possible.
        if (services != null) return;
        EventBusImpl bus = new EventBusImpl();
        // The lifecycle manager is given this bus at construction; the same bus is registered
        // below and handed to Hero and to the ModuleLoader.
        LifecycleManagerImpl lifecycle = new LifecycleManagerImpl(bus);
        CoreSecurityProvider permissions = new CoreSecurityProvider();
        // Registers fourteen core permissions before any command or package code exists, so
        // CommandManager, which gets this provider in registerPlatformParts, finds them already
        // present.
        for (Permission permission : List.of(CorePermissions.ACCESS_SETTINGS, CorePermissions.MANAGE_MODULES,
            CorePermissions.MANAGE_PLUGINS, CorePermissions.CONFIGURE_PERFORMANCE, CorePermissions.USE_AI,
            CorePermissions.MANAGE_CLOUD, CorePermissions.ACCESS_MARKETPLACE, CorePermissions.PUBLISH_MARKETPLACE,
            CorePermissions.MANAGE_FRIENDS, CorePermissions.USE_VOICE, CorePermissions.ACCESS_DEBUG,
            CorePermissions.MODIFY_CLIENT, CorePermissions.SANDBOX_PLUGIN, CorePermissions.FULL_CONTROL)) {
            permissions.register(permission);
        }
        CrashReporterImpl crashes = new CrashReporterImpl();
        // Installed before any other part is built, so an uncaught exception on any thread created
        // afterwards is turned into a CrashReport by crashReport and submitted; the handler runs
        // on the thread that died.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.submit(crashReport(thread, error)));
        WatchdogService watchdog = new WatchdogService();
        // The watchdog is started now and is stopped by the fourth queued stop step below.
        watchdog.start();
        SchedulerImpl scheduler = new SchedulerImpl();
        ModuleManagerImpl modules = new ModuleManagerImpl();
        ServiceCollection collection = new ServiceCollection();
        // Assigned before the first add call, because add registers into this field; from here on
        // services is non-null, which is what makes a repeated start return at once.
        services = new ServiceProvider(collection);
        ConfigManagerImpl configs = new ConfigManagerImpl();
        MirrorSelector mirrors = new MirrorSelector();
        CompatibilityEngine compatibility = new CompatibilityEngine();
        MigrationAssistant migrations = new MigrationAssistant();
        // Built from its parts so that mirrors, compatibility and migrations are the same objects
        // later registered under their own classes; the downloader, parser, verifier, repair
        // service and metadata cache are not added to the container.
        VersionCatalog versions = new VersionCatalog(new ManifestDownloader(),
            new com.mivetix.core.versionmanager.ManifestParser(), compatibility, new InstallationVerifier(),
            new VersionRepairService(), mirrors, new MetadataCache(), migrations);

        // The provider registers itself under ServiceContainer as well as its own class, and the
        // collection it was built from is kept as ServiceCollection.
        add(services, ServiceContainer.class);
        add(collection);
        // Registered under both EventBusImpl and EventBus, which is why registerPlatformParts can
        // resolve EventBusImpl.class for CommandManager.
        add(bus, EventBus.class);
        add(lifecycle, LifecycleManager.class);
        add(permissions, PermissionSystem.class);
        add(crashes, CrashReporter.class);
        add(watchdog);
        add(scheduler, Scheduler.class);
        // ModuleManagerImpl is keyed under its own class and ModuleManager; the same object goes
        // to Hero and the ModuleLoader.
        add(modules, ModuleManager.class);
        add(configs, ConfigManager.class);
        // The version catalog is the object registered as the app-wide VersionContainer and handed
        // to Hero below.
        add(versions, VersionContainer.class);
        add(mirrors);
        add(compatibility);
        add(migrations);
        add(new SecurityManager());
        add(new IntegrityChecker());
        add(new SecurityAuditLog());
        add(new CLIManager());
        // The loader gets the provider, bus, module manager and config manager, plus the validator
        // and profiler owned by that module manager; add returns the loader so loadAll can be
        // called later in start.
        ModuleLoader loader = add(new ModuleLoader(services, bus, modules, configs, modules.moduleValidator(),
            modules.moduleStartupProfiler()));

        // Hero is given these objects before registerPackages and before any lifecycle phase runs,
        // so constructors, plugins and modules that reach for Hero during those steps find them
        // set.
        Hero.setServices(services);
        Hero.setEventBus(bus);
        Hero.setModuleManager(modules);
        Hero.setLifecycleManager(lifecycle);
        Hero.setScheduler(scheduler);
        Hero.setConfigManager(configs);
        Hero.setVersionContainer(versions);

        // These four steps are queued before registerPackages, so at stop they run first and in
        // this order: disable, shutdown, cancel scheduled tasks, stop the watchdog, and only then
        // the package steps such as disabling plugins.
        onStop(lifecycle::disable);
        onStop(lifecycle::shutdown);
        onStop(scheduler::cancelAll);
        onStop(watchdog::stop);
        // Runs before preInit, so every package object, the plugins enabled in
        // registerPlatformParts and the recurring backup task all exist before any lifecycle phase
        // or module load.
        registerPackages();

        // Phase order matters: loader.loadAll runs between preInit and init, and
        // modules.loadAllInOrder between postInit and enable, so enable comes last after
        // everything is loaded.
        lifecycle.preInit();
        loader.loadAll();
        lifecycle.init();
        lifecycle.postInit();
        modules.loadAllInOrder();
        lifecycle.enable();
        // The count comes from the module manager after enable, so it reports modules that ended
        // up enabled.
        log.info("Hero started with {} module(s) enabled", modules.enabledCount());
    }

    /** Disables the modules and stops every piece that holds a thread, so the JVM can exit. */
    public static synchronized void stop() {
        // Does nothing when not started or already stopped.
        if (services == null) return;
        for (Runnable step : stopSteps) {
            // Each step is isolated, so a RuntimeException from one is logged with its stack trace
            // and the remaining steps still run; an Error is not caught and ends the loop.
            try {
                step.run();
            } catch (RuntimeException e) {
                log.error(e, "Stop step failed");
            }
        }
        // Clearing the steps and the provider lets a later start queue fresh steps and build a new
        // container instead of returning early.
        stopSteps.clear();
        services = null;
        log.info("Hero stopped");
    }

    /** Each package's entry classes, reached as {@code Hero.services().resolve(X.class)}. */
    private static void registerPackages() {
        // The order is fixed because later methods use what earlier ones registered, and the
        // onStop calls inside them set the order of package shutdown steps to this same sequence.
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
        // Resolves the core security provider and bus by their concrete classes, which works
        // because add keyed them under their runtime classes in start.
        var commands = add(new CommandManager(services.resolve(CoreSecurityProvider.class),
            services.resolve(EventBusImpl.class)));
        // The registry owned by CommandManager is also keyed as ICommandRegistry, and the
        // completion engine is handed that same registry.
        add(commands.getRegistry(), ICommandRegistry.class);
        add(new CommandCompletionEngine(commands.getRegistry()));
        onStop(commands::shutdown);
        // Keyed under PluginManagerImpl and PluginManager; the local keeps the concrete type so
        // runtime() can be called on it.
        var plugins = add(new PluginManagerImpl(), PluginManager.class);
        add(plugins.runtime());
        add(new com.mivetix.core.plugin.ManifestParser());
        add(new PluginDependencyResolver());
        add(new PluginSandbox());
        // A relative path, so the plugins folder is looked up under the process's working
        // directory.
        plugins.loadFromDirectory(Path.of("plugins"));
        var loadedPlugins = plugins.getLoaded();
        // Plugins are enabled here during registerPackages, which is before preInit and before any
        // module loads.
        loadedPlugins.forEach(plugin -> plugins.enable(plugin.id()));
        // The stop step disables each plugin in the list obtained at start by its id, and it runs
        // after the command manager's shutdown.
        onStop(() -> loadedPlugins.forEach(plugin -> plugins.disable(plugin.id())));
        add(new PluginMarketplaceManager());
        // One TaskMonitor is shared by the dependency analyzer, the dispatcher and the task
        // scheduler; one worker-pool manager by the retry coordinator and the scheduler; one retry
        // coordinator by the dispatcher and the scheduler.
        var taskMonitor = add(new TaskMonitor());
        var workerPools = add(new WorkerPoolManager());
        var retries = add(new RetryCoordinator(workerPools));
        var taskDependencies = add(new DependencyAnalyzer(taskMonitor));
        // The task registry, dispatcher, queue manager, diagnostics and metrics are built inline
        // and are not added to the container; only the scheduler that owns them is.
        var tasks = add(new TaskScheduler(new TaskRegistry(), workerPools,
            new TaskDispatcher(taskDependencies, taskMonitor, retries), new QueueManager(), taskMonitor, retries,
            new TaskDiagnostics(), new TaskMetrics()));
        // At stop the task scheduler shuts down first, then the retry coordinator, then the core
        // executor.
        onStop(tasks::shutdown);
        onStop(retries::shutdown);
        // The receiver of a method reference is evaluated at once, so the executor is created and
        // registered now, and only its shutdown waits for stop.
        onStop(add(new TaskExecutor("core", 2))::shutdown);
        var logSinks = add(new SinkManager());
        // The single buffer is shared by the diagnostics, the dispatcher and, through them, the
        // log manager.
        var logBuffer = add(new LogBuffer(10_000, LogBuffer.OverflowPolicy.DROP_NEWEST));
        var logDiagnostics = add(new LogDiagnostics(logBuffer));
        // The sinks, buffer and diagnostics passed here are the same objects passed to the
        // dispatcher, so the manager and dispatcher work on shared state.
        var logs = add(new LogManager(logSinks, new LogDispatcher(logBuffer, logSinks, logDiagnostics), logDiagnostics));
        add(logs.dispatcher());
        // The logging package's factory, a separate class from the common.log factory that this
        // class uses for its own log.
        add(new com.mivetix.core.logging.LoggerFactory(logs));
        add(new LogMetrics());
        add(new JsonFormatter());
        // The manager is initialized before its dispatcher is started, and the dispatcher is
        // stopped by the last platform stop step.
        logs.initialize();
        logs.dispatcher().start();
        onStop(logs.dispatcher()::stop);
    }

    /** Entry classes of capability, cloud, hud, input, notification, overlay, performance, resource, widget and window. */
    private static void registerClientParts() {
        add(new CapabilityRegistry());
        var cloud = add(new CloudManager());
        // The CloudSync owned by the cloud manager is keyed under the api interface, since add
        // alone would key it only under its runtime class.
        add(cloud.getCloudSync(), CloudSync.class);
        // Every CloudDataType gets a file under the user's .mivetix folder named after its
        // lower-cased enum name; SETTINGS, for example, maps to .mivetix/settings.dat. The paths
        // are set before cloud.start().
        for (var type : CloudSync.CloudDataType.values()) cloud.setSyncPath(type,
            Path.of(System.getProperty("user.home"), ".mivetix", type.name().toLowerCase() + ".dat"));
        cloud.start();
        onStop(cloud::stop);
        // The cloud package's conflict resolver is a different class from the ones in cloudsync
        // and cloudcontinuity, so each has its own key.
        add(new com.mivetix.core.cloud.ConflictResolver());
        add(new HUDManager());
        add(new ActionRegistry());
        // The notification center is created and registered now and shut down at stop.
        onStop(add(new com.mivetix.core.notification.NotificationCenter())::shutdown);
        // The overlay manager is registered first, and its diagnostics are handed to the render
        // surface.
        add(new RenderSurface(add(new OverlayManager()).getDiagnostics()));
        // HardwareInfo.detect() reads the core count and physical memory, with CPU frequency 0 and
        // no GPU; the one record is registered and shared by the diagnostic and the balancer.
        var hardware = add(HardwareInfo.detect());
        // The profile manager is keyed as ProfileManager too, and the same instance feeds the
        // performance optimization engine and the diagnostic.
        var profiles = add(new ProfileManagerImpl(), ProfileManager.class);
        add(new com.mivetix.core.performance.OptimizationEngine(profiles));
        add(new PerformanceDiagnostic(hardware, profiles));
        add(new CpuGpuBalancer(hardware));
        add(new FrameTimeMonitor());
        add(new BenchmarkSuiteImpl(), BenchmarkSuite.class);
        var mivetixHome = Path.of(System.getProperty("user.home"), ".mivetix");
        // add returns the resource manager, so the "assets" source can be attached in the same
        // expression; its cache sits in .mivetix/cache and the source reads from .mivetix/assets.
        add(new ResourceManagerImpl(mivetixHome.resolve("cache")), ResourceManager.class).addSource("assets",
            new FileResourceSource("assets", mivetixHome.resolve("assets")));
        // The resource package's AssetManager is keyed apart from the asset package's AssetManager
        // added in registerAnalyticsServiceToAssistant; its registry, loader, validator, cache,
        // diagnostics and metrics are not added to the container.
        add(new com.mivetix.core.resource.AssetManager(new AssetRegistry(), new com.mivetix.core.resource.AssetLoader(),
            new AssetValidator(), new ResourceCache(), new AssetDiagnostics(), new AssetMetrics()));
        add(new AssetIndexer());
        add(new AssetSerializer());
        // The cache manager is registered now and shut down at stop.
        onStop(add(new com.mivetix.core.resource.CacheManager())::shutdown);
        // The dependency graph is registered and handed to the resolver.
        add(new DependencyResolver(add(new DependencyGraph())));
        add(new WidgetManager());
        add(new WidgetContainer());
        // The window manager is registered, and its diagnostics feed the layout engine.
        add(new LayoutEngine(add(new WindowManager()).getDiagnostics()));
    }

    /** Entry classes of accessibility … airedstone. */
    private static void registerAccessibilityToAiredstone() {
        add(new AccessibilityManager());
        add(new com.mivetix.core.accounts.AccountManager());
        // Arguments run left to right, so each module is registered in this order before the
        // dashboard manager that receives them.
        add(new AdminDashboardManager(add(new UserManagementModule()), add(new MarketplaceOversightModule()),
            add(new BillingOverviewModule()), add(new IncidentManagementModule()), add(new AdminDashboardDiagnostics())));
        add(new AdsManager(add(new com.mivetix.core.ads.CampaignManager()), add(new SponsorManager()),
            add(new PlacementManager()), add(new TargetingManager()), add(new FrequencyManager()), add(new RewardManager()),
            add(new AnalyticsManager()), add(new ConsentBridge()), add(new AdsDiagnostics())));
        // None of the console's parts are added; only the console manager can be resolved.
        add(new AdvertisingConsoleManager(new CampaignService(), new TargetingEngine(), new SchedulingService(),
            new AdvertisingDiagnostics()));
        // The commission engine, conversion tracker and diagnostics are added, while the referral
        // service and fraud detection are only held by the manager.
        add(new AffiliateManager(new ReferralService(), add(new CommissionEngine()), add(new ConversionTracker()),
            new FraudDetection(), add(new AffiliateDiagnostics())));
        // The aiperformance OptimizationEngine is a different class from the performance one built
        // in registerClientParts, so both have their own keys; none of these parts are added.
        add(new PerformanceManager(new com.mivetix.core.aiperformance.OptimizationEngine(), new BenchmarkManager(),
            new RecommendationManager(), new PerformanceDiagnostics(), new ProfilerManager(), new HardwareAnalyzer()));
        add(new AIProgrammingManager());
        // The circuit, logic, simulation, optimizer, knowledge and blueprint parts stay inside the
        // manager; the validator and diagnostics added below are separate new instances.
        add(new RedstoneEngineerManager(new CircuitManager(), new LogicAnalyzer(), new SimulationManager(), new Optimizer(),
            new KnowledgeManager(), new BlueprintExporter()));
        add(new CircuitValidator());
        add(new EngineerDiagnostics());
    }

    /** Entry classes of analyticsservice … assistant. */
    private static void registerAnalyticsServiceToAssistant() {
        var analytics = add(new AnalyticsServiceManager());
        // The schema is registered before anything else can use the analytics manager, under the
        // key "1.0" with the field names eventId and eventType.
        analytics.schemaValidator().registerSchema("1.0",
            new EventSchema("1.0", List.of("eventId", "eventType"), null, "default"));
        // The exporter owned by the analytics manager is shut down at stop.
        onStop(analytics.dataExporter()::shutdown);
        // The storage resolver is rooted at the user's .mivetix folder as a string; none of these
        // Android parts are added.
        add(new AndroidPlatformService(new LifecycleCoordinator(), new KeystoreBridge(), new PermissionManager(),
            new StorageResolver(Path.of(System.getProperty("user.home"), ".mivetix").toString()), new ConnectivityMonitor(),
            new com.mivetix.core.android.NotificationBridge(), new PowerManagerBridge(), new AndroidDiagnostics()));
        // Only the launcher controller is registered; its nine parts, including two classes that
        // share simple names with other packages, are reachable only through it.
        add(new LauncherController(new AccountBootstrap(), new com.mivetix.core.androidlauncher.DownloadEngine(),
            new PackageVerifier(), new com.mivetix.core.androidlauncher.StorageManager(),
            new com.mivetix.core.androidlauncher.NotificationBridge(), new UpdateManager(),
            new com.mivetix.core.androidlauncher.SessionManager(), new TelemetryBridge(),
            new com.mivetix.core.androidlauncher.DiagnosticsManager()));
        add(new AnimationManager());
        add(new TimelineController());
        // Every anti-tamper part is registered and also passed to the manager, so resolving a part
        // returns the same object the manager uses.
        add(new AntiTamperManager(add(new com.mivetix.core.antitamper.IntegrityVerifier()), add(new ManifestValidator()),
            add(new RuntimeGuard()), add(new ResponseHandler()), add(new AntiTamperDiagnostics())));
        add(new GatewayManager());
        add(new RuntimeSelector());
        // The asset package's manager and loader, keyed apart from the resource package's
        // AssetManager and AssetLoader.
        add(new com.mivetix.core.asset.AssetManager());
        add(new com.mivetix.core.asset.AssetLoader());
        add(new AssetCacheManager());
        add(new ChecksumGenerator());
        add(new CompatibilityAnalyzer());
        add(new CompilationPipeline());
        add(new DependencyDiscoverer());
        add(new FormatValidator());
        add(new HotReloadEngine());
        // The assistant engine is held only by the manager; the other assistant classes below are
        // separate registered instances.
        add(new AssistantManager(new AssistantEngine()));
        add(new ContextManager());
        add(new ConversationManager());
        add(new SkillManager());
        add(new ModelManager());
        // The action executor is registered now and shut down at stop.
        onStop(add(new ActionExecutor())::shutdown);
        add(new ResponseValidator());
        add(new AssistantMetrics());
        add(new AssistantDiagnostics());
    }

    /** Entry classes of authentication … cdn. */
    private static void registerAuthenticationToCdn() {
        // None of these parts are added; authentication's SessionManager is a different class from
        // authservice's SessionManager registered just below.
        add(new AuthenticationManager(new CredentialManager(), new com.mivetix.core.authentication.SessionManager(),
            new IdentityProviderManager(), new SecurityPolicyManager(), new AuthenticationDiagnostics(),
            new AuthenticationMetrics()));
        // The login handler is registered and also handed to the password-reset handler.
        add(new PasswordResetHandler(add(new LoginHandler())));
        add(new LogoutHandler());
        add(new com.mivetix.core.authservice.SessionManager());
        add(new TokenHandler());
        add(new MfaManager());
        // Held in locals so the coordinator gets the very objects that are registered; the
        // manifest comparator and patch downloader are created inline and not added.
        var releaseChannels = add(new ReleaseChannelManager());
        var binaryDiffer = add(new BinaryDiffer());
        var integrityValidator = add(new IntegrityValidator());
        // This is the autoupdater's Scheduler class, so it is keyed under that class and does not
        // take the api Scheduler key held by SchedulerImpl; it is shut down at stop.
        var updateScheduler = add(new com.mivetix.core.autoupdater.Scheduler());
        onStop(updateScheduler::shutdown);
        var rollbackController = add(new RollbackController());
        var updateNotifications = add(new NotificationService());
        var updateHistory = add(new UpdateHistory());
        var updaterDiagnostics = add(new UpdaterDiagnostics());
        add(new UpdateCoordinator(releaseChannels, new ManifestComparator(), new PatchDownloader(), binaryDiffer,
            integrityValidator, updateScheduler, rollbackController, updateNotifications, updateHistory, updaterDiagnostics));
        // The backup package's manager, keyed apart from the backuprestore package's BackupManager
        // below.
        add(new com.mivetix.core.backup.BackupManager(add(new BackupStore())));
        // One snapshot manager is shared by the restore manager, retention manager, browser and
        // backup manager.
        var backupSnapshots = add(new com.mivetix.core.backuprestore.SnapshotManager());
        // The compression and encryption managers here are new unregistered instances, separate
        // from the registered ones created in registerChatToCreative and
        // registerRepairToSerialization.
        add(new com.mivetix.core.backuprestore.BackupManager(new RestoreManager(backupSnapshots), backupSnapshots,
            new ScheduleManager(), new CompressionManager(), new EncryptionManager(),
            new com.mivetix.core.backuprestore.IntegrityVerifier(), new RetentionManager(backupSnapshots),
            new BackupBrowser(backupSnapshots), new BackupDiagnostics()));
        add(new BenchmarkingManager(add(new BenchmarkExecutor()), new ResultsAnalyzer(), add(new BaselineComparer()),
            add(new BenchmarkDiagnostics())));
        // One subscription manager is shared by the billing manager and the renewal manager; it is
        // not added to the container.
        var billingSubscriptions = new com.mivetix.core.billing.SubscriptionManager();
        add(new BillingManager(billingSubscriptions, new PlanRegistry(), new InvoiceManager(), new EntitlementManager(),
            new RenewalManager(billingSubscriptions), new PromotionManager(), new com.mivetix.core.billing.ReceiptValidator(),
            new BillingCache(), new BillingDiagnostics()));
        // The diagnostics and refund processor owned by the billing service manager are registered
        // under their runtime classes; the coupon store and renewal scheduler below are separate
        // new instances.
        var billingService = add(new BillingServiceManager());
        add(billingService.diagnostics());
        add(billingService.refundProcessor());
        add(new CouponStore());
        add(new RenewalScheduler());
        add(new CapeManager());
        add(new CDNManager());
    }

    /** Entry classes of chat … creative. */
    private static void registerChatToCreative() {
        add(new ChatManager());
        // Each CI/CD part is registered and the same instances are passed to the manager.
        var pipelineExecutor = add(new PipelineExecutor());
        var buildRunner = add(new BuildRunner());
        var artifactSigner = add(new ArtifactSigner());
        var environmentPromoter = add(new EnvironmentPromoter());
        var cicdDiagnostics = add(new CICDDiagnostics());
        add(new CICDManager(pipelineExecutor, buildRunner, artifactSigner, environmentPromoter, cicdDiagnostics));
        // Each continuity part is registered and passed to the manager; its ConflictResolver is
        // keyed apart from those of cloud and cloudsync.
        var workspaceSerializer = add(new WorkspaceSerializer());
        var resumeCoordinator = add(new ResumeCoordinator());
        var snapshotStore = add(new SnapshotStore());
        var continuityConflicts = add(new com.mivetix.core.cloudcontinuity.ConflictResolver());
        var continuityDiagnostics = add(new ContinuityDiagnostics());
        add(new ContinuityManager(workspaceSerializer, resumeCoordinator, snapshotStore, continuityConflicts,
            continuityDiagnostics));
        // All cloudsync parts except the compression manager are registered and passed to the
        // manager; the EncryptionManager registered here is the one resolvable by that class.
        var syncSnapshots = add(new com.mivetix.core.cloudsync.SnapshotManager());
        var syncConflicts = add(new com.mivetix.core.cloudsync.ConflictResolver());
        var syncScheduler = add(new SyncScheduler());
        var syncEncryption = add(new EncryptionManager());
        var syncDevices = add(new com.mivetix.core.cloudsync.DeviceRegistry());
        var syncVersions = add(new com.mivetix.core.cloudsync.VersionManager());
        var offlineCache = add(new com.mivetix.core.cloudsync.OfflineCache());
        var syncDiagnostics = add(new SyncDiagnostics());
        add(new CloudSyncManager(syncSnapshots, syncConflicts, syncScheduler, syncEncryption, new CompressionManager(),
            syncDevices, syncVersions, offlineCache, syncDiagnostics));
        // The companion's sync service, push service and diagnostics are registered and shared
        // with the companion manager.
        var companionSync = add(new SyncService());
        var companionPush = add(new MobileNotificationService());
        var companionDiagnostics = add(new CompanionDiagnostics());
        add(new CompanionAppManager(companionSync, companionPush, companionDiagnostics));
        // The diagnostics owned by the compliance manager are registered; the evidence collector
        // is a separate new instance.
        var compliance = add(new ComplianceManager());
        add(compliance.getDiagnostics());
        add(new EvidenceCollector());
        var copyright = add(new CopyrightManager());
        add(copyright.getSbomGenerator());
        add(copyright.getDiagnostics());
        add(copyright.getClaimManager());
        add(new CosmeticManager());
        add(new CrashAnalyticsManager());
        // The creative store is registered and handed to the creative manager.
        var creativeStore = add(new CreativeStore());
        add(new CreativeManager(creativeStore));
    }

    /** Entry classes of creator … disasterrecovery. */
    private static void registerCreatorToDisasterRecovery() {
        add(new CreatorEconomyManager());
        // The creator portal's project, release, asset, analytics and diagnostics parts are not
        // added.
        add(new CreatorPortalManager(new ProjectManager(), new ReleaseManager(),
            new com.mivetix.core.creatorportal.AssetManager(), new CreatorAnalytics(), new CreatorDiagnostics()));
        // The toolkit's store is registered and shared with its manager; the automation service is
        // a separate instance.
        var creatorToolkitStore = add(new CreatorStore());
        add(new CreatorManager(creatorToolkitStore));
        add(new AutomationService());
        // Every cross-device part is created inline and none is added, so only the sync manager
        // can be resolved.
        add(new CrossDeviceSyncManager(new com.mivetix.core.crossdevice.DeviceRegistry(),
            new com.mivetix.core.crossdevice.ProfileResolver(), new com.mivetix.core.crossdevice.ConflictResolver(),
            new com.mivetix.core.crossdevice.SessionManager(), new com.mivetix.core.crossdevice.NotificationBridge(),
            new com.mivetix.core.crossdevice.VersionManager(), new PlatformAdapter(), new SyncQueue(),
            new CrossDeviceDiagnostics()));
        // initialize is called right after registration, before the UI classes below are created.
        add(new UIManager()).initialize();
        // One UI diagnostics object is shared by the command palette, navigation shell and search
        // components.
        var uiDiagnostics = add(new UIDiagnostics());
        add(new CloudSyncStatusUI());
        add(new CommandPalette(uiDiagnostics));
        add(new DialogFramework());
        add(new ElevationSystem());
        add(new MarketplaceBrowserUI());
        add(new MotionPreset());
        add(new NavigationShell(uiDiagnostics));
        add(new NotificationCenterUI());
        add(new ProjectExplorerUI());
        add(new SearchComponents(uiDiagnostics));
        add(new SettingsPageRenderer());
        add(new SpacingScale());
        add(new ThemeEngine());
        add(new ThemeHierarchy());
        add(new TypographySystem());
        // The database manager and developer toolkit are each initialized right after
        // registration; the sandbox environment is a separate instance.
        add(new DatabaseManager()).initialize();
        add(new DedicatedCloudManager());
        add(new DevToolkit(new SdkManager(), new ValidationService(), new ProfilerService(), new DocGenerator())).initialize();
        add(new SandboxEnvironment());
        // The diagnostics package's telemetry manager, health monitor and collector are keyed
        // apart from the same-named classes in telemetry, repair and other packages.
        add(new com.mivetix.core.diagnostics.TelemetryManager());
        add(new com.mivetix.core.diagnostics.HealthMonitor());
        add(new Tracer());
        add(new com.mivetix.core.diagnostics.DiagnosticsCollector());
        var disasterRecovery = add(new DisasterRecoveryManager());
        // Resolves the api Scheduler, which is SchedulerImpl from start, and runs the backup
        // scheduler's due-backup check one minute from now and every minute after.
        // getBackupScheduler() is called once here; the task gets no stop step of its own, only
        // the scheduler's cancelAll step.
        services.resolve(Scheduler.class).schedule(disasterRecovery.getBackupScheduler()::processDueBackups, 1, 1,
            TimeUnit.MINUTES);
    }

    /** Entry classes of documentation … extensionstore. */
    private static void registerDocumentationToExtensionStore() {
        // The document repository is registered and shared by the publishing pipeline and the
        // documentation manager.
        var documentRepository = add(new DocumentRepository());
        var reviewWorkflow = add(new ReviewWorkflow());
        var publishingPipeline = add(new PublishingPipeline(documentRepository));
        var documentationDiagnostics = add(new DocumentationDiagnostics());
        add(new DocumentationManager(documentRepository, reviewWorkflow, publishingPipeline, documentationDiagnostics));
        // Each donation part is registered and the same instances are passed to the manager.
        var donationService = add(new DonationService());
        var donationSubscriptions = add(new com.mivetix.core.donations.SubscriptionManager());
        var receiptService = add(new ReceiptService());
        var donationDiagnostics = add(new DonationDiagnostics());
        add(new DonationManager(donationService, donationSubscriptions, receiptService, donationDiagnostics));
        // Each education part is registered and the same instances are passed to the manager.
        var classroomService = add(new ClassroomService());
        var assignmentService = add(new AssignmentService());
        var progressTracker = add(new ProgressTracker());
        var educationDiagnostics = add(new EducationDiagnostics());
        add(new EducationManager(classroomService, assignmentService, progressTracker, educationDiagnostics));
        // The email service feeds the queue processor, and the diagnostics feed the bounce
        // handler; all six parts are registered and passed to the platform manager.
        var emailService = add(new EmailService());
        var templateEngine = add(new TemplateEngine());
        var queueProcessor = add(new QueueProcessor(emailService));
        var emailDiagnostics = add(new EmailDiagnostics());
        var bounceHandler = add(new BounceHandler(emailDiagnostics));
        var emailPreferences = add(new PreferenceService());
        add(new EmailPlatformManager(emailService, templateEngine, queueProcessor, bounceHandler, emailPreferences,
            emailDiagnostics));
        add(new EmoteManager());
        // The enterprise package's manager and store, keyed apart from the enterpriseedition
        // package's EnterpriseManager built below.
        add(new com.mivetix.core.enterprise.EnterpriseManager(add(new EnterpriseStore())));
        var organizationService = add(new OrganizationService());
        var policyEngine = add(new PolicyEngine());
        var deviceManagement = add(new DeviceManagementService());
        var deploymentService = add(new DeploymentService());
        var enterpriseDiagnostics = add(new EnterpriseDiagnostics());
        add(new com.mivetix.core.enterpriseedition.EnterpriseManager(organizationService, policyEngine, deviceManagement,
            deploymentService, enterpriseDiagnostics));
        add(new ExpansionManager());
        add(new ExperimentalLabManager());
        // The registry is shared by the installation manager, the update checker and the store
        // manager; the installation manager is also shared by the checker and the store manager
        // but is not added.
        var extensionRegistry = add(new ExtensionRegistry());
        var extensionInstalls = new InstallationManager(extensionRegistry);
        var extensionDiagnostics = add(new ExtensionStoreDiagnostics());
        add(new ExtensionStoreManager(extensionRegistry, extensionInstalls,
            new UpdateChecker(extensionRegistry, extensionInstalls), extensionDiagnostics));
    }

    /** Entry classes of featureregistry … launcher. */
    private static void registerFeatureRegistryToLauncher() {
        add(new FeatureRegistryManager());
        // The request, privacy and diagnostics parts are registered; the friend graph, block
        // manager and favorite manager are held only by the service manager.
        var friendRequests = add(new RequestManager());
        var friendPrivacy = add(new com.mivetix.core.friendsservice.PrivacyManager());
        var friendDiagnostics = add(new FriendDiagnostics());
        add(new FriendsServiceManager(new FriendGraph(), friendRequests, new BlockManager(), new FavoriteManager(), friendPrivacy,
            friendDiagnostics));
        add(new GovernanceManager());
        // Five installation parts are registered and shared with the controller; the manifest
        // resolver, dependency planner, download coordinator and asset installer are not.
        var installationRegistry = add(new InstallationRegistry());
        var packageInstaller = add(new PackageInstaller());
        var installationRollback = add(new RollbackManager());
        var installationVerifier = add(new com.mivetix.core.installationmanager.IntegrityVerifier());
        var installationDiagnostics = add(new InstallationDiagnostics());
        add(new InstallationController(new ManifestResolver(), new DependencyPlanner(), new DownloadCoordinator(),
            installationVerifier, packageInstaller, new AssetInstaller(), installationRollback, installationRegistry,
            installationDiagnostics));
        // Every instance-manager part is registered and the same instances are passed to the
        // registry.
        var instanceProfiles = add(new com.mivetix.core.instancemanager.ProfileResolver());
        var storageAllocator = add(new StorageAllocator());
        var importExport = add(new ImportExportService());
        var instanceMigration = add(new com.mivetix.core.instancemanager.MigrationManager());
        var instanceRepair = add(new RepairService());
        var launchPreparation = add(new LaunchPreparationService());
        var conflictDetector = add(new ConflictDetector());
        var instanceDiagnostics = add(new InstanceDiagnostics());
        add(new InstanceRegistry(instanceProfiles, storageAllocator, importExport, instanceMigration, instanceRepair,
            launchPreparation, conflictDetector, instanceDiagnostics));
        // One iOS diagnostics object is shared by the diagnostics collector and the platform
        // bootstrap; none of these parts are added, and storage uses the fixed root
        // /var/mobile/app.
        var iosDiagnostics = new com.mivetix.core.ios.iOSDiagnostics();
        add(new com.mivetix.core.ios.PlatformBootstrap(new com.mivetix.core.ios.LifecycleManager(),
            new com.mivetix.core.ios.SecurityBridge(), new com.mivetix.core.ios.StorageManager("/var/mobile/app"),
            new com.mivetix.core.ios.ConnectivityManager(), new com.mivetix.core.ios.NotificationRouter(),
            new com.mivetix.core.ios.DeviceCapabilityService(), new com.mivetix.core.ios.BackgroundTaskScheduler(),
            new com.mivetix.core.ios.DiagnosticsCollector(iosDiagnostics), new com.mivetix.core.ios.PerformanceProfiler(),
            new com.mivetix.core.ios.UpdateBridge(), new com.mivetix.core.ios.CloudSyncAdapter(), iosDiagnostics));
        // The companion's diagnostics object is shared by the notification manager and the
        // companion manager; neither is added on its own.
        var companionDiagnostics = new com.mivetix.core.ioscompanion.iOSDiagnostics();
        add(new CompanionManager(new AccountController(), new ProjectSyncManager(), new NotificationManager(companionDiagnostics),
            new RemoteActionManager(), new com.mivetix.core.ioscompanion.MarketplaceClient(),
            new com.mivetix.core.ioscompanion.OfflineCache(), new AnalyticsBridge(), companionDiagnostics));
        // Six Java-manager parts are registered and shared with the discovery service; the repair
        // service and diagnostics collector are not.
        var runtimeRegistry = add(new RuntimeRegistry());
        var versionResolver = add(new VersionResolver());
        var javaDownloads = add(new com.mivetix.core.javamanager.DownloadEngine());
        var checksumVerifier = add(new ChecksumVerifier());
        var launchConfigurations = add(new LaunchConfigurationManager());
        var jvmArguments = add(new JvmArgumentGenerator());
        add(new JavaDiscoveryService(runtimeRegistry, versionResolver, javaDownloads, checksumVerifier, launchConfigurations,
            jvmArguments, new RuntimeRepairService(), new com.mivetix.core.javamanager.DiagnosticsCollector()));
        // Each LAN part is registered and the same instances are passed to the LAN manager.
        var deviceDiscovery = add(new DeviceDiscoveryService());
        var lanSessions = add(new com.mivetix.core.lan.SessionManager());
        var fileSync = add(new FileSyncService());
        var lanSecurity = add(new LANSecurityService());
        var lanDiagnostics = add(new LANDiagnostics());
        add(new LANManager(deviceDiscovery, lanSessions, fileSync, lanSecurity, lanDiagnostics));
        // One launcher registry is shared by the primary manager and its validation manager; only
        // the primary manager is added.
        var launcherRegistry = new com.mivetix.core.launcher.RegistryManager();
        add(new com.mivetix.core.launcher.PrimaryManager(launcherRegistry, new com.mivetix.core.launcher.ConfigurationManager(),
            new com.mivetix.core.launcher.CacheManager(), new com.mivetix.core.launcher.ValidationManager(launcherRegistry),
            new com.mivetix.core.launcher.EventManager(), new com.mivetix.core.launcher.DiagnosticsManager(),
            new com.mivetix.core.launcher.MetricsManager(), new com.mivetix.core.launcher.MigrationManager(),
            new com.mivetix.core.launcher.CompatibilityManager()));
    }

    /** Entry classes of licensing … moderation. */
    private static void registerLicensingToModeration() {
        // One licensing registry is shared by the primary manager and its validation manager; only
        // the primary manager is added, keyed apart from the launcher's PrimaryManager.
        var licenseRegistry = new com.mivetix.core.licensing.RegistryManager();
        add(new com.mivetix.core.licensing.PrimaryManager(licenseRegistry, new com.mivetix.core.licensing.ConfigurationManager(),
            new com.mivetix.core.licensing.CacheManager(), new com.mivetix.core.licensing.ValidationManager(licenseRegistry),
            new com.mivetix.core.licensing.EventManager(), new com.mivetix.core.licensing.DiagnosticsManager(),
            new com.mivetix.core.licensing.MetricsManager(), new com.mivetix.core.licensing.MigrationManager(),
            new com.mivetix.core.licensing.CompatibilityManager()));
        add(new LinuxPlatformService());
        add(new MarketplaceManager());
        // All marketplace-service parts except the asset catalog are registered and passed to the
        // manager.
        add(new MarketplaceServiceManager(new AssetCatalog(), add(new CreatorRegistry()), add(new OwnershipStore()),
            add(new ReviewModerator()), add(new MarketplaceServiceDiagnostics())));
        // One inventory service is shared by the product catalog and the merch store manager.
        var stock = add(new InventoryService());
        add(new MerchStoreManager(add(new ProductCatalogService(stock)), stock, add(new OrderService()),
            add(new DiscountEngine()), add(new MerchStoreDiagnostics())));
        // The migrationtools MigrationManager is keyed apart from the instancemanager, launcher
        // and licensing classes of that name.
        add(new com.mivetix.core.migrationtools.MigrationManager());
        add(new ModManager());
        add(new CompatManager(add(new CompatStore())));
        // The moderation AppealManager is keyed apart from the trust package's AppealManager.
        add(new ModerationManager(add(new CaseManager()), add(new ReportManager()), add(new EnforcementManager()),
            add(new com.mivetix.core.moderation.AppealManager()), add(new ModerationDiagnostics())));
    }

    /** Entry classes of monitoring … rendering. */
    private static void registerMonitoringToRendering() {
        // Only the metric collector is registered among the metrics manager's parts.
        var metricCollector = add(new MetricCollector());
        add(new com.mivetix.core.monitoring.MetricsManager(new MetricRegistry(), metricCollector,
            new com.mivetix.core.monitoring.AggregationEngine(), new AlertManager(), new ExportManager()));
        add(new DashboardService());
        add(new MetricsProfiler());
        add(new MonitoringServiceManager());
        add(new NetworkManager());
        add(new NewsManager());
        add(new NotificationServiceManager());
        // The partner parts, including the partner package's CampaignManager, are held only by the
        // manager.
        add(new PartnerProgramManager(new PartnerRegistry(), new ContractManager(),
            new com.mivetix.core.partner.CampaignManager(), new PartnerDiagnostics()));
        // Every payment part is registered and passed to the manager; its ReceiptValidator is
        // keyed apart from the billing one.
        add(new PaymentManager(add(new ProviderRegistry()), add(new TransactionManager()), add(new RefundManager()),
            add(new com.mivetix.core.payment.ReceiptValidator()), add(new CurrencyManager()), add(new FraudDetectionManager()),
            add(new WebhookProcessor()), add(new PaymentDiagnostics())));
        add(new com.mivetix.core.privacy.PrivacyManager());
        add(new PublicAPIManager());
        add(new PvpManager(add(new PvpStore())));
        // The release store is registered and shared with the deployment manager.
        var releaseStore = add(new ReleaseStore());
        add(new DeploymentManager(releaseStore));
        add(new ReleaseValidator());
        add(new BuildPipeline());
        add(new RenderManager());
    }

    /** Entry classes of repair … serialization. */
    private static void registerRepairToSerialization() {
        // One repair diagnostics object is shared by the rollback coordinator and the repair
        // health monitor.
        var repairDiagnostics = add(new RepairDiagnostics());
        var repairHealth = add(new com.mivetix.core.repair.HealthMonitor(add(new DiagnosticEngine()), add(new IntegrityScanner()),
            add(new RepairPlanner()), add(new com.mivetix.core.repair.SnapshotManager()),
            add(new RollbackCoordinator(repairDiagnostics)), add(new RecoveryWizard()), add(new LogCollector()),
            add(new SafeModeLauncher()), repairDiagnostics));
        // The repair health monitor is shut down at stop, after the steps queued by earlier
        // register methods.
        onStop(repairHealth::shutdown);
        add(new ReplayStudioManager());
        add(new ResearchManager());
        add(new ResourcePackStudioManager());
        add(new RoadmapManager());
        // The project repository is shared by the build validator and the sample-projects manager.
        var sampleRepository = add(new ProjectRepository());
        add(new SampleProjectsManager(sampleRepository, add(new BuildValidator(sampleRepository)),
            add(new SampleProjectsDiagnostics())));
        add(new ScreenshotStudioManager());
        add(new ScriptingManager());
        // The search index is shared by the spelling corrector and the search service manager.
        var searchIndex = add(new IndexManager());
        add(new SearchServiceManager(searchIndex, add(new QueryProcessor()), add(new SpellingCorrector(searchIndex)),
            add(new RankingEngine()), add(new SearchDiagnostics())));
        // Every security-service part is registered and passed to the manager.
        add(new SecurityServiceManager(add(new IdentityManager()), add(new AccessController()), add(new CryptoEngine()),
            add(new SecretStore()), add(new ThreatDetector()), add(new SecurityDiagnostics())));
        // The serializer registry is shared by the resolver and the serialization manager; the
        // CompressionManager added here is the one resolvable by that class.
        var serializerRegistry = add(new SerializerRegistry());
        add(new SerializationManager(serializerRegistry, add(new SerializerResolver(serializerRegistry)),
            add(new SchemaManager()), add(new ValidationEngine()), add(new MigrationCoordinator()), add(new CompressionManager()),
            add(new EncryptionAdapter())));
    }

    /** Entry classes of sharedcore, social/* … telemetryservice. */
    private static void registerSharedCoreToTelemetryService() {
        add(new AuthenticationClient());
        add(new CloudSyncClient());
        add(new ConfigurationFramework());
        add(new FeatureFlagSystem());
        add(new LocalizationEngine());
        add(new LoggingFramework());
        add(new com.mivetix.core.sharedcore.MarketplaceClient());
        add(new NetworkingLayer());
        add(new SerializationLibrary());
        add(new Telemetry());
        // Each social store is registered and handed to its own manager.
        var communityStore = add(new CommunityStore());
        add(new CommunityManager(communityStore));
        var socialEventStore = add(new EventStore());
        add(new com.mivetix.core.social.events.EventManager(socialEventStore));
        var friendStore = add(new FriendStore());
        add(new FriendRequestManager(friendStore));
        var guildStore = add(new GuildStore());
        add(new GuildManager(guildStore));
        add(new PartyManager());
        var presenceStore = add(new PresenceStore());
        add(new PresenceManager(presenceStore));
        add(new VoiceSessionManager());
        // None of the Steam Deck parts are added; storage uses the fixed root /home/deck.
        add(new com.mivetix.core.steamdeck.PlatformBootstrap(new com.mivetix.core.steamdeck.LifecycleManager(),
            new com.mivetix.core.steamdeck.SecurityBridge(), new com.mivetix.core.steamdeck.StorageManager("/home/deck"),
            new com.mivetix.core.steamdeck.ConnectivityManager(), new com.mivetix.core.steamdeck.NotificationRouter(),
            new com.mivetix.core.steamdeck.DeviceCapabilityService(), new com.mivetix.core.steamdeck.BackgroundTaskScheduler(),
            new com.mivetix.core.steamdeck.DiagnosticsCollector(), new com.mivetix.core.steamdeck.PerformanceProfiler(),
            new com.mivetix.core.steamdeck.UpdateBridge(), new com.mivetix.core.steamdeck.CloudSyncAdapter(),
            new SteamDeckDiagnostics()));
        // Each support-center part is registered and passed to the manager.
        var supportTickets = add(new TicketManager());
        var supportKnowledge = add(new KnowledgeBase());
        var supportCollector = add(new com.mivetix.core.supportcenter.DiagnosticsCollector());
        var supportDiagnostics = add(new SupportDiagnostics());
        add(new SupportCenterManager(supportTickets, supportKnowledge, supportCollector, supportDiagnostics));
        var survivalStore = add(new SurvivalStore());
        add(new SurvivalManager(survivalStore));
        // The telemetry manager's store, config, privacy filter and aggregator are not added; the
        // telemetryservice classes below are separate registered instances.
        add(new com.mivetix.core.telemetry.TelemetryManager(new TelemetryStore(), new TelemetryConfig(), new PrivacyFilter(),
            new MetricAggregator()));
        add(new EventCollector());
        add(new ConsentFilter());
        add(new BatchProcessor());
        add(new com.mivetix.core.telemetryservice.AggregationEngine());
        add(new TelemetryDiagnostics());
    }

    /** Entry classes of testingservice … worldintelligence. */
    private static void registerTestingServiceToWorldIntelligence() {
        // Only the flaky detector is registered among the testing service's parts.
        add(new TestingServiceManager(new TestExecutor(), new TestDataManager(), new CoverageReporter(), add(new FlakyDetector()),
            new TestingDiagnostics()));
        // The update store is registered and shared with the download pipeline.
        var updateStore = add(new UpdateStore());
        add(new ComponentRegistry());
        add(new DownloadPipeline(updateStore));
        add(new InstallationEngine());
        add(new UpdateValidator());
        add(new TranslationPlatformManager());
        add(new QAValidationEngine());
        add(new TrustManager(new VerificationManager(), new ReputationManager(), new RiskAnalysisManager(),
            new com.mivetix.core.trust.AppealManager()));
        // The profile store is registered; the preference store and device registry are held only
        // by the user service manager.
        var userProfiles = add(new ProfileStore());
        add(new UserServiceManager(userProfiles, new PreferenceStore(), new com.mivetix.core.userservice.DeviceRegistry()));
        // The router, queue and diagnostics are registered and shared with the wearable manager;
        // the wearable device registry is not.
        var wearableRouter = add(new com.mivetix.core.wearables.NotificationRouter());
        var wearableQueue = add(new DeliveryQueue());
        var wearableDiagnostics = add(new WearableDiagnostics());
        add(new WearableManager(new com.mivetix.core.wearables.DeviceRegistry(), wearableRouter, wearableQueue,
            wearableDiagnostics));
        // None of the web dashboard's parts are added; only the dashboard manager is.
        add(new DashboardManager(new com.mivetix.core.webdashboard.AccountManager(), new DeviceManager(), new SyncManager(),
            new MarketplaceLibrary(), new ProjectHub(), new com.mivetix.core.webdashboard.NotificationCenter(),
            new com.mivetix.core.webdashboard.SecurityManager(), new DiagnosticsViewer(), new WebDiagnostics()));
        // The website parts, including the page manager, are registered and passed to the website
        // manager.
        var websiteDownloads = add(new DownloadCenter());
        var websiteStatus = add(new StatusPage());
        var websiteDiagnostics = add(new WebsiteDiagnostics());
        add(new WebsiteManager(add(new PageManager()), websiteDownloads, websiteStatus, websiteDiagnostics));
        // Six parts owned by the Windows platform service are each registered under their runtime
        // classes.
        var windows = add(new WindowsPlatformService());
        add(windows.getRegistryReader());
        add(windows.getCredentialVault());
        add(windows.getProcessLauncher());
        add(windows.getHardwareProbe());
        add(windows.getCrashDumpCollector());
        add(windows.getNotificationBridge());
        var workflowStore = add(new WorkflowStore());
        add(new WorkflowEngine(workflowStore));
        // The workspace lives in the .mivetix/workspace folder under the user's home directory.
        add(new WorkspaceManager(Path.of(System.getProperty("user.home"), ".mivetix", "workspace")));
        add(new WorldIntelligenceManager());
    }

    /** Registers {@code instance} under its own class and under each given api type; returns it. */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    private static <T> T add(T instance, Class<? super T>... apis) {
        // The key is the object's runtime class, so a subclass is found by its exact class, and an
        // interface only when listed in apis; the casts only satisfy the compiler.
        services.register((Class<T>) instance.getClass(), instance);
        for (Class<? super T> api : apis) {
            // Each extra type points at the same object, so resolving the api or the concrete
            // class gives the one instance.
            services.register((Class<Object>) api, instance);
        }
        return instance;
    }

    /** Runs {@code step} at {@link #stop()}, in the order added. */
    private static void onStop(Runnable step) {
        // The step is not run here; stop runs all queued steps in this order.
        stopSteps.add(step);
    }

    private static CrashReport crashReport(Thread thread, Throwable error) {
        StringWriter trace = new StringWriter();
        // The full trace is rendered into text for the report, while the Throwable itself is kept
        // as well.
        error.printStackTrace(new PrintWriter(trace));
        // Each report gets a random UUID, the current local time and the thread's name; system
        // info holds the OS name and Java version, the log tail is empty, and it starts not
        // uploaded with no upload id.
        return new CrashReport(UUID.randomUUID().toString(), LocalDateTime.now(), error, thread.getName(),
            Map.of("os.name", System.getProperty("os.name"), "java.version", System.getProperty("java.version")),
            trace.toString(), "", false, null);
    }
}
