/*
 * Checks the privacy manager from the service registry. It covers per-user consent flags, the
 * classification of data types with their retention, the per-user data report, and how export and
 * deletion requests feed the diagnostics counters. The manager and its counters are shared, so ids
 * carry the pv-t prefix and report figures are compared before and after each action.
 */
package com.mivetix.core.privacy;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PrivacyManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static PrivacyManager privacy() { return Hero.services().resolve(PrivacyManager.class); }

    @Test
    void consentIsGrantedAndRevoked() {
        PrivacyManager p = privacy();
        p.setConsent("pv-t-u1", "analytics", true);
        p.setConsent("pv-t-u1", "ads", false);
        assertTrue(p.hasConsent("pv-t-u1", "analytics"));
        assertFalse(p.hasConsent("pv-t-u1", "ads"));
        // A purpose never set and a user never seen both read as no consent.
        assertFalse(p.hasConsent("pv-t-u1", "crash"));
        assertFalse(p.hasConsent("pv-t-nobody", "analytics"));
    }

    @Test
    void dataTypesAreClassified() {
        PrivacyManager p = privacy();
        // email is a known type. An unknown name such as pv-t-ip gets an unclassified class with
        // 90 and both flags false.
        assertEquals(new DataClass("email", "personal", 365, true, true), p.getDataClassification("email"));
        assertEquals(new DataClass("pv-t-ip", "unclassified", 90, false, false), p.getDataClassification("pv-t-ip"));
        // The retention is passed as the string 30 and comes back as the number 30. The single
        // true argument fills both boolean fields of the stored class.
        p.getDataClassifier().registerClassification("pv-t-health", "sensitive", "30", true);
        assertEquals(new DataClass("pv-t-health", "sensitive", 30, true, true), p.getDataClassification("pv-t-health"));
        DataLifecycleManager life = p.getDataLifecycleManager();
        assertEquals(30, life.getRetentionPeriod("pv-t-health"));
        // An unregistered type falls back to 90 and cannot be archived, while a registered type
        // can be archived.
        assertEquals(90, life.getRetentionPeriod("pv-t-never-seen"));
        assertTrue(life.archiveData("pv-t-u9", "pv-t-health"));
        assertFalse(life.archiveData("pv-t-u9", "pv-t-never-seen"));
    }

    @Test
    void dataReportListsClassesAndConsents() {
        PrivacyManager p = privacy();
        p.setConsent("pv-t-u2", "analytics", true);
        DataReport r = p.getUserDataReport("pv-t-u2");
        // The report holds only the consent set for this user and the standard retention policy.
        // Its data classes match getUserDataClasses for the same user.
        assertEquals(Map.of("analytics", true), r.consents());
        assertEquals("standard", r.retentionPolicy());
        assertTrue(r.dataClasses().contains(p.getDataClassification("username")));
        assertEquals(p.getUserDataClasses("pv-t-u2").size(), r.dataClasses().size());
    }

    @Test
    void exportAndDeletionRequestsAreCountedAndDeletionRevokesConsent() {
        PrivacyManager p = privacy();
        PrivacyReport before = p.getDiagnostics().generateReport();
        p.setConsent("pv-t-u3", "analytics", true);
        p.setConsent("pv-t-u4", "analytics", true);
        assertTrue(p.requestDataExport("pv-t-u3"));
        // Deletion removes every consent of pv-t-u3, so its report shows none. pv-t-u4 keeps its
        // analytics consent.
        assertTrue(p.requestAccountDeletion("pv-t-u3"));
        assertFalse(p.hasConsent("pv-t-u3", "analytics"));
        assertTrue(p.hasConsent("pv-t-u4", "analytics"));
        assertEquals(Map.of(), p.getUserDataReport("pv-t-u3").consents());
        // After the request, processPendingDeletions finds nothing to process.
        assertEquals(0, p.getDataLifecycleManager().processPendingDeletions());
        // The consent history keeps changes in order: the grant at index 0 and the revocation
        // caused by deletion at index 1.
        assertFalse(p.getConsentManager().getConsentHistory("pv-t-u3").get(1).granted());
        PrivacyReport after = p.getDiagnostics().generateReport();
        // One export and one deletion request are counted. Consent changes rise by 2, the two
        // grants, so the revocation that deletion causes does not add to that counter.
        assertEquals(before.totalDataExports() + 1, after.totalDataExports());
        assertEquals(before.totalDeletionRequests() + 1, after.totalDeletionRequests());
        assertEquals(before.totalConsentChanges() + 2, after.totalConsentChanges());
    }
}
