/*
 * A generated set of key-to-text translations for one locale, with its bundle id, version label
 * and creation time.
 */
package com.mivetix.core.translation;

import java.util.Map;

public record TranslationBundle(
        String bundleId,
        String locale,
        Map<String, String> translations,
        String version,
        long generatedAt
) {}
