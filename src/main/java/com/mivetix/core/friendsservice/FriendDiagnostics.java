/*
 * Counts friend requests, acceptances, blocks and errors in independent atomic counters, and
 * copies them into a FriendsServiceReport on demand. Each error is also logged with its source.
 */
package com.mivetix.core.friendsservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicLong;

public class FriendDiagnostics {

    private static final Logger log = LoggerFactory.getLogger(FriendDiagnostics.class);

    private final AtomicLong requests = new AtomicLong();
    private final AtomicLong acceptances = new AtomicLong();
    private final AtomicLong blocks = new AtomicLong();
    private final AtomicLong errorCount = new AtomicLong();

    public void recordRequest() {
        requests.incrementAndGet();
    }

    public void recordAcceptance() {
        acceptances.incrementAndGet();
    }

    public void recordBlock() {
        blocks.incrementAndGet();
    }

    public void recordError(String source, String message) {
        errorCount.incrementAndGet();
        log.error("Friends service error from {}: {}", source, message);
    }

    public long totalRequests() { return requests.get(); }
    public long totalAcceptances() { return acceptances.get(); }
    public long totalBlocks() { return blocks.get(); }
    public long errorCount() { return errorCount.get(); }

    /**
     * Each counter is read separately, so under concurrent updates the four values need not come
     * from the same instant.
     */
    public FriendsServiceReport generateReport() {
        return new FriendsServiceReport(
                requests.get(), acceptances.get(), blocks.get(), errorCount.get());
    }
}
