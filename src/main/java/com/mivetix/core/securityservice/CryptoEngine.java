package com.mivetix.core.securityservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AES-GCM encryption with in-memory keys, created on first use of a key id.
 */
public class CryptoEngine {
    private static final Logger log = LoggerFactory.getLogger(CryptoEngine.class);

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;
    private static final int KEY_BYTES = 32;

    private final ConcurrentHashMap<String, byte[]> keys = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Encrypts data with the key of keyId, creating that key if it is new; null input gives null. */
    public EncryptionResult encrypt(byte[] data, String keyId) {
        if (data == null || keyId == null) return null;
        byte[] key = keys.computeIfAbsent(keyId, id -> {
            byte[] k = new byte[KEY_BYTES];
            random.nextBytes(k);
            log.info("Created AES key {} ({} bits)", id, KEY_BYTES * 8);
            return k;
        });
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            return new EncryptionResult(cipher.doFinal(data), iv, keyId, TRANSFORMATION);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    /** Decrypts with the key of keyId; null for an unknown key, missing input or data that fails its check. */
    public byte[] decrypt(byte[] ciphertext, byte[] iv, String keyId) {
        if (ciphertext == null || iv == null || keyId == null) return null;
        byte[] key = keys.get(keyId);
        if (key == null) {
            log.warn("Unknown key: {}", keyId);
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            return cipher.doFinal(ciphertext);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            log.warn("Decryption failed for key {}: {}", keyId, e.getMessage());
            return null;
        }
    }
}
