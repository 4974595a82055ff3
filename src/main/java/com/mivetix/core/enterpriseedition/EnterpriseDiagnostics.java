/*
 * Counts enterprise events in five atomic counters that callers bump through the record methods,
 * each of which also logs. The counters reflect only calls made here, not how many items any store
 * currently holds. reset sets every counter back to zero.
 */
package com.mivetix.core.enterpriseedition;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicInteger;

public class EnterpriseDiagnostics {
    private static final Logger log = LoggerFactory.getLogger(EnterpriseDiagnostics.class);
    private final AtomicInteger organizationCount = new AtomicInteger();
    private final AtomicInteger policyCount = new AtomicInteger();
    private final AtomicInteger deviceCount = new AtomicInteger();
    private final AtomicInteger deploymentCount = new AtomicInteger();
    private final AtomicInteger errorCount = new AtomicInteger();

    public void recordOrganizationCreated() {
        organizationCount.incrementAndGet();
        log.info("Enterprise diagnostics: organization created");
    }

    public void recordPolicyCreated() {
        policyCount.incrementAndGet();
        log.info("Enterprise diagnostics: policy created");
    }

    public void recordDeviceEnrolled() {
        deviceCount.incrementAndGet();
        log.info("Enterprise diagnostics: device enrolled");
    }

    public void recordDeployment() {
        deploymentCount.incrementAndGet();
        log.info("Enterprise diagnostics: deployment recorded");
    }

    public void recordError() {
        errorCount.incrementAndGet();
        log.warn("Enterprise diagnostics: error recorded");
    }

    public int totalOrganizations() { return organizationCount.get(); }
    public int totalPolicies() { return policyCount.get(); }
    public int totalDevices() { return deviceCount.get(); }
    public int totalDeployments() { return deploymentCount.get(); }
    public int errorCount() { return errorCount.get(); }

    /**
     * Each counter is read separately, so with concurrent record calls the report can mix values
     * from before and after an update; it is not one atomic snapshot.
     */
    public EnterpriseReport generateReport() {
        return new EnterpriseReport(
            organizationCount.get(),
            policyCount.get(),
            deviceCount.get(),
            deploymentCount.get(),
            errorCount.get(),
            Instant.now()
        );
    }

    /**
     * The five sets run one after another, so a record call made during reset may be kept or wiped
     * depending on which counter it hit.
     */
    public void reset() {
        organizationCount.set(0);
        policyCount.set(0);
        deviceCount.set(0);
        deploymentCount.set(0);
        errorCount.set(0);
    }
}
