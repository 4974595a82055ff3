/*
 * Carries ciphertext, IV, key id and algorithm, with equality and hashing based on array contents.
 */
package com.mivetix.core.securityservice;

import java.util.Arrays;

/**
 * Encryption result blob.
 */
public record EncryptionResult(byte[] ciphertext, byte[] iv, String keyId, String algorithm) {
    /**
     * Record equality would compare the arrays by reference, so Arrays.equals compares their bytes
     * instead. keyId and algorithm must be non-null here.
     */
    @Override public boolean equals(Object o) { if(this==o)return true; if(o instanceof EncryptionResult r) return Arrays.equals(ciphertext,r.ciphertext)&&Arrays.equals(iv,r.iv)&&keyId.equals(r.keyId)&&algorithm.equals(r.algorithm); return false; }
    /**
     * The fields are combined in the same order with factor 31, so results that are equal hash
     * alike.
     */
    @Override public int hashCode() { int r = Arrays.hashCode(ciphertext); r=31*r+Arrays.hashCode(iv); r=31*r+keyId.hashCode(); r=31*r+algorithm.hashCode(); return r; }
}
