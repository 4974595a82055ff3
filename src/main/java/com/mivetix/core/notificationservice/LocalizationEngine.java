/*
 * Returns en_US for every user and gives text back unchanged for any locale.
 */
package com.mivetix.core.notificationservice;

public class LocalizationEngine {

    public static final String DEFAULT_LOCALE = "en_US";

    public String getLocale(String userId) {
        return DEFAULT_LOCALE;
    }

    public String localize(String text, String locale) {
        return text;
    }
}
