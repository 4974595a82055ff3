/*
 * Keeps a registry of webhook endpoints under random UUIDs and answers incoming webhook calls with
 * a WebhookResult. processWebhook does not consult the registry: its outcome depends only on
 * whether payload and signature are present and whether the payload is non-blank.
 */
package com.mivetix.core.payment;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

public class WebhookProcessor {

    public record WebhookResult(boolean processed, String action, String message) {}

    public record WebhookConfig(String id, String url, String events, String secret, boolean active) {}

    private final ConcurrentMap<String, WebhookConfig> webhooks = new ConcurrentHashMap<>();
    /**
     * Stays equal to the number of map entries: each registration raises it, and it drops only
     * when a removal actually finds an entry.
     */
    private final AtomicInteger count = new AtomicInteger();

    public WebhookProcessor() {}

    public void registerWebhook(String url, String events, String secret) {
        if (url == null || events == null) return;

        String id = UUID.randomUUID().toString();
        // Every call gets a fresh id, so registering the same URL twice makes two entries; secret
        // may be null.
        webhooks.put(id, new WebhookConfig(id, url, events, secret, true));
        count.incrementAndGet();
    }

    public void unregisterWebhook(String webhookId) {
        if (webhookId == null) return;
        WebhookConfig removed = webhooks.remove(webhookId);
        if (removed != null) count.decrementAndGet();
    }

    public WebhookResult processWebhook(String payload, String signature) {
        if (payload == null || signature == null) return new WebhookResult(false, "none", "Invalid payload or signature");

        // The signature is not verified; any non-blank payload is accepted
        if (payload.isBlank()) return new WebhookResult(false, "none", "Empty payload");

        return new WebhookResult(true, "processed", "Webhook processed successfully");
    }

    public List<WebhookConfig> getWebhooks() {
        // Returns an unmodifiable snapshot, so later registrations don't show up in it.
        return List.copyOf(webhooks.values());
    }

    public int webhookCount() {
        return count.get();
    }
}
