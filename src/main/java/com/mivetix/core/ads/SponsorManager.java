/*
 * Registry of sponsors under random ids, each paired with a list of its campaign ids, plus a count
 * of currently registered sponsors. Registration and removal update the sponsor map, the
 * campaign-list map and the counter together.
 */
package com.mivetix.core.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SponsorManager {

    public record Sponsor(String sponsorId, String name, String contact, String tier, long registeredAt) {}

    private final ConcurrentMap<String, Sponsor> sponsors = new ConcurrentHashMap<>();
    /**
     * Created empty at registration; lists leave this class only as copies.
     */
    private final ConcurrentMap<String, List<String>> sponsorCampaigns = new ConcurrentHashMap<>();
    private final AtomicInteger count = new AtomicInteger();

    public Sponsor registerSponsor(String name, String contact, String tier) {
        String sponsorId = UUID.randomUUID().toString();
        Sponsor s = new Sponsor(sponsorId, name, contact, tier, System.currentTimeMillis());
        sponsors.put(sponsorId, s);
        sponsorCampaigns.put(sponsorId, new ArrayList<>());
        count.incrementAndGet();
        return s;
    }

    /**
     * Returns false for a null or unknown id without touching the count, so the counter tracks
     * live sponsors rather than all registrations.
     */
    public boolean unregisterSponsor(String sponsorId) {
        if (sponsorId == null) return false;
        Sponsor removed = sponsors.remove(sponsorId);
        if (removed == null) return false;
        sponsorCampaigns.remove(sponsorId);
        count.decrementAndGet();
        return true;
    }

    public Sponsor getSponsor(String sponsorId) {
        if (sponsorId == null) return null;
        return sponsors.get(sponsorId);
    }

    /**
     * Unknown or removed sponsors yield an empty list.
     */
    public List<String> getSponsorCampaigns(String sponsorId) {
        List<String> campaigns = sponsorCampaigns.get(sponsorId);
        return campaigns == null ? List.of() : List.copyOf(campaigns);
    }

    /**
     * A snapshot in no particular order.
     */
    public List<Sponsor> all() {
        return List.copyOf(sponsors.values());
    }

    public int count() {
        return count.get();
    }
}
