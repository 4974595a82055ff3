/*
 * Classifies one conversion by comparing its conversion count with its click count, and keeps, for
 * each link id, a list of conversion ids flagged as suspicious. Both the map and its lists are
 * concurrent, so several threads can flag at once.
 */
package com.mivetix.core.affiliate;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FraudDetection {
    private static final Logger log = LoggerFactory.getLogger(FraudDetection.class);
    private final Map<String, List<String>> flagged = new ConcurrentHashMap<>();

    public FraudVerdict analyzeConversion(String conversionId, double amount, int clickCount, int conversionCount) {
        // More conversions than clicks yields "fraudulent". Equal counts, such as 3 clicks and 3
        // conversions, yield "clean".
        String verdict = conversionCount > clickCount ? "fraudulent" : "clean";
        log.debug("Conversion {} amount {} ({} clicks, {} conversions): {}", conversionId, amount, clickCount, conversionCount, verdict);
        return new FraudVerdict(conversionId, verdict);
    }

    public void flagSuspicious(String linkId, String conversionId) {
        // computeIfAbsent creates a link's list atomically, so concurrent first flags on one link
        // share a single list; repeated ids are kept.
        flagged.computeIfAbsent(linkId, k -> new CopyOnWriteArrayList<>()).add(conversionId);
        log.warn("Flagged conversion {} on link {}", conversionId, linkId);
    }
}
