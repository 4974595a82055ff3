/*
 * Event lifecycle; EventManager sets each status directly without checking order.
 */
package com.mivetix.core.social.events;

public enum EventStatus {
    DRAFT, PUBLISHED, REGISTRATION, ACTIVE, COMPLETED, ARCHIVED
}
