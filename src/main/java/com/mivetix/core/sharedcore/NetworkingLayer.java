package com.mivetix.core.sharedcore;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simulated HTTP networking layer with configurable retry and timeout settings.
 */
public class NetworkingLayer {

    private static final Logger log = LoggerFactory.getLogger(NetworkingLayer.class);

    public record HttpResponse(int statusCode, String body, Map<String, String> headers) {}

    private volatile String baseUrl = "";
    private volatile int timeoutMs = 30000;
    private volatile int maxRetries = 0;
    private volatile long backoffMs = 1000;
    private final Map<String, String> defaultHeaders = new ConcurrentHashMap<>();

    /**
     * Simulates a GET request.
     * @param url the URL path
     * @param headers optional headers
     * @return the HTTP response
     */
    public HttpResponse get(String url, Map<String, String> headers) {
        log.info("GET {}", resolveUrl(url));
        return new HttpResponse(200, "{}", mergeHeaders(headers));
    }

    /**
     * Simulates a POST request.
     * @param url the URL path
     * @param body the request body
     * @param headers optional headers
     * @return the HTTP response
     */
    public HttpResponse post(String url, String body, Map<String, String> headers) {
        log.info("POST {} body={}", resolveUrl(url), body);
        return new HttpResponse(201, "{}", mergeHeaders(headers));
    }

    /**
     * Simulates a PUT request.
     * @param url the URL path
     * @param body the request body
     * @param headers optional headers
     * @return the HTTP response
     */
    public HttpResponse put(String url, String body, Map<String, String> headers) {
        log.info("PUT {} body={}", resolveUrl(url), body);
        return new HttpResponse(200, "{}", mergeHeaders(headers));
    }

    /**
     * Simulates a DELETE request.
     * @param url the URL path
     * @param headers optional headers
     * @return the HTTP response
     */
    public HttpResponse delete(String url, Map<String, String> headers) {
        log.info("DELETE {}", resolveUrl(url));
        return new HttpResponse(204, "", mergeHeaders(headers));
    }

    /**
     * Sets the base URL for all requests.
     * @param url the base URL
     */
    public void setBaseUrl(String url) {
        this.baseUrl = url;
        log.info("Base URL set to: {}", url);
    }

    /**
     * Sets the request timeout.
     * @param ms timeout in milliseconds
     */
    public void setTimeout(int ms) {
        this.timeoutMs = ms;
        log.info("Timeout set to: {}ms", ms);
    }

    /**
     * Sets the retry policy.
     * @param maxRetries maximum number of retries
     * @param backoffMs backoff interval in milliseconds
     */
    public void setRetryPolicy(int maxRetries, long backoffMs) {
        this.maxRetries = maxRetries;
        this.backoffMs = backoffMs;
        log.info("Retry policy set: maxRetries={}, backoffMs={}", maxRetries, backoffMs);
    }

    private String resolveUrl(String url) {
        if (url != null && url.startsWith("http")) {
            return url;
        }
        return baseUrl + (url != null ? url : "");
    }

    private Map<String, String> mergeHeaders(Map<String, String> headers) {
        Map<String, String> merged = new HashMap<>(defaultHeaders);
        if (headers != null) {
            merged.putAll(headers);
        }
        return merged;
    }
}
