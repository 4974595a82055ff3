package com.mivetix.core.affiliate;

/** The fraud check's verdict on one conversion: "clean" or "fraudulent". */
public record FraudVerdict(String conversionId, String verdict) {
}
