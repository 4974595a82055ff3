/*
 * Tracks connections handed out and returned as counters and ids, not as real database sessions.
 * acquireConnection mints a new id, records it as active and takes one from the idle count.
 * releaseConnection removes the id and adds one back to idle. getPoolStatus bundles the active,
 * idle and limit values into a snapshot.
 */
package com.mivetix.core.database;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages database connection pooling.
 */
public class ConnectionPool {
    private static final Logger log = LoggerFactory.getLogger(ConnectionPool.class);

    private final ConcurrentHashMap<String, ConnectionInfo> activeConnections;
    /**
     * Starts at 5 and is adjusted on each acquire and release, separately from the size of the
     * active map.
     */
    private final AtomicInteger idleConnections;
    private final AtomicInteger maxConnections;
    private final AtomicInteger connectionCounter;

    public ConnectionPool() {
        this.activeConnections = new ConcurrentHashMap<>();
        this.idleConnections = new AtomicInteger(5); // Start with 5 idle
        this.maxConnections = new AtomicInteger(20);
        this.connectionCounter = new AtomicInteger();
    }

    /**
     * Acquire a connection from the pool.
     */
    public ConnectionInfo acquireConnection() {
        // Each call mints a fresh id (conn-1, conn-2 and so on); no existing connection is reused.
        String id = "conn-" + connectionCounter.incrementAndGet();
        long now = Instant.now().toEpochMilli();

        ConnectionInfo info = new ConnectionInfo(id, now, "active");
        activeConnections.put(id, info);
        // Floors at zero. After six acquires from the starting 5 it is 0, and releasing all six
        // then raises it to 6.
        idleConnections.updateAndGet(n -> Math.max(0, n - 1));

        log.info("Acquired connection {}", id);
        return info;
    }

    /**
     * Release a connection back to the pool.
     */
    public void releaseConnection(String connectionId) {
        if (connectionId == null) {
            return;
        }

        ConnectionInfo removed = activeConnections.remove(connectionId);
        // Unknown or already released ids are ignored, so a double release does not inflate the
        // idle count.
        if (removed != null) {
            idleConnections.incrementAndGet();
            log.info("Released connection {}", connectionId);
        }
    }

    /**
     * Get active connection count.
     */
    public int getActiveConnections() {
        return activeConnections.size();
    }

    /**
     * Get idle connection count.
     */
    public int getIdleConnections() {
        return idleConnections.get();
    }

    /**
     * Get max connection limit.
     */
    public int getMaxConnections() {
        return maxConnections.get();
    }

    /**
     * Set max connection limit.
     */
    public void setMaxConnections(int max) {
        // Zero and negative limits are ignored and the current limit, initially 20, stays.
        if (max > 0) {
            maxConnections.set(max);
            log.info("Set max connections to {}", max);
        }
    }

    /**
     * Get pool status.
     */
    public PoolStatus getPoolStatus() {
        // The pending field is always reported as 0.
        return new PoolStatus(
            activeConnections.size(),
            idleConnections.get(),
            maxConnections.get(),
            0 // pending
        );
    }
}
