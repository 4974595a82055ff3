package com.mivetix.core.serialization;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EncryptionAdapter {

    private static final Logger log = LoggerFactory.getLogger(EncryptionAdapter.class);

    private final Map<String, EncryptionProvider> providers = new ConcurrentHashMap<>();
    private volatile byte[] encryptionKey = new byte[0];

    public void registerProvider(String name, EncryptionProvider provider) {
        providers.put(name, provider);
    }

    public void setEncryptionKey(byte[] key) {
        this.encryptionKey = key;
    }

    /**
     * Encrypts the given data using the specified encryption algorithm.
     *
     * @param data the raw bytes to encrypt; must not be null
     * @param algorithm the encryption algorithm to apply; NONE skips encryption
     * @return the encrypted bytes, or the original bytes if algorithm is NONE or no provider found
     */
    public byte[] encrypt(byte[] data, EncryptionAlgorithm algorithm) {
        if (algorithm == EncryptionAlgorithm.NONE) {
            return data;
        }
        EncryptionProvider provider = providers.get(algorithm.name());
        if (provider != null) {
            log.debug("Encrypting {} bytes with {}", data.length, algorithm);
            return provider.encrypt(data, encryptionKey);
        }
        log.debug("No provider for {}, returning raw data", algorithm);
        return data;
    }

    /**
     * Decrypts data that was encrypted with the specified algorithm.
     *
     * @param data the encrypted bytes to decrypt; must not be null
     * @param algorithm the encryption algorithm originally applied; NONE skips decryption
     * @return the decrypted original bytes, or the input bytes if algorithm is NONE or no provider found
     */
    public byte[] decrypt(byte[] data, EncryptionAlgorithm algorithm) {
        if (algorithm == EncryptionAlgorithm.NONE) {
            return data;
        }
        EncryptionProvider provider = providers.get(algorithm.name());
        if (provider != null) {
            log.debug("Decrypting {} bytes with {}", data.length, algorithm);
            return provider.decrypt(data, encryptionKey);
        }
        log.debug("No provider for {}, returning raw data", algorithm);
        return data;
    }

    public interface EncryptionProvider {
        byte[] encrypt(byte[] data, byte[] key);
        byte[] decrypt(byte[] data, byte[] key);
    }
}
