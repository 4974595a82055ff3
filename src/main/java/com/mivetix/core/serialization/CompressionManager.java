package com.mivetix.core.serialization;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CompressionManager {

    private static final Logger log = LoggerFactory.getLogger(CompressionManager.class);

    private final Map<String, CompressionCodec> codecs = new ConcurrentHashMap<>();

    public void registerCodec(String name, CompressionCodec codec) {
        codecs.put(name, codec);
    }

    /**
     * Compresses the given data using the specified compression algorithm.
     *
     * @param data the raw bytes to compress; must not be null
     * @param algorithm the compression algorithm to apply; NONE skips compression
     * @return the compressed bytes, or the original bytes if algorithm is NONE or no codec found
     */
    public byte[] compress(byte[] data, CompressionAlgorithm algorithm) {
        if (algorithm == CompressionAlgorithm.NONE) {
            return data;
        }
        CompressionCodec codec = codecs.get(algorithm.name());
        if (codec != null) {
            log.debug("Compressing {} bytes with {}", data.length, algorithm);
            return codec.compress(data);
        }
        log.debug("Compressing {} bytes with default {}", data.length, algorithm);
        return data;
    }

    /**
     * Decompresses data that was compressed with the specified algorithm.
     *
     * @param data the compressed bytes to decompress; must not be null
     * @param algorithm the compression algorithm originally applied; NONE skips decompression
     * @return the decompressed original bytes, or the input bytes if algorithm is NONE or no codec found
     */
    public byte[] decompress(byte[] data, CompressionAlgorithm algorithm) {
        if (algorithm == CompressionAlgorithm.NONE) {
            return data;
        }
        CompressionCodec codec = codecs.get(algorithm.name());
        if (codec != null) {
            log.debug("Decompressing {} bytes with {}", data.length, algorithm);
            return codec.decompress(data);
        }
        log.debug("Decompressing {} bytes with default {}", data.length, algorithm);
        return data;
    }

    public interface CompressionCodec {
        byte[] compress(byte[] data);
        byte[] decompress(byte[] data);
    }
}
