/*
 * Creates donation records with random UUID ids and stores them in memory. Each id is indexed by
 * donor and by recipient, and its amount is added to a running total. The lookup methods turn
 * those per-donor and per-recipient id lists back into records in insertion order.
 */
package com.mivetix.core.donations;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

public class DonationService {

    private static final Logger log = LoggerFactory.getLogger(DonationService.class);

    private final Map<String, DonationRecord> donations = new ConcurrentHashMap<>();
    private final Map<String, List<String>> userDonations = new ConcurrentHashMap<>();
    private final Map<String, List<String>> recipientDonations = new ConcurrentHashMap<>();
    /**
     * Keeps the running sum as a boxed Double. updateAndGet retries its compare-and-set so
     * concurrent adds are not lost, but ordinary double rounding applies: 0.1 plus 0.2 gives
     * 0.30000000000000004.
     */
    private final AtomicReference<Double> totalDonated = new AtomicReference<>(0.0);

    public DonationRecord createDonation(String donorId, String recipientId, double amount, String currency, boolean recurring) {
        String donationId = java.util.UUID.randomUUID().toString();
        DonationRecord record = new DonationRecord(donationId, donorId, recipientId, amount, currency, recurring, Instant.now(), "completed");
        // Stored before the id enters the index lists, so a reader who finds the id in an index
        // can resolve it to a record.
        donations.put(donationId, record);

        userDonations.computeIfAbsent(donorId, k -> new CopyOnWriteArrayList<>()).add(donationId);
        recipientDonations.computeIfAbsent(recipientId, k -> new CopyOnWriteArrayList<>()).add(donationId);
        totalDonated.updateAndGet(v -> v + amount);

        log.info("Donation {} created: {} -> {} amount {}", donationId, donorId, recipientId, amount);
        return record;
    }

    public DonationRecord getDonation(String donationId) {
        return donations.get(donationId);
    }

    public List<DonationRecord> getUserDonations(String donorId) {
        // An unknown donor gives an empty list rather than null.
        return userDonations.getOrDefault(donorId, List.of()).stream()
                .map(donations::get)
                .toList();
    }

    public List<DonationRecord> getRecipientDonations(String recipientId) {
        return recipientDonations.getOrDefault(recipientId, List.of()).stream()
                .map(donations::get)
                .toList();
    }

    public double getTotalDonated() {
        return totalDonated.get();
    }
}
