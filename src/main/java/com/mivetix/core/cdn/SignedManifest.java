/*
 * A manifest paired with its Base64 SHA-256 signature and signer label.
 */
package com.mivetix.core.cdn;

public record SignedManifest(
    ReleaseManifest manifest,
    String signature,
    String signedBy
) {}
