/*
 * Creates referral links under random UUID ids, stores them in a concurrent map, and routes click
 * and conversion events to the matching link by id. The recorders ignore null or unknown ids, and
 * the click count reads as zero for them.
 */
package com.mivetix.core.affiliate;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReferralService {
    private static final Logger log = LoggerFactory.getLogger(ReferralService.class);
    private final Map<String, ReferralLink> links = new ConcurrentHashMap<>();

    public ReferralLink createLink(String affiliateId, String productId) {
        ReferralLink link = new ReferralLink(UUID.randomUUID().toString(), affiliateId, productId);
        links.put(link.linkId(), link);
        log.info("Created referral link {} for affiliate {} product {}", link.linkId(), affiliateId, productId);
        return link;
    }

    public void recordClick(String linkId) {
        ReferralLink link = getLink(linkId);
        // A missing link drops the event without an error.
        if (link != null) link.addClick();
    }

    public void recordConversion(String linkId) {
        ReferralLink link = getLink(linkId);
        if (link != null) link.addConversion();
    }

    public ReferralLink getLink(String linkId) {
        // Null is checked here because ConcurrentHashMap.get throws on a null key.
        return linkId == null ? null : links.get(linkId);
    }

    public int getClickCount(String linkId) {
        ReferralLink link = getLink(linkId);
        return link == null ? 0 : link.clickCount();
    }
}
