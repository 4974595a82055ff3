package com.mivetix.core.payment;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Manages supported currencies and exchange rates.
 */
public class CurrencyManager {

    /**
     * Information about a supported currency.
     *
     * @param code ISO currency code (e.g. "USD").
     * @param name human-readable currency name.
     * @param symbol currency symbol (e.g. "$").
     */
    public record CurrencyInfo(String code, String name, String symbol) {
    }

    private final ConcurrentMap<String, CurrencyInfo> currencies = new ConcurrentHashMap<>();
    private final ConcurrentMap<String, Double> exchangeRates = new ConcurrentHashMap<>();

    /**
     * Adds a supported currency.
     *
     * @param code ISO currency code.
     * @param name human-readable name.
     * @param symbol currency symbol.
     */
    public void addCurrency(String code, String name, String symbol) {
        if (code == null || name == null || symbol == null) {
            return;
        }
        currencies.put(code.toUpperCase(), new CurrencyInfo(code.toUpperCase(), name, symbol));
    }

    /**
     * Removes a supported currency.
     *
     * @param code ISO currency code.
     */
    public void removeCurrency(String code) {
        if (code != null) {
            currencies.remove(code.toUpperCase());
            exchangeRates.keySet().removeIf(k -> k.startsWith(code.toUpperCase() + ":") 
                    || k.endsWith(":" + code.toUpperCase()));
        }
    }

    /**
     * Gets currency information.
     *
     * @param code ISO currency code.
     * @return the currency info, or null if not found.
     */
    public CurrencyInfo getCurrency(String code) {
        return code == null ? null : currencies.get(code.toUpperCase());
    }

    /**
     * Returns all supported currencies.
     *
     * @return an unmodifiable list of currency info.
     */
    public List<CurrencyInfo> allCurrencies() {
        return List.copyOf(currencies.values());
    }

    /**
     * Converts an amount from one currency to another.
     *
     * @param amount the amount to convert.
     * @param from source currency code.
     * @param to target currency code.
     * @return the converted amount, or the original amount if rate is unavailable.
     */
    public double convert(double amount, String from, String to) {
        if (from == null || to == null) {
            return amount;
        }
        if (from.equalsIgnoreCase(to)) {
            return amount;
        }
        String key = from.toUpperCase() + ":" + to.toUpperCase();
        Double rate = exchangeRates.get(key);
        if (rate == null) {
            return amount;
        }
        return amount * rate;
    }

    /**
     * Sets an exchange rate between two currencies.
     *
     * @param from source currency code.
     * @param to target currency code.
     * @param rate the exchange rate.
     */
    public void setExchangeRate(String from, String to, double rate) {
        if (from != null && to != null) {
            exchangeRates.put(from.toUpperCase() + ":" + to.toUpperCase(), rate);
        }
    }

    /**
     * Returns the set of supported currency codes.
     *
     * @return an unmodifiable set of currency codes.
     */
    public Set<String> supportedCurrencies() {
        return Collections.unmodifiableSet(currencies.keySet());
    }
}
