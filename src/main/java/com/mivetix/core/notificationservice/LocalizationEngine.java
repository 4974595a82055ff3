package com.mivetix.core.notificationservice;

/** Chooses a user's locale and localizes rendered notification text. */
public class LocalizationEngine {

    /** Locale of users who have not chosen one. */
    public static final String DEFAULT_LOCALE = "en_US";

    /** Returns the user's locale; no user has chosen one yet, so this is the default locale. */
    public String getLocale(String userId) {
        return DEFAULT_LOCALE;
    }

    /** Returns the text for the locale; there are no translations, so the text comes back unchanged. */
    public String localize(String text, String locale) {
        return text;
    }
}
