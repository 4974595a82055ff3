/*
 * Checks data against a fixed list of MIME type strings and rejects empty data, returning a
 * verdict that lists every error found. Matching is an exact, case-sensitive string comparison, so
 * a value with parameters such as "application/json; charset=utf-8" is unsupported.
 */
package com.mivetix.core.assetpipeline;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Validates asset data against supported formats
 */
public class FormatValidator {

    private static final Logger log = LoggerFactory.getLogger(FormatValidator.class);
    private static final List<String> SUPPORTED_FORMATS = List.of(
            "application/json", "application/zip", "image/png",
            "image/jpeg", "text/plain", "application/octet-stream",
            "application/java-archive"
    );

    public ValidationVerdict validate(byte[] data, String contentType) {
        if (data == null || contentType == null || contentType.isBlank()) {
            List<String> errors = new ArrayList<>();
            if (data == null) errors.add("data is null");
            if (contentType == null || contentType.isBlank()) errors.add("content type is invalid");
            // Null or blank input gets one error per problem. This list is modifiable, and the
            // content type in the verdict may be null.
            return new ValidationVerdict(false, errors, contentType);
        }

        List<String> errors = new ArrayList<>();

        // Check if format is supported
        if (!SUPPORTED_FORMATS.contains(contentType)) {
            // This error and the empty-data error can both appear in one verdict.
            errors.add("unsupported format: " + contentType);
        }

        // Validate data size
        if (data.length == 0) {
            errors.add("empty data");
        }

        boolean valid = errors.isEmpty();
        if (valid) {
            // Only successful validations are logged.
            log.info("Validated {}: {} bytes", contentType, data.length);
        }
        return new ValidationVerdict(valid, List.copyOf(errors), contentType);
    }

    public List<String> getSupportedFormats() {
        return List.copyOf(SUPPORTED_FORMATS);
    }

    public boolean isFormatSupported(String contentType) {
        return contentType != null && SUPPORTED_FORMATS.contains(contentType);
    }
}
