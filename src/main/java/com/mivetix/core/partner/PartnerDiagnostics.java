package com.mivetix.core.partner;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Tracks partner program metrics and records errors.
 */
public class PartnerDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(PartnerDiagnostics.class);

    private final AtomicLong applicationCount = new AtomicLong();
    private final AtomicLong approvedCount = new AtomicLong();
    private final AtomicLong contractSignedCount = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    /**
     * Records an application submission.
     */
    public void recordApplication() {
        applicationCount.incrementAndGet();
    }

    /**
     * Records a partner approval.
     */
    public void recordPartnerApproved() {
        approvedCount.incrementAndGet();
    }

    /**
     * Records a contract signing.
     */
    public void recordContractSigned() {
        contractSignedCount.incrementAndGet();
    }

    /**
     * Records an error.
     *
     * @param source the error source.
     * @param message the error message.
     */
    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Partner error from {}: {}", source, message);
    }

    /** @return total applications received. */
    public long totalApplications() {
        return applicationCount.get();
    }

    /** @return total approved partners. */
    public long totalPartners() {
        return approvedCount.get();
    }

    /** @return total contracts signed. */
    public long totalContracts() {
        return contractSignedCount.get();
    }

    /** @return total error count. */
    public long errorCount() {
        return errorCount.get();
    }

    /**
     * Generates a partner program report.
     *
     * @return the partner report.
     */
    public PartnerReport generateReport() {
        return new PartnerReport(applicationCount.get(), approvedCount.get(),
                contractSignedCount.get(), errorCount.get());
    }
}
