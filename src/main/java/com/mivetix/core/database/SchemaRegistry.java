/*
 * Maps table names to schema text in a concurrent map. Registering an existing name replaces its
 * schema, and null names or schemas are ignored. The lookups read from that map, and getAllTables
 * returns an unmodifiable snapshot of the names.
 */
package com.mivetix.core.database;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of database table schemas.
 */
public class SchemaRegistry {
    private static final Logger log = LoggerFactory.getLogger(SchemaRegistry.class);

    private final ConcurrentHashMap<String, String> schemas;

    public SchemaRegistry() {
        this.schemas = new ConcurrentHashMap<>();
    }

    /**
     * Register a table schema.
     */
    public void registerTable(String tableName, String schema) {
        if (tableName != null && schema != null) {
            schemas.put(tableName, schema);
            log.info("Registered table {} with schema", tableName);
        }
    }

    /**
     * Get a table schema.
     */
    public String getTableSchema(String tableName) {
        if (tableName == null) {
            // An unregistered name also gives null.
            return null;
        }
        return schemas.get(tableName);
    }

    /**
     * Check if a table exists.
     */
    public boolean tableExists(String tableName) {
        return tableName != null && schemas.containsKey(tableName);
    }

    /**
     * Get all registered tables.
     */
    public java.util.List<String> getAllTables() {
        // Order follows the map's iteration, not registration order.
        return java.util.List.copyOf(schemas.keySet());
    }

    /**
     * Get table count.
     */
    public int getTableCount() {
        return schemas.size();
    }
}
