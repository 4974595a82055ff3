package com.mivetix.core.affiliate;

import java.util.concurrent.atomic.AtomicInteger;

/** A referral link of one affiliate for one product, with its live click and conversion counts. */
public class ReferralLink {
    private final String linkId;
    private final String affiliateId;
    private final String productId;
    private final AtomicInteger clicks = new AtomicInteger();
    private final AtomicInteger conversions = new AtomicInteger();

    /** Creates a link with no clicks or conversions yet. */
    public ReferralLink(String linkId, String affiliateId, String productId) {
        this.linkId = linkId;
        this.affiliateId = affiliateId;
        this.productId = productId;
    }

    /** The link's id. */
    public String linkId() { return linkId; }

    /** The affiliate who owns the link. */
    public String affiliateId() { return affiliateId; }

    /** The product the link refers to. */
    public String productId() { return productId; }

    /** Clicks counted so far. */
    public int clickCount() { return clicks.get(); }

    /** Conversions counted so far. */
    public int conversionCount() { return conversions.get(); }

    /** Counts one click. */
    void addClick() { clicks.incrementAndGet(); }

    /** Counts one conversion. */
    void addConversion() { conversions.incrementAndGet(); }
}
