/*
 * Fronts the privacy components by owning one ConsentManager, DataClassifier, DataLifecycleManager
 * and PrivacyDiagnostics, and it wires the lifecycle manager to the same classifier. It updates
 * the diagnostics counters as it forwards calls. Callers can also reach each component through the
 * getters, and changes made that way skip the counters.
 */
package com.mivetix.core.privacy;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;

public class PrivacyManager {

    private static final Logger log = LoggerFactory.getLogger(PrivacyManager.class);
    private final ConsentManager consentManager = new ConsentManager();
    private final DataClassifier dataClassifier = new DataClassifier();
    /**
     * Shares dataClassifier, so entries created through getDataClassification are visible to
     * archiving and retention lookups.
     */
    private final DataLifecycleManager dataLifecycleManager = new DataLifecycleManager(dataClassifier);
    private final PrivacyDiagnostics diagnostics = new PrivacyDiagnostics();

    public ConsentManager getConsentManager() { return consentManager; }

    public DataClassifier getDataClassifier() { return dataClassifier; }

    public DataLifecycleManager getDataLifecycleManager() { return dataLifecycleManager; }

    public PrivacyDiagnostics getDiagnostics() { return diagnostics; }

    public DataClass getDataClassification(String dataType) {
        // Goes through classify, so an unknown type gets a stored 90-day unclassified entry
        // instead of null.
        return dataClassifier.classify(dataType);
    }

    public void setConsent(String userId, String purpose, boolean granted) {
        consentManager.setConsent(userId, purpose, granted);
        diagnostics.recordConsentChange();
    }

    public boolean hasConsent(String userId, String purpose) {
        return consentManager.hasConsent(userId, purpose);
    }

    public List<DataClass> getUserDataClasses(String userId) {
        return dataClassifier.getAllClassifications();
    }

    public DataReport getUserDataReport(String userId) {
        List<DataClass> dataClasses = dataClassifier.getAllClassifications();
        Map<String, Boolean> consents = consentManager.getAllConsents(userId);
        String retentionPolicy = "standard";
        return new DataReport(userId, dataClasses, consents, retentionPolicy);
    }

    public boolean requestDataExport(String userId) {
        diagnostics.recordDataExport();
        log.info("Data export requested for user {}", userId);
        return true;
    }

    public boolean requestAccountDeletion(String userId) {
        diagnostics.recordDeletionRequest();
        // A zero delay sets the deadline to now, so the following processPendingDeletions removes
        // it. That call also clears any other user's overdue deletions, and its count is
        // discarded.
        dataLifecycleManager.scheduleDeletion(userId, 0);
        dataLifecycleManager.processPendingDeletions();
        // Runs after the deletion step and logs a false entry for each purpose that was granted;
        // hasConsent then returns false for every purpose of this user.
        consentManager.revokeAll(userId);
        log.info("Account deletion requested for user {}", userId);
        return true;
    }
}
