/*
 * Produces a byte-level delta between two arrays and rebuilds the new array from the old one plus
 * that delta. computeDiff XORs the overlapping bytes and appends the tail of the new data, so the
 * patch is always exactly as long as the new data. applyPatch walks the patch, XORing back
 * wherever an old byte exists and copying the rest as is. The two methods share no state, and
 * supportsFormat only checks a name against a fixed list.
 */
package com.mivetix.core.autoupdater;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * BinaryDiffer computes deltas between binary files.
 */
public class BinaryDiffer {
    private static final Logger log = LoggerFactory.getLogger(BinaryDiffer.class);
    private static final String[] SUPPORTED_FORMATS = {"bsdiff", "xdelta", "hdiff"};

    /**
     * Example: old {1,2,3} and new {1,7} give patch {0,5}; old bytes past the new length are
     * dropped, since only the new array has to be rebuilt.
     */
    public BinaryPatch computeDiff(byte[] oldData, byte[] newData) {
        if (oldData == null || newData == null) {
            log.warn("Cannot compute diff with null data");
            return null;
        }

        // Simple XOR-based delta
        ByteArrayOutputStream patchStream = new ByteArrayOutputStream();

        int minLen = Math.min(oldData.length, newData.length);
        for (int i = 0; i < minLen; i++) {
            // XOR widens both bytes to int, and write keeps only the low eight bits, so sign
            // extension does not alter the stored byte.
            patchStream.write(oldData[i] ^ newData[i]);
        }

        // Write any extra bytes from new data
        for (int i = minLen; i < newData.length; i++) {
            patchStream.write(newData[i]);
        }

        byte[] patchData = patchStream.toByteArray();

        log.info("Binary diff computed: {} bytes -> {} bytes (patch: {} bytes)",
                oldData.length, newData.length, patchData.length);

        return new BinaryPatch(
                patchData,
                "xdelta",
                oldData.length,
                patchData.length
        );
    }

    public byte[] applyPatch(byte[] oldData, BinaryPatch patch) {
        if (oldData == null || patch == null) return new byte[0];

        // Reverses the XOR of computeDiff; bytes beyond the old data are taken as they are
        byte[] result = new byte[patch.patchData().length];
        // Output length comes from the patch, not the old data: applying {0,5} to {1,2,3} yields
        // {1^0, 2^5} = {1,7}.
        for (int i = 0; i < result.length; i++) {
            result[i] = i < oldData.length ? (byte) (oldData[i] ^ patch.patchData()[i]) : patch.patchData()[i];
        }

        log.info("Patch applied: {} bytes -> {} bytes",
                oldData.length, result.length);
        return result;
    }

    public double getDeltaRatio() {
        return 0.5; // Fixed value, not measured
    }

    /**
     * The match is exact and case-sensitive, and a null format returns false.
     */
    public boolean supportsFormat(String format) {
        return Arrays.asList(SUPPORTED_FORMATS).contains(format);
    }
}
