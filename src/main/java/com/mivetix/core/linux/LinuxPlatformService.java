/*
 * Presents one entry point over six Linux helpers, each created once per service and kept for its
 * lifetime. Most methods forward a single call to one helper, adding fixed defaults where the
 * helper needs more arguments. The getters hand out the same instances, so state such as the
 * package cache and the desktop-entry map is shared between facade calls and direct helper use.
 * initialize and shutdown only log, so no call order is required.
 */
package com.mivetix.core.linux;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class LinuxPlatformService {
    private static final Logger log = LoggerFactory.getLogger(LinuxPlatformService.class);
    private final DistroDetector distroDetector = new DistroDetector();
    private final PackageLocator packageLocator = new PackageLocator();
    private final DesktopEntryManager desktopEntryManager = new DesktopEntryManager();
    private final PermissionChecker permissionChecker = new PermissionChecker();
    private final NotificationBridge notificationBridge = new NotificationBridge();
    private final HardwareProbe hardwareProbe = new HardwareProbe();

    public boolean initialize() {
        log.info("LinuxPlatformService initialized");
        return true;
    }

    public DistroDetector.DistroInfo detectDistro() {
        return distroDetector.detect();
    }

    public PackageLocator.PackageInfo locatePackage(String packageName) {
        return packageLocator.locate(packageName);
    }

    public boolean createDesktopEntry(String name, String exec, String icon) {
        // An empty comment is passed. The result is false when name or exec is null.
        return desktopEntryManager.createEntry(name, exec, icon, "");
    }

    public PermissionChecker.PermissionReport checkPermissions(String path) {
        // A null path yields an all-false report rather than an exception.
        return permissionChecker.getPermissions(path);
    }

    public void showNotification(String title, String message) {
        // Urgency is always "normal", and send's boolean result is dropped, so a null title or
        // message is only logged.
        notificationBridge.send(title, message, "normal");
    }

    public HardwareProbe.HardwareReport detectHardware() {
        // detectGpu returns the full report, not just the GPU.
        return hardwareProbe.detectGpu();
    }

    /**
     * Returns the shared instance, not a copy.
     */
    public DistroDetector getDistroDetector() { return distroDetector; }

    public PackageLocator getPackageLocator() { return packageLocator; }

    public DesktopEntryManager getDesktopEntryManager() { return desktopEntryManager; }

    public PermissionChecker getPermissionChecker() { return permissionChecker; }

    public NotificationBridge getNotificationBridge() { return notificationBridge; }

    public HardwareProbe getHardwareProbe() { return hardwareProbe; }

    public void shutdown() {
        log.info("LinuxPlatformService shutdown");
    }
}
