/*
 * Immutable value describing one served ad and the placement it filled.
 */
package com.mivetix.core.ads;

public record AdDelivery(String adId, String campaignId, String contentUrl, String placementId) {}
