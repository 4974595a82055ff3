/*
 * Encryption choices a schema can pick; NONE skips encryption and decryption.
 */
package com.mivetix.core.serialization;

public enum EncryptionAlgorithm {
    NONE, AES, RSA
}
