/*
 * Chooses a conflict strategy per file, using a per-file override when one is set and otherwise a
 * shared default that starts as LAST_WRITE_WINS, and offers a simple text merge; it never touches
 * files itself.
 */
package com.mivetix.core.cloud;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.nio.file.Path;
import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConflictResolver {

    private static final Logger log = LoggerFactory.getLogger(ConflictResolver.class);

    public enum ConflictStrategy {
        LOCAL_WINS,
        REMOTE_WINS,
        LAST_WRITE_WINS,
        MERGE,
        MANUAL
    }

    public record Conflict(
            String fileId,
            Path localPath,
            Path remotePath,
            Instant localModified,
            Instant remoteModified,
            String localHash,
            String remoteHash) {}

    private final Map<String, ConflictStrategy> strategyOverrides = new ConcurrentHashMap<>();
    private volatile ConflictStrategy defaultStrategy = ConflictStrategy.LAST_WRITE_WINS;

    public void setDefaultStrategy(ConflictStrategy strategy) {
        this.defaultStrategy = strategy;
        log.info("Default conflict strategy set to: {}", strategy);
    }

    public ConflictStrategy getDefaultStrategy() {
        return defaultStrategy;
    }

    public void setStrategy(String fileId, ConflictStrategy strategy) {
        strategyOverrides.put(fileId, strategy);
    }

    public ConflictStrategy resolve(Conflict conflict) {
        // Overrides match fileId exactly; a file without one gets the default current at call
        // time.
        ConflictStrategy strategy = strategyOverrides.getOrDefault(
                conflict.fileId(), defaultStrategy);

        log.info("Resolving conflict for {} with strategy: {}", conflict.fileId(), strategy);

        // The caller applies the returned strategy.
        return strategy;
    }

    /** Concatenates local and remote content around a merge marker */
    public String mergeContent(String localContent, String remoteContent) {
        // Identical content is returned unchanged; otherwise both versions are kept, local first.
        // Example: "a" and "b" give "a\n--- MERGED ---\nb".
        if (localContent.equals(remoteContent)) {
            return localContent;
        }

        String merged = localContent + "\n--- MERGED ---\n" + remoteContent;

        log.info("Auto-merged content for conflicting file");
        return merged;
    }

    /** Clear all strategy overrides */
    public void clearOverrides() {
        // Afterwards every file falls back to the default strategy.
        strategyOverrides.clear();
    }

}
