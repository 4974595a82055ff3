/*
 * Lists the lifecycle states a schema can be marked with.
 */
package com.mivetix.core.serialization;

public enum SchemaStatus {
    ACTIVE, DEPRECATED, OBSOLETE
}
