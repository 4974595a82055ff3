/*
 * Creates translation bundles in memory and keeps them for lookup and listing. Each bundle gets an
 * id from one counter shared by all locales, plus a version from that locale's own counter.
 * Publishing only checks that the bundle exists and logs the event.
 */
package com.mivetix.core.translation;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class BundleGenerator {
    private static final Logger log = LoggerFactory.getLogger(BundleGenerator.class);

    private final ConcurrentHashMap<String, TranslationBundle> bundles = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger();
    private final ConcurrentHashMap<String, AtomicInteger> versionCounter = new ConcurrentHashMap<>();

    public TranslationBundle generateBundle(String locale, Map<String, String> translations) {
        // Ids run across all locales, so bundles for "fr" then "de" get "bundle-1" and "bundle-2".
        String id = "bundle-" + counter.incrementAndGet();
        // For a new locale, merge stores a counter starting at 1; otherwise the stored counter is
        // incremented and kept. The first "fr" bundle is "v1" and the second is "v2".
        int version = versionCounter.merge(locale, new AtomicInteger(1), (old, one) -> { old.incrementAndGet(); return old; }).get();
        TranslationBundle bundle = new TranslationBundle(id, locale, translations, "v" + version, System.currentTimeMillis());
        bundles.put(id, bundle);
        log.info("Bundle generated: {} for locale {}", id, locale);
        return bundle;
    }

    public TranslationBundle getBundle(String bundleId) {
        return bundles.get(bundleId);
    }

    public boolean publishBundle(String bundleId) {
        TranslationBundle bundle = bundles.get(bundleId);
        if (bundle == null) {
            return false;
        }
        log.info("Bundle published: {}", bundleId);
        return true;
    }

    public List<TranslationBundle> listBundles() {
        return List.copyOf(bundles.values());
    }

    /**
     * Reports the latest version issued for the locale, or null if no bundle was ever generated
     * for it.
     */
    public String getBundleVersion(String locale) {
        AtomicInteger vc = versionCounter.get(locale);
        return vc == null ? null : "v" + vc.get();
    }
}
