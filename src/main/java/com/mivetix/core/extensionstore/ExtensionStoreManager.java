/*
 * Single entry point for the extension store. Publishing and lookups go to the registry, install
 * and uninstall go to the installation manager, and update checks go to the update checker. After
 * each publish, install or update that succeeds, the matching diagnostics counter is incremented;
 * failures and uninstalls are not counted here. Search and lookup results come straight from the
 * collaborators unchanged.
 */
package com.mivetix.core.extensionstore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

public class ExtensionStoreManager {
    private static final Logger log = LoggerFactory.getLogger(ExtensionStoreManager.class);
    private final ExtensionRegistry registry;
    private final InstallationManager installationManager;
    private final UpdateChecker updateChecker;
    private final ExtensionStoreDiagnostics diagnostics;

    /**
     * Nothing here checks that the installation manager and update checker were built over this
     * same registry; published extensions are installable only if they were.
     */
    public ExtensionStoreManager(ExtensionRegistry registry,
                                 InstallationManager installationManager,
                                 UpdateChecker updateChecker,
                                 ExtensionStoreDiagnostics diagnostics) {
        this.registry = registry;
        this.installationManager = installationManager;
        this.updateChecker = updateChecker;
        this.diagnostics = diagnostics;
    }

    public PublishResult publishExtension(Extension extension) {
        // A duplicate id is rejected with a failure result and the existing entry is left
        // untouched; no publish is counted.
        if (registry.get(extension.id()) != null) {
            return new PublishResult(false, extension.id(), "Extension already exists");
        }
        registry.register(extension);
        diagnostics.recordPublish();
        log.info("Extension published: {} v{}", extension.id(), extension.version());
        return new PublishResult(true, extension.id(), "Published successfully");
    }

    public Extension getExtension(String extensionId) {
        return registry.get(extensionId);
    }

    public List<Extension> searchExtensions(String query) {
        return registry.search(query);
    }

    public List<Extension> getExtensionsByPublisher(String publisherId) {
        return registry.getByPublisher(publisherId);
    }

    public boolean installExtension(String userId, String extensionId) {
        // The install counter moves only on true, so unknown extensions and repeat installs leave
        // it unchanged.
        boolean installed = installationManager.install(userId, extensionId);
        if (installed) diagnostics.recordInstall();
        return installed;
    }

    public boolean uninstallExtension(String userId, String extensionId) {
        return installationManager.uninstall(userId, extensionId);
    }

    public List<String> getInstalledExtensions(String userId) {
        // Reduces the user's installation records to ids, keeping the order in which they were
        // installed.
        return installationManager.getInstalledExtensions(userId).stream()
                .map(InstallationRecord::extensionId).toList();
    }

    public List<UpdateInfo> checkForUpdates(String userId) {
        return updateChecker.getAvailableUpdates(userId);
    }

    public boolean applyUpdate(String userId, String extensionId) {
        // As with installs, only a true result from the checker is counted.
        boolean updated = updateChecker.applyUpdate(userId, extensionId);
        if (updated) diagnostics.recordUpdate();
        return updated;
    }
}
