/*
 * Description of a signing key; ArtifactSigner fills createdAt with milliseconds as text.
 */
package com.mivetix.core.cicd;

public record KeyInfo(String keyId, String algorithm, String createdAt, boolean expired) {}
