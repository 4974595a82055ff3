/*
 * Immutable conversion entry; commission is 0.0 and status tracked when ConversionTracker creates
 * it.
 */
package com.mivetix.core.affiliate;

import java.time.Instant;

public record ConversionRecord(
        String conversionId,
        String linkId,
        String userId,
        double amount,
        double commission,
        Instant timestamp,
        String status) {
}
