package com.mivetix.core.sharedcore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Engine for managing localized strings and translations.
 */
public class LocalizationEngine {

    private static final Logger log = LoggerFactory.getLogger(LocalizationEngine.class);

    private final AtomicReference<String> currentLocale = new AtomicReference<>("en_US");
    private final Map<String, Map<String, String>> bundles = new ConcurrentHashMap<>();

    /**
     * Creates a new LocalizationEngine with default locale en_US.
     */
    public LocalizationEngine() {
        bundles.put("en_US", new ConcurrentHashMap<>());
    }

    /**
     * Sets the current locale.
     * @param locale the locale string (e.g., "en_US", "fr_FR")
     */
    public void setLocale(String locale) {
        if (locale == null || locale.isBlank()) {
            log.warn("setLocale called with null or blank locale");
            return;
        }
        currentLocale.set(locale);
        log.info("Locale set to: {}", locale);
    }

    /**
     * Returns the current locale.
     * @return the current locale string
     */
    public String getLocale() {
        return currentLocale.get();
    }

    /**
     * Translates a key in the current locale.
     * @param key the translation key
     * @return the translated string, or the key wrapped in '!' if not found
     */
    public String translate(String key) {
        if (key == null) {
            log.warn("translate called with null key");
            return null;
        }
        Map<String, String> bundle = bundles.get(currentLocale.get());
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.get(key);
        }
        // Fallback to en_US
        bundle = bundles.get("en_US");
        if (bundle != null && bundle.containsKey(key)) {
            return bundle.get(key);
        }
        log.warn("Translation not found for key: {}", key);
        return "!" + key + "!";
    }

    /**
     * Translates a key with parameter substitution.
     * @param key the translation key
     * @param params parameter values to substitute
     * @return the translated string with parameters replaced
     */
    public String translate(String key, Map<String, String> params) {
        String template = translate(key);
        if (template == null || params == null) {
            return template;
        }
        String result = template;
        for (Map.Entry<String, String> param : params.entrySet()) {
            result = result.replace("{" + param.getKey() + "}", param.getValue());
        }
        return result;
    }

    /**
     * Adds a localization bundle for a locale.
     * @param locale the locale identifier
     * @param translations the translation map
     */
    public void addBundle(String locale, Map<String, String> translations) {
        if (locale == null || translations == null) {
            log.warn("addBundle called with null arguments");
            return;
        }
        bundles.computeIfAbsent(locale, k -> new ConcurrentHashMap<>()).putAll(translations);
        log.info("Added bundle for locale: {} with {} translations", locale, translations.size());
    }

    /**
     * Returns available locale identifiers.
     * @return list of available locales
     */
    public List<String> getAvailableLocales() {
        return new ArrayList<>(bundles.keySet());
    }

    /**
     * Reloads all localization bundles.
     */
    public void reload() {
        log.info("Reloaded localization bundles");
    }
}
