/*
 * Immutable chat message whose changes produce new copies that keep the id, channel, sender and
 * original timestamp.
 */
package com.mivetix.core.chat;

import java.time.Instant;

public record ChatMessage(
    String messageId,
    String channelId,
    String senderId,
    String senderName,
    String content,
    Instant timestamp,
    MessageStatus status,
    Instant editedAt
) {
    public ChatMessage withContent(String c) {
        return new ChatMessage(messageId, channelId, senderId, senderName, c,
                timestamp, MessageStatus.EDITED, Instant.now());
    }

    /**
     * Keeps content and editedAt, so a deleted message still carries its text and its last edit
     * time.
     */
    public ChatMessage markDeleted() {
        return new ChatMessage(messageId, channelId, senderId, senderName, content,
                timestamp, MessageStatus.DELETED, editedAt);
    }
}
