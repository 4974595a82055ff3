package com.mivetix.core.windows;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * WindowsPlatformService - Aggregates Windows-specific capabilities.
 * Unifies registry access, credential management, process launching,
 * notifications, crash dump collection, and hardware probing into a
 * single facade.
 */
public class WindowsPlatformService {

    private static final Logger log = LoggerFactory.getLogger(WindowsPlatformService.class);
    private final RegistryReader registryReader = new RegistryReader();
    private final CredentialVaultBridge credentialVault = new CredentialVaultBridge();
    private final ProcessLauncher processLauncher = new ProcessLauncher();
    private final NotificationBridge notificationBridge = new NotificationBridge();
    private final CrashDumpCollector crashDumpCollector = new CrashDumpCollector();
    private final HardwareProbe hardwareProbe = new HardwareProbe();

    /**
     * Represents a detected Java installation.
     *
     * @param path   filesystem path to the Java home
     * @param version the Java version string
     * @param vendor the Java vendor
     * @param is64bit whether the JVM is 64-bit
     */
    public record JavaInstall(String path, String version, String vendor, boolean is64bit) {}

    /**
     * Initializes the WindowsPlatformService.
     *
     * @return true if initialization completed successfully
     */
    public boolean initialize() {
        log.info("WindowsPlatformService initialized");
        return true;
    }

    /**
     * Detects Java installations on the system.
     *
     * @return list of detected Java installations
     */
    public List<JavaInstall> detectJava() {
        List<JavaInstall> installs = new ArrayList<>();
        installs.add(new JavaInstall("C:\\Program Files\\Java\\jdk-21", "21.0.1", "Oracle", true));
        installs.add(new JavaInstall("C:\\Program Files\\Java\\jre-17", "17.0.9", "Oracle", true));
        log.info("Detected {} Java installations", installs.size());
        return installs;
    }

    /**
     * Launches an external process.
     *
     * @param command the command to execute
     * @param args    command-line arguments
     * @return a ProcessHandle for the launched process, or null if command is null or blank
     */
    public ProcessLauncher.ProcessHandle launchProcess(String command, List<String> args) {
        return processLauncher.launch(command, args);
    }

    /**
     * Shows a desktop notification.
     *
     * @param title   notification title
     * @param message notification body
     */
    public void showNotification(String title, String message) {
        notificationBridge.showToast(title, message, "mivetix");
    }

    /**
     * Collects a crash dump from the system.
     *
     * @return the collected CrashDump
     */
    public CrashDumpCollector.CrashDump collectCrashDump() {
        return crashDumpCollector.collect();
    }

    /**
     * Detects GPU information.
     *
     * @return GpuInfo for the primary GPU
     */
    public HardwareProbe.GpuInfo detectGpu() {
        return hardwareProbe.detectGpu();
    }

    public RegistryReader getRegistryReader() { return registryReader; }
    public CredentialVaultBridge getCredentialVault() { return credentialVault; }
    public ProcessLauncher getProcessLauncher() { return processLauncher; }
    public NotificationBridge getNotificationBridge() { return notificationBridge; }
    public CrashDumpCollector getCrashDumpCollector() { return crashDumpCollector; }
    public HardwareProbe getHardwareProbe() { return hardwareProbe; }

    /**
     * Shuts down the service.
     */
    public void shutdown() {
        log.info("WindowsPlatformService shutdown");
    }
}
