/*
 * Tracks the next renewal time in epoch milliseconds for each subscription id. A renewal counts as
 * due when its time is on or before now plus a grace period, which defaults to one day. Processing
 * moves each successful renewal 30 days past the current time, while a failed one keeps its date
 * and is picked up again on the next run. getDueRenewals uses the same test without changing
 * anything.
 */
package com.mivetix.core.billingservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RenewalScheduler {

    private static final Logger log = LoggerFactory.getLogger(RenewalScheduler.class);

    private final Map<String, Long> renewals;
    private final Set<String> dueRenewals;
    private long gracePeriod;

    public RenewalScheduler() {
        this.renewals = new ConcurrentHashMap<>();
        this.dueRenewals = ConcurrentHashMap.newKeySet();
        // 86,400,000 ms is one day.
        this.gracePeriod = 86_400_000L;
    }

    /**
     * Scheduling an id that already has a date replaces that date.
     */
    public void scheduleRenewal(String subId, long nextRenewalDate) {
        if (subId == null) {
            return;
        }
        renewals.put(subId, nextRenewalDate);
        log.info("Scheduled renewal for {} at {}", subId, nextRenewalDate);
    }

    public List<RenewalResult> processDueRenewals() {
        long now = Instant.now().toEpochMilli();
        ArrayList<RenewalResult> results = new ArrayList<>();

        // Copies the due ids first, so the map can be updated in the loop below. For example, with
        // now = 1,000,000 and the default grace period, every date up to 87,400,000 is due,
        // including dates already in the past.
        ArrayList<String> due = new ArrayList<>(renewals.entrySet().stream()
                .filter(e -> e.getValue() <= now + gracePeriod)
                .map(Map.Entry::getKey)
                .toList());

        for (String subId : due) {
            boolean success = Math.random() > 0.1;
            // 30 × 86,400,000 = 2,592,000,000 ms, counted from the processing time and not from
            // the old due date.
            long nextRenewal = now + 86_400_000L * 30;
            String message = success ? "renewal successful" : "renewal failed";
            results.add(new RenewalResult(subId, success, message, nextRenewal));
            // A failed renewal keeps its old date, so it stays due on later runs.
            if (success) {
                renewals.put(subId, nextRenewal);
                dueRenewals.remove(subId);
            }
            log.info("Processed renewal for {}: {}", subId, message);
        }
        return List.copyOf(results);
    }

    /**
     * An id that is not scheduled leaves both collections unchanged.
     */
    public void cancelRenewal(String subId) {
        if (subId == null) {
            return;
        }
        renewals.remove(subId);
        dueRenewals.remove(subId);
        log.info("Cancelled renewal for {}", subId);
    }

    public List<String> getDueRenewals() {
        long now = Instant.now().toEpochMilli();
        List<String> due = renewals.entrySet().stream()
                .filter(e -> e.getValue() <= now + gracePeriod)
                .map(Map.Entry::getKey)
                .toList();
        return List.copyOf(due);
    }

    /**
     * Any value is accepted. A negative period, such as -3,600,000, makes a renewal due only once
     * its date is at least that far in the past.
     */
    public void setGracePeriod(long periodMs) {
        this.gracePeriod = periodMs;
        log.info("Grace period set to {} ms", periodMs);
    }
}
