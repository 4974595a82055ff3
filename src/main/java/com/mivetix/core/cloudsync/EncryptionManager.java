/*
 * Encrypts and decrypts byte arrays with AES in GCM mode, under keys held in memory and referred
 * to by generated ids. generateKey must be called first, since both directions return null for an
 * unknown key id. Each encryption draws a fresh random IV, which travels Base64-encoded in
 * EncryptedData beside the ciphertext.
 */
package com.mivetix.core.cloudsync;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class EncryptionManager {
    public record EncryptedData(byte[] data, String iv, String keyId) {}

    private final ConcurrentMap<String, byte[]> keys = new ConcurrentHashMap<>();
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    /**
     * GCM appends the 128-bit tag to the ciphertext that doFinal returns.
     */
    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    private final SecureRandom random = new SecureRandom();

    public EncryptedData encrypt(byte[] data, String keyId) {
        // A missing or unknown key yields null, whereas a cipher failure after this check throws
        // IllegalStateException.
        if (data == null || keyId == null || !keys.containsKey(keyId)) return null;
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        byte[] key = keys.get(keyId);
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            byte[] encrypted = cipher.doFinal(data);
            return new EncryptedData(encrypted, Base64.getEncoder().encodeToString(iv), keyId);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Encryption failed", e);
        }
    }

    public byte[] decrypt(EncryptedData data, String keyId) {
        if (data == null || keyId == null || !keys.containsKey(keyId)) return null;
        if (data.data() == null || data.iv() == null) return null;
        // The key is chosen by the keyId argument, not by the keyId stored in the record.
        byte[] key = keys.get(keyId);
        try {
            byte[] iv = Base64.getDecoder().decode(data.iv());
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new GCMParameterSpec(TAG_LENGTH_BITS, iv));
            return cipher.doFinal(data.data());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A wrong key, an altered ciphertext or IV that fails the tag check, or malformed
            // Base64 all come back as null rather than as an exception.
            return null;
        }
    }

    public String generateKey() {
        // 32 random bytes, giving an AES-256 key.
        byte[] key = new byte[32];
        random.nextBytes(key);
        String keyId = "key-" + UUID.randomUUID();
        keys.put(keyId, key);
        return keyId;
    }

    public boolean rotateKey(String oldKeyId, String newKeyId) {
        // Renames a key id while keeping the same key bytes, so data encrypted under the old id
        // decrypts with the new one; fails if the old id is absent or the new one is already
        // taken.
        if (!keys.containsKey(oldKeyId) || keys.containsKey(newKeyId)) return false;
        keys.put(newKeyId, keys.get(oldKeyId));
        keys.remove(oldKeyId);
        return true;
    }

    public boolean hasKey(String keyId) {
        return keyId != null && keys.containsKey(keyId);
    }
}
