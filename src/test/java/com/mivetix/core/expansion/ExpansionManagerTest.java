/*
 * Tests ExpansionManager: extension points receive distinct ext- ids, namespaces can be reserved
 * only once, and modules are validated against their registered dependencies. The architecture and
 * diagnostic reports then count the results. The manager is shared across tests, so figures are
 * compared with a reading taken before the calls.
 */
package com.mivetix.core.expansion;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ExpansionManagerTest {

    private static ExpansionManager expansion;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        expansion = Hero.services().resolve(ExpansionManager.class);
    }

    @Test
    void extensionPointsGetDistinctIds() {
        ExtensionPoint hud = expansion.registerExtensionPoint("xp.hud.widget", "HUD widget slot", "1.0");
        ExtensionPoint menu = expansion.registerExtensionPoint("xp.menu.entry", "Menu entry", "2.0");
        // Ids are generated, so only their prefix and their distinctness are checked.
        assertTrue(hud.extensionId().startsWith("ext-"));
        assertNotEquals(hud.extensionId(), menu.extensionId());
        assertFalse(hud.deprecated());
        assertTrue(expansion.getExtensionPoints().containsAll(List.of(hud, menu)));
    }

    @Test
    void namespacesAreReservedOnce() {
        ReservedNamespace ns = expansion.reserveNamespace("xp-mivetix", "xp-owner", "core");
        assertEquals("xp-owner", ns.owner());
        assertFalse(expansion.checkAvailability("xp-mivetix"));
        assertTrue(expansion.checkAvailability("xp-free"));
        // A taken namespace cannot be reserved again: the call returns null and the first owner
        // stays.
        assertNull(expansion.reserveNamespace("xp-mivetix", "xp-other", "steal"));
        assertEquals("xp-owner", expansion.getReservedNamespaces().stream()
                .filter(r -> r.namespace().equals("xp-mivetix")).findFirst().orElseThrow().owner());
    }

    @Test
    void modulesAreValidatedAgainstTheirDependencies() {
        ArchitectureReport before = expansion.getArchitectureReport();
        expansion.registerModule("xp-core", List.of());
        expansion.registerModule("xp-ui", List.of("xp-core"));
        // Registration accepts a dependency that does not exist; the gap shows only when the
        // module is validated.
        expansion.registerModule("xp-net", List.of("xp-core", "xp-missing"));
        assertTrue(expansion.validateModule("xp-ui").valid());
        ValidationResult net = expansion.validateModule("xp-net");
        assertFalse(net.valid());
        assertEquals(List.of("Missing dependency: xp-missing"), net.errors());
        // A module that was never registered fails validation with Module not found.
        ValidationResult unknown = expansion.validateModule("xp-unknown");
        assertFalse(unknown.valid());
        assertEquals(List.of("Module not found"), unknown.errors());
        ArchitectureReport after = expansion.getArchitectureReport();
        // Three modules were registered; xp-ui passed while xp-net and xp-unknown failed, and
        // xp-core was never validated, so it counts in neither.
        assertEquals(before.totalModules() + 3, after.totalModules());
        assertEquals(before.validatedModules() + 1, after.validatedModules());
        assertEquals(before.failedModules() + 2, after.failedModules());
        // The report maps each module to the dependencies it declared.
        assertEquals(List.of("xp-core"), after.dependencies().get("xp-ui"));
    }

    @Test
    void reportCountsPointsNamespacesAndValidations() {
        ExpansionReport before = expansion.diagnostics().generateReport();
        expansion.registerExtensionPoint("xp.report", "r", "1.0");
        expansion.reserveNamespace("xp-report-ns", "o", "d");
        // The repeated reservation adds no namespace, so the count grows by only one.
        expansion.reserveNamespace("xp-report-ns", "o", "d");
        expansion.registerModule("xp-report-mod", List.of());
        expansion.validateModule("xp-report-mod");
        ExpansionReport after = expansion.diagnostics().generateReport();
        assertEquals(before.totalExtensionPoints() + 1, after.totalExtensionPoints());
        assertEquals(before.totalNamespaces() + 1, after.totalNamespaces());
        // Only the single validateModule call counts as a validation.
        assertEquals(before.totalValidations() + 1, after.totalValidations());
        assertEquals(before.errorCount(), after.errorCount());
    }
}
