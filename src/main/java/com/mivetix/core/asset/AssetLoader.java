/*
 * Reads asset files from disk in several forms and computes a SHA-256 digest. Every IOException is
 * caught, so callers get a sentinel instead of an exception: an empty array, an empty string, an
 * empty stream or -1. Because of this, an empty file and a failed read look the same to a caller
 * of load.
 */
package com.mivetix.core.asset;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Low-level asset loader
 */
public class AssetLoader {

    private static final Logger log = LoggerFactory.getLogger(AssetLoader.class);

    public byte[] load(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            log.error(e, "Failed to load asset: {}", path);
            return new byte[0];
        }
    }

    public String loadText(Path path) {
        try {
            // Decodes as UTF-8; bytes that are not valid UTF-8 raise an IOException and so return
            // "".
            return Files.readString(path);
        } catch (IOException e) {
            log.error(e, "Failed to load text asset: {}", path);
            return "";
        }
    }

    public InputStream loadStream(Path path) {
        try {
            // The caller owns the returned stream and must close it.
            return Files.newInputStream(path);
        } catch (IOException e) {
            log.error(e, "Failed to open asset stream: {}", path);
            return InputStream.nullInputStream();
        }
    }

    public byte[] computeChecksum(Path path) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // Reads the whole file into memory before hashing; the resulting digest is 32 bytes.
            byte[] data = Files.readAllBytes(path);
            return md.digest(data);
        } catch (IOException | NoSuchAlgorithmException e) {
            log.error(e, "Failed to compute checksum: {}", path);
            return new byte[0];
        }
    }

    public long fileSize(Path path) {
        try {
            return Files.size(path);
        } catch (IOException e) {
            // Unlike the other methods, a failure here is not logged.
            return -1;
        }
    }
}
