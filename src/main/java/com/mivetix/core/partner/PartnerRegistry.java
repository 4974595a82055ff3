package com.mivetix.core.partner;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Manages partner registration and lookup.
 */
public class PartnerRegistry {

    private static final Logger log = LoggerFactory.getLogger(PartnerRegistry.class);

    private final Map<String, PartnerRecord> partners = new ConcurrentHashMap<>();

    /**
     * Registers a new partner.
     *
     * @param name the partner's name.
     * @param email the partner's email.
     * @param company the company name.
     * @param tier the partner tier.
     * @return the registered partner record.
     */
    public PartnerRecord register(String name, String email, String company, String tier) {
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        PartnerRecord record = new PartnerRecord(id, name, email, company, tier, false, 0L);
        partners.put(id, record);
        log.info("Partner registered: {} ({})", id, name);
        return record;
    }

    /**
     * Gets a partner by ID.
     *
     * @param partnerId the partner identifier.
     * @return the partner record, or null.
     */
    public PartnerRecord get(String partnerId) {
        return partners.get(partnerId);
    }

    /**
     * Updates a partner record.
     *
     * @param partnerId the partner identifier.
     * @param updated the updated partner record.
     * @return the updated partner record, or null if not found.
     */
    public PartnerRecord update(String partnerId, PartnerRecord updated) {
        if (partners.containsKey(partnerId)) {
            PartnerRecord record = new PartnerRecord(partnerId, updated.name(), updated.email(),
                    updated.company(), updated.tier(), updated.approved(), updated.approvedAt());
            partners.put(partnerId, record);
            log.info("Partner updated: {}", partnerId);
            return record;
        }
        return null;
    }

    /**
     * Searches partners by query string.
     *
     * @param query the search query.
     * @return list of matching partner records.
     */
    public List<PartnerRecord> search(String query) {
        String q = query.toLowerCase();
        return partners.values().stream()
                .filter(p -> p.name().toLowerCase().contains(q)
                        || p.company().toLowerCase().contains(q)
                        || p.email().toLowerCase().contains(q))
                .collect(Collectors.toList());
    }

    /**
     * Gets partners by tier.
     *
     * @param tier the partner tier.
     * @return list of partner records in the given tier.
     */
    public List<PartnerRecord> getByTier(String tier) {
        return partners.values().stream()
                .filter(p -> p.tier().equalsIgnoreCase(tier))
                .collect(Collectors.toList());
    }

    /**
     * Returns the total number of registered partners.
     *
     * @return partner count.
     */
    public int count() {
        return partners.size();
    }
}
