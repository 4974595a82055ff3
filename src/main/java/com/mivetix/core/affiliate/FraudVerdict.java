/*
 * Pairs a conversion id with the verdict string produced by FraudDetection.
 */
package com.mivetix.core.affiliate;

public record FraudVerdict(String conversionId, String verdict) {
}
