package com.mivetix.core.affiliate;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Creates referral links and counts their clicks and conversions. */
public class ReferralService {
    private static final Logger log = LoggerFactory.getLogger(ReferralService.class);
    private final Map<String, ReferralLink> links = new ConcurrentHashMap<>();

    /** Creates a new link with a fresh id for the affiliate and product. */
    public ReferralLink createLink(String affiliateId, String productId) {
        ReferralLink link = new ReferralLink(UUID.randomUUID().toString(), affiliateId, productId);
        links.put(link.linkId(), link);
        log.info("Created referral link {} for affiliate {} product {}", link.linkId(), affiliateId, productId);
        return link;
    }

    /** Counts a click on the link; unknown links are ignored. */
    public void recordClick(String linkId) {
        ReferralLink link = getLink(linkId);
        if (link != null) link.addClick();
    }

    /** Counts a conversion on the link; unknown links are ignored. */
    public void recordConversion(String linkId) {
        ReferralLink link = getLink(linkId);
        if (link != null) link.addConversion();
    }

    /** The link with this id, or null. */
    public ReferralLink getLink(String linkId) {
        return linkId == null ? null : links.get(linkId);
    }

    /** Clicks on the link, 0 when unknown. */
    public int getClickCount(String linkId) {
        ReferralLink link = getLink(linkId);
        return link == null ? 0 : link.clickCount();
    }
}
