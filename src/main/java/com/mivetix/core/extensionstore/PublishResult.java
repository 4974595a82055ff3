/*
 * Outcome of a publish attempt with the extension id and a message.
 */
package com.mivetix.core.extensionstore;

public record PublishResult(
        boolean success,
        String extensionId,
        String message
) {
    public PublishResult {
        if (extensionId == null) extensionId = "";
        if (message == null) message = "";
    }
}
