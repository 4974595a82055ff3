/*
 * Creates its own registry, namespace service, validator and diagnostics, forwards calls to them,
 * and bumps diagnostics counters along the way. Registrations, successful namespace reservations
 * and every validation attempt are counted. Lookups, availability checks and module registration
 * leave the counters unchanged.
 */
package com.mivetix.core.expansion;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

public class ExpansionManager {

    private static final Logger log = LoggerFactory.getLogger(ExpansionManager.class);
    private final ExtensionPointRegistry extensionPointRegistry;
    private final NamespaceReservationService namespaceReservationService;
    private final ArchitectureValidator architectureValidator;
    private final ExpansionDiagnostics diagnostics;

    /**
     * Each manager owns fresh components, so two managers share no state.
     */
    public ExpansionManager() {
        this.extensionPointRegistry = new ExtensionPointRegistry();
        this.namespaceReservationService = new NamespaceReservationService();
        this.architectureValidator = new ArchitectureValidator();
        this.diagnostics = new ExpansionDiagnostics();
    }

    public ExtensionPoint registerExtensionPoint(String name, String description, String version) {
        ExtensionPoint point = extensionPointRegistry.register(name, description, version);
        diagnostics.recordExtensionPointRegistered();
        log.info("Extension point registered via manager: {}", point.extensionId());
        return point;
    }

    public List<ExtensionPoint> getExtensionPoints() {
        return extensionPointRegistry.list();
    }

    public ReservedNamespace reserveNamespace(String namespace, String owner, String description) {
        ReservedNamespace reserved = namespaceReservationService.reserve(namespace, owner, description);
        // A taken namespace gives null, which is passed back to the caller uncounted.
        if (reserved != null) {
            diagnostics.recordNamespaceReserved();
        }
        return reserved;
    }

    public List<ReservedNamespace> getReservedNamespaces() {
        return namespaceReservationService.getReservations();
    }

    public boolean checkAvailability(String namespace) {
        return namespaceReservationService.isAvailable(namespace);
    }

    public ArchitectureReport getArchitectureReport() {
        return architectureValidator.generateArchitectureReport();
    }

    public void registerModule(String moduleName, List<String> dependencies) {
        architectureValidator.registerModule(moduleName, dependencies);
    }

    public ValidationResult validateModule(String moduleName) {
        ValidationResult result = architectureValidator.validateModule(moduleName);
        // Counted whether the module is valid, invalid or unknown.
        diagnostics.recordValidation();
        return result;
    }

    /**
     * Returns the live instance, so callers see later updates and may record errors themselves.
     */
    public ExpansionDiagnostics diagnostics() {
        return diagnostics;
    }
}
