/*
 * Bracket format chosen at event creation and kept unchanged on its EventRecord.
 */
package com.mivetix.core.social.events;

public enum BracketType {
    SINGLE_ELIMINATION, DOUBLE_ELIMINATION, ROUND_ROBIN, LEAGUE, LADDER, CUSTOM
}
