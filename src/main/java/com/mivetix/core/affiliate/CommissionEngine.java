/*
 * Computes commissions as amount times a per-affiliate rate, falling back to a default of 0.10,
 * and keeps every resulting ConversionRecord in memory per affiliate.
 */
package com.mivetix.core.affiliate;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommissionEngine {

    private static final Logger log = LoggerFactory.getLogger(CommissionEngine.class);

    private double defaultRate = 0.10;

    private final Map<String, Double> customRates = new ConcurrentHashMap<>();
    private final Map<String, List<ConversionRecord>> affiliateConversions = new ConcurrentHashMap<>();

    /**
     * Example: 250.0 at the default rate gives 25.0, and after setCommissionRate(id, 0.15) it
     * gives 37.5. A null affiliate id throws NullPointerException, as ConcurrentHashMap rejects
     * null keys.
     */
    public double calculateCommission(double amount, String affiliateId) {
        double rate = customRates.getOrDefault(affiliateId, defaultRate);
        return amount * rate;
    }

    /**
     * No range check: the rate is stored as given and replaces any earlier custom rate.
     */
    public void setCommissionRate(String affiliateId, double rate) {
        customRates.put(affiliateId, rate);
        log.info("Set commission rate for {} to {}", affiliateId, rate);
    }

    public double getCommissionRate(String affiliateId) {
        return customRates.getOrDefault(affiliateId, defaultRate);
    }

    /**
     * Commission is fixed at recording time from the current rate, so a later rate change does not
     * alter existing records; status is always completed.
     */
    public ConversionRecord recordConversion(String affiliateId, String linkId, String userId, double amount) {
        String conversionId = UUID.randomUUID().toString();
        double commission = calculateCommission(amount, affiliateId);
        ConversionRecord record = new ConversionRecord(conversionId, linkId, userId, amount,
                commission, Instant.now(), "completed");
        affiliateConversions.computeIfAbsent(affiliateId, k -> new CopyOnWriteArrayList<>()).add(record);
        log.info("Recorded conversion {} for link {} amount {} commission {}",
                conversionId, linkId, amount, commission);
        return record;
    }

    public List<ConversionRecord> getAffiliateConversions(String affiliateId) {
        return affiliateConversions.getOrDefault(affiliateId, List.of());
    }
}
