/*
 * Builds and owns one instance of each creator-economy component and exposes them through getters.
 * A single CreatorDiagnostics is created first and passed to the profile, revenue and payout
 * managers, so their counters land in one place. The analytics and license managers run without
 * it. The components hold no references to each other, so callers must coordinate them, for
 * example by recording a sale in both RevenueManager and AnalyticsManager.
 */
package com.mivetix.core.creator;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

public class CreatorEconomyManager {
    private static final Logger log = LoggerFactory.getLogger(CreatorEconomyManager.class);

    private final CreatorProfileManager profileManager;
    private final RevenueManager revenueManager;
    private final PayoutManager payoutManager;
    private final AnalyticsManager analyticsManager;
    private final LicenseManager licenseManager;
    private final CreatorDiagnostics diagnostics;

    public CreatorEconomyManager() {
        // Must exist before the managers that receive it are constructed.
        this.diagnostics = new CreatorDiagnostics();
        this.profileManager = new CreatorProfileManager(diagnostics);
        this.revenueManager = new RevenueManager(diagnostics);
        this.payoutManager = new PayoutManager(diagnostics);
        this.analyticsManager = new AnalyticsManager();
        this.licenseManager = new LicenseManager();
        log.info("CreatorEconomyManager initialized");
    }

    public CreatorProfileManager profileManager() { return profileManager; }
    public RevenueManager revenueManager() { return revenueManager; }
    public PayoutManager payoutManager() { return payoutManager; }
    public AnalyticsManager analyticsManager() { return analyticsManager; }
    public LicenseManager licenseManager() { return licenseManager; }
    public CreatorDiagnostics diagnostics() { return diagnostics; }
}
