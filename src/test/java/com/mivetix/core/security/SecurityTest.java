/*
 * Tests the core security services resolved after boot: the permission provider's levels and
 * grants, trusted-origin checks, credential storage, file integrity hashes and the audit log.
 * Permissions registered at start are checked both through the public PermissionSystem API and
 * through the provider. Per-user grants change only a user's effective level. A temporary
 * directory gives the integrity check a real file whose content is changed between checks.
 */
package com.mivetix.core.security;

import com.mivetix.api.permission.Permission.PermissionLevel;
import com.mivetix.api.permission.PermissionSystem;
import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SecurityTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
    }

    @Test
    void startRegistersTheCorePermissionsAndGrantsOnlyChangeTheEffectiveLevel() {
        // Core permissions exist right after start, and "hero.admin.full" is at SYSTEM level.
        // Checking "hero.plugins.manage" at SYSTEM level fails even though its plain check passes.
        CoreSecurityProvider perms = Hero.services().resolve(CoreSecurityProvider.class);
        assertTrue(Hero.services().resolve(PermissionSystem.class).check("hero.plugins.manage"));
        assertEquals(PermissionLevel.SYSTEM, perms.getLevel("hero.admin.full"));
        assertFalse(perms.check("hero.plugins.manage", PermissionLevel.SYSTEM));
        // An unknown permission fails its check and reports level NONE.
        assertFalse(perms.check("hero.unknown"));
        assertEquals(PermissionLevel.NONE, perms.getLevel("hero.unknown"));
        // A grant raises only this user's effective level to ADMIN. The permission's own check at
        // ADMIN stays false, and revoking returns the user to USER.
        perms.grant("sec-user", "hero.voice.use", PermissionLevel.ADMIN);
        assertEquals(PermissionLevel.ADMIN, perms.effectiveLevel("sec-user", "hero.voice.use"));
        assertFalse(perms.check("hero.voice.use", PermissionLevel.ADMIN));
        perms.revoke("sec-user", "hero.voice.use");
        assertEquals(PermissionLevel.USER, perms.effectiveLevel("sec-user", "hero.voice.use"));
    }

    @Test
    void untrustedOriginsAreRefusedInSandboxModeAndCredentialsRoundTrip() {
        SecurityManager security = Hero.services().resolve(SecurityManager.class);
        security.addTrustedSource("sec-trusted");
        // Only a source added as trusted is accepted, so an unknown one is refused for the same
        // action.
        assertTrue(security.validateOrigin("sec-trusted", "load"));
        assertFalse(security.validateOrigin("sec-stranger", "load"));
        // Credentials and service tokens are stored under separate keys and read back unchanged.
        // After removal, the credential is no longer present.
        security.credentials().store("sec-key", "s3cret");
        security.credentials().storeToken("sec-service", "tok");
        assertEquals("s3cret", security.credentials().retrieve("sec-key"));
        assertEquals("tok", security.credentials().getToken("sec-service"));
        security.credentials().remove("sec-key");
        assertFalse(security.credentials().hasCredential("sec-key"));
    }

    @Test
    void integrityPassesFailsAfterAChangeAndReportsUnknownPaths(@TempDir Path dir) throws IOException {
        IntegrityChecker checker = Hero.services().resolve(IntegrityChecker.class);
        Path file = Files.writeString(dir.resolve("mod.jar"), "original");
        // The hash computed from the file's current content is registered under its path string. A
        // check passes until the content changes, then fails. A path with no registered hash
        // reports NOT_FOUND.
        checker.registerHash(file.toString(), IntegrityChecker.computeHash(file));
        assertEquals(IntegrityChecker.IntegrityResult.PASS, checker.check(file.toString()));
        Files.writeString(file, "tampered");
        assertEquals(IntegrityChecker.IntegrityResult.FAIL, checker.check(file.toString()));
        assertEquals(IntegrityChecker.IntegrityResult.NOT_FOUND, checker.check(dir.resolve("other").toString()));
        // The registration is removed so that the checker does not keep this temporary path.
        checker.remove(file.toString());
    }

    @Test
    void auditLogFiltersBySeverityAndSubject() {
        SecurityAuditLog audit = Hero.services().resolve(SecurityAuditLog.class);
        // Entries written through the convenience method and through a full SecurityEvent both
        // appear under the subject, in the order they were logged.
        audit.log("login", "sec-audit", "ok", SecurityEvent.EventSeverity.INFO);
        audit.log(new SecurityEvent(null, "plugin", SecurityEvent.EventType.PLUGIN_LOAD,
            SecurityEvent.EventSeverity.CRITICAL, "unsigned", null, "sec-audit", null));
        List<SecurityAuditLog.AuditEntry> mine = audit.getEntriesBySubject("sec-audit");
        assertEquals(List.of("login", "plugin"), mine.stream().map(SecurityAuditLog.AuditEntry::action).toList());
        // Filtering at ERROR includes the CRITICAL entry and no INFO entries.
        assertTrue(audit.getEntries(SecurityEvent.EventSeverity.ERROR).stream()
            .anyMatch(e -> e.subject().equals("sec-audit") && e.detail().equals("unsigned")));
        assertTrue(audit.getEntries(SecurityEvent.EventSeverity.ERROR).stream()
            .noneMatch(e -> e.severity() == SecurityEvent.EventSeverity.INFO));
    }
}
