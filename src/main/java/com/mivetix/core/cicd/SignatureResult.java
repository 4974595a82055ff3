/*
 * Holds signature bytes with key id, algorithm and signing time; equals and hashCode are
 * overridden so two results whose arrays hold the same bytes compare equal, where the record
 * default would compare array references.
 */
package com.mivetix.core.cicd;

import java.util.Arrays;

public record SignatureResult(byte[] signature, String keyId, String algorithm, long signedAt) {
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SignatureResult r)) return false;
        return signedAt == r.signedAt && Arrays.equals(signature, r.signature) && keyId.equals(r.keyId) && algorithm.equals(r.algorithm);
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(signature);
        result = 31 * result + keyId.hashCode();
        result = 31 * result + algorithm.hashCode();
        result = 31 * result + (int)(signedAt ^ (signedAt >>> 32));
        return result;
    }
}
