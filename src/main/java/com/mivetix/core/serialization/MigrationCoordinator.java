package com.mivetix.core.serialization;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MigrationCoordinator {

    private static final Logger log = LoggerFactory.getLogger(MigrationCoordinator.class);

    private final List<MigrationStrategy> strategies = new ArrayList<>();
    private final Map<String, Integer> migrationTargets = new ConcurrentHashMap<>();

    public void addStrategy(MigrationStrategy strategy) {
        strategies.add(strategy);
        strategies.sort(java.util.Comparator.comparingInt(MigrationStrategy::fromVersion));
    }

    /**
     * Resolves a schema at its current version to the migration-target version, applying
     * each matching {@link MigrationStrategy} from the schema's version up, in ascending {@code fromVersion} order.
     * If the target version is not greater than the source version, returns the input unchanged.
     * Each applied migration is logged at DEBUG level.
     *
     * @param schema the schema definition to resolve; must not be null
     * @return the migrated schema definition, or the input if current
     */
    public SchemaDefinition resolve(SchemaDefinition schema) {
        int targetVersion = migrationTargets.getOrDefault(schema.schemaId(), schema.version());
        if (targetVersion <= schema.version()) {
            return schema;
        }
        SchemaDefinition current = schema;
        for (MigrationStrategy strategy : strategies) {
            if (strategy.schemaId().equals(schema.schemaId()) && strategy.fromVersion() >= schema.version()
                    && strategy.fromVersion() < targetVersion) {
                current = strategy.migrate(current);
                log.debug("Migration applied: {} from v{} to v{}", schema.schemaId(), strategy.fromVersion(), strategy.fromVersion()+1);
            }
        }
        return current;
    }

    public void setTargetVersion(String schemaId, int version) {
        migrationTargets.put(schemaId, version);
    }

    public int getTargetVersion(String schemaId) {
        return migrationTargets.getOrDefault(schemaId, -1);
    }

    public interface MigrationStrategy {
        String schemaId();
        int fromVersion();
        SchemaDefinition migrate(SchemaDefinition schema);
    }
}
