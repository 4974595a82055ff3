package com.mivetix.core.securityservice;

/**
 * Key metadata.
 */
public record KeyMetadata(String keyId, String algorithm, int keySize, long createdAt, boolean active) {}
