/*
 * Coordinates the affiliate flow: registering accounts, creating referral links, counting clicks,
 * crediting commissions on conversions and paying out pending balances. Accounts, links, payouts
 * and conversion records live in per-affiliate ConcurrentHashMaps with CopyOnWriteArrayList
 * values, while ReferralService, CommissionEngine, ConversionTracker and FraudDetection do the
 * per-link work. Each computed AffiliateStats is cached per affiliate, and every method that
 * changes an affiliate's data drops that cache entry so the next getStats recomputes it.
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

public class AffiliateManager {

    private static final Logger log = LoggerFactory.getLogger(AffiliateManager.class);

    private final Map<String, AffiliateAccount> accounts = new ConcurrentHashMap<>();
    private final Map<String, List<ReferralLink>> affiliateLinks = new ConcurrentHashMap<>();
    private final Map<String, List<PayoutRecord>> payoutHistory = new ConcurrentHashMap<>();
    private final Map<String, List<ConversionRecord>> conversionRecords = new ConcurrentHashMap<>();

    private final ReferralService referralService;
    private final CommissionEngine commissionEngine;
    private final ConversionTracker conversionTracker;
    private final FraudDetection fraudDetection;
    private final AffiliateDiagnostics diagnostics;

    /**
     * Cached AffiliateStats per affiliate id; entries are removed on any change and rebuilt lazily
     * by getStats.
     */
    private final Map<String, AffiliateStats> statsCache = new ConcurrentHashMap<>();

    public AffiliateManager(ReferralService referralService,
                            CommissionEngine commissionEngine,
                            ConversionTracker conversionTracker,
                            FraudDetection fraudDetection,
                            AffiliateDiagnostics diagnostics) {
        this.referralService = referralService;
        this.commissionEngine = commissionEngine;
        this.conversionTracker = conversionTracker;
        this.fraudDetection = fraudDetection;
        this.diagnostics = diagnostics;
    }

    /**
     * Starts active with zero earned and zero pending; each call makes a new affiliate id, so
     * registering the same user twice creates two accounts.
     */
    public AffiliateAccount registerAffiliate(String userId, String paymentEmail) {
        String affiliateId = UUID.randomUUID().toString();
        AffiliateAccount account = new AffiliateAccount(affiliateId, userId, paymentEmail,
                Instant.now(), true, 0.0, 0.0);
        accounts.put(affiliateId, account);
        diagnostics.recordAffiliateRegistered();
        log.info("Registered affiliate {} for user {}", affiliateId, userId);
        return account;
    }

    public ReferralLink createReferralLink(String affiliateId, String productId) {
        ReferralLink link = referralService.createLink(affiliateId, productId);
        affiliateLinks.computeIfAbsent(affiliateId, k -> new CopyOnWriteArrayList<>()).add(link);
        statsCache.remove(affiliateId);
        return link;
    }

    /**
     * The click is counted both in ReferralService and in ConversionTracker; the affiliate's cache
     * entry is dropped only when the link is found.
     */
    public void recordClick(String linkId, String referrer) {
        referralService.recordClick(linkId);
        conversionTracker.trackClick(linkId);
        ReferralLink link = referralService.getLink(linkId);
        if (link != null) {
            statsCache.remove(link.affiliateId());
        }
    }

    /**
     * Order matters: the commission record, the tracker entry and the per-affiliate conversion
     * list are all written before the fraud check, so a conversion flagged as fraudulent stays in
     * those stores while the account is not credited and false is returned.
     */
    public boolean recordConversion(String linkId, String userId, double amount) {
        ReferralLink link = referralService.getLink(linkId);
        if (link == null) {
            diagnostics.recordError();
            return false;
        }

        ConversionRecord conv = commissionEngine.recordConversion(link.affiliateId(), linkId, userId, amount);
        conversionTracker.trackConversion(linkId, userId, amount);

        conversionRecords.computeIfAbsent(link.affiliateId(), k -> new CopyOnWriteArrayList<>()).add(conv);

        // The conversion count passed to the fraud check already includes the conversion tracked
        // just above.
        FraudVerdict verdict = fraudDetection.analyzeConversion(conv.conversionId(), amount,
                referralService.getClickCount(linkId), conversionTracker.getConversions(linkId).size());
        if ("fraudulent".equals(verdict.verdict())) {
            fraudDetection.flagSuspicious(linkId, conv.conversionId());
            diagnostics.recordError();
            log.warn("Conversion {} flagged as fraudulent", conv.conversionId());
            return false;
        }

        diagnostics.recordConversion(amount);
        referralService.recordConversion(linkId);
        // Credits the commission to both lifetime earnings and pending balance; if the affiliate
        // has no account, computeIfPresent leaves the map unchanged.
        accounts.computeIfPresent(link.affiliateId(), (id, a) -> new AffiliateAccount(id, a.userId(), a.paymentEmail(),
                a.registeredAt(), a.active(), a.totalEarned() + conv.commission(), a.pendingBalance() + conv.commission()));
        statsCache.remove(link.affiliateId());
        log.info("Conversion recorded for link {} user {} amount {}", linkId, userId, amount);
        return true;
    }

    /**
     * Totals are summed over the links stored for this affiliate. Example: links with 120 and 80
     * clicks and 6 and 4 conversions give 200 clicks, 10 conversions and a rate of 0.05; with no
     * clicks the rate is 0.0. activeLinks counts every stored link.
     */
    public AffiliateStats getStats(String affiliateId) {
        AffiliateStats cached = statsCache.get(affiliateId);
        if (cached != null) {
            return cached;
        }

        List<ReferralLink> links = affiliateLinks.getOrDefault(affiliateId, List.of());
        int totalClicks = links.stream().mapToInt(ReferralLink::clickCount).sum();
        int totalConversions = links.stream().mapToInt(ReferralLink::conversionCount).sum();
        double conversionRate = totalClicks > 0 ? (double) totalConversions / totalClicks : 0.0;

        AffiliateAccount account = accounts.get(affiliateId);
        double totalEarned = account != null ? account.totalEarned() : 0.0;
        double pendingBalance = account != null ? account.pendingBalance() : 0.0;
        int activeLinks = links.size();
        List<PayoutRecord> payouts = payoutHistory.getOrDefault(affiliateId, List.of());

        AffiliateStats stats = new AffiliateStats(affiliateId, totalClicks, totalConversions,
                conversionRate, totalEarned, pendingBalance, activeLinks, payouts.size());
        statsCache.put(affiliateId, stats);
        return stats;
    }

    /**
     * Pays out the whole pending balance, which may be 0, then resets pending to 0 while leaving
     * total earned as it was; returns null for an unknown affiliate. The logged amount comes from
     * the account read before the reset.
     */
    public PayoutRecord requestPayout(String affiliateId) {
        AffiliateAccount account = accounts.get(affiliateId);
        if (account == null) {
            return null;
        }

        String payoutId = UUID.randomUUID().toString();
        PayoutRecord payout = new PayoutRecord(payoutId, affiliateId, account.pendingBalance(),
                "pending", Instant.now(), null, null);
        payoutHistory.computeIfAbsent(affiliateId, k -> new CopyOnWriteArrayList<>()).add(payout);
        accounts.put(affiliateId, new AffiliateAccount(affiliateId, account.userId(), account.paymentEmail(),
                account.registeredAt(), account.active(), account.totalEarned(), 0.0));
        diagnostics.recordPayout();
        statsCache.remove(affiliateId);

        log.info("Payout requested for affiliate {} amount {}", affiliateId, account.pendingBalance());
        return payout;
    }

    /**
     * Returns the stored list itself, or an immutable empty list when there is none.
     */
    public List<PayoutRecord> getPayoutHistory(String affiliateId) {
        return payoutHistory.getOrDefault(affiliateId, List.of());
    }
}
