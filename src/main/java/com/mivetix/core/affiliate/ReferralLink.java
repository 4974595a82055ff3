/*
 * Holds a referral link's fixed ids and its click and conversion counters. Only classes in this
 * package can increment the counters, while anyone can read them.
 */
package com.mivetix.core.affiliate;

import java.util.concurrent.atomic.AtomicInteger;

public class ReferralLink {
    private final String linkId;
    private final String affiliateId;
    private final String productId;
    /**
     * Both counters start at zero and are atomic, so concurrent clicks or conversions on one link
     * are all counted.
     */
    private final AtomicInteger clicks = new AtomicInteger();
    private final AtomicInteger conversions = new AtomicInteger();

    public ReferralLink(String linkId, String affiliateId, String productId) {
        this.linkId = linkId;
        this.affiliateId = affiliateId;
        this.productId = productId;
    }

    public String linkId() { return linkId; }

    public String affiliateId() { return affiliateId; }

    public String productId() { return productId; }

    public int clickCount() { return clicks.get(); }

    public int conversionCount() { return conversions.get(); }

    void addClick() { clicks.incrementAndGet(); }

    void addConversion() { conversions.incrementAndGet(); }
}
