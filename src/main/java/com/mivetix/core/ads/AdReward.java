/*
 * Immutable reward value: its kind, numeric amount and readable description.
 */
package com.mivetix.core.ads;

public record AdReward(String type, double value, String description) {}
