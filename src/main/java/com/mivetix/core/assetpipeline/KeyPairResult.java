/*
 * Holds a key pair's public and private key strings together with an identifier for the pair.
 */
package com.mivetix.core.assetpipeline;

public record KeyPairResult(String publicKey, String privateKey, String keyId) {}
