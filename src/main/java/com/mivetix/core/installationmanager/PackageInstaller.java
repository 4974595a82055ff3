/*
 * Records package installs in a concurrent map keyed by a fresh random id. installPackage stores
 * an InstalledPackage entry and reports success without touching any files itself. installAll
 * calls installPackage for each entry under base/name, and uninstall and lookup work by the
 * generated id rather than by path.
 */
package com.mivetix.core.installationmanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PackageInstaller {
    private static final Logger log = LoggerFactory.getLogger(PackageInstaller.class);
    private final ConcurrentHashMap<String, InstalledPackage> installed = new ConcurrentHashMap<>();

    public PackageResult installPackage(String packagePath, String destination) {
        if (packagePath == null || destination == null) {
            // Fails with an empty package id, and the destination is echoed back even when it is
            // null.
            return new PackageResult(false, "", destination, "Invalid arguments");
        }
        // A new id on every call means installing the same path twice leaves two entries.
        String packageId = UUID.randomUUID().toString();
        InstalledPackage pkg = new InstalledPackage(packageId, packagePath, "1.0.0",
                destination, System.currentTimeMillis());
        installed.put(packageId, pkg);
        log.info("Package installed: {} -> {}", packagePath, destination);
        return new PackageResult(true, packageId, destination, "Installed successfully");
    }

    public List<PackageResult> installAll(List<String> packages, String baseDestination) {
        if (packages == null) return List.of();
        // Keeps input order. Base "/opt" with package "core" installs to "/opt/core", and a null
        // base gives "null/core" through string concatenation.
        return packages.stream()
                .map(p -> installPackage(p, baseDestination + "/" + p))
                .toList();
    }

    /**
     * Returns false for an unknown id, including one that was already uninstalled.
     */
    public boolean uninstallPackage(String packageId) {
        InstalledPackage removed = installed.remove(packageId);
        if (removed != null) {
            log.info("Package uninstalled: {}", packageId);
            return true;
        }
        return false;
    }

    public List<InstalledPackage> getInstalledPackages() {
        return List.copyOf(installed.values());
    }

    public boolean isInstalled(String packageId) {
        return installed.containsKey(packageId);
    }
}
