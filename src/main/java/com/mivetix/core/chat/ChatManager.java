/*
 * Holds all chat channels and their histories in two concurrent maps keyed by the same random
 * channel id. createChannel fills both maps and removeChannel empties both. Messages are added
 * only through sendMessage. An edit or deletion looks up the message in its channel's history and
 * replaces it with a changed copy. A missing channel or message is ignored silently, except in
 * sendMessage, which logs a warning and returns null.
 */
package com.mivetix.core.chat;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ChatManager {
    private static final Logger log = LoggerFactory.getLogger(ChatManager.class);
    private final Map<String, ChatChannel> channels = new ConcurrentHashMap<>();
    private final Map<String, ChatHistory> histories = new ConcurrentHashMap<>();

    public ChatChannel createChannel(ChannelType type, String name) {
        String id = UUID.randomUUID().toString();
        ChatChannel channel = new ChatChannel(id, type, name, Instant.now());
        channels.put(id, channel);
        histories.put(id, new ChatHistory(id));
        log.info("Chat channel created: {} ({})", new Object[]{name, type});
        return channel;
    }

    public void removeChannel(String channelId) {
        channels.remove(channelId);
        histories.remove(channelId);
        log.info("Chat channel removed: {}", new Object[]{channelId});
    }

    public ChatChannel getChannel(String channelId) {
        return channels.get(channelId);
    }

    public List<ChatChannel> listChannels() {
        return List.copyOf(channels.values());
    }

    /**
     * Filters the live values of the channel map into an unmodifiable list.
     */
    public List<ChatChannel> getChannelsByType(ChannelType type) {
        return channels.values().stream()
                .filter(c -> c.type() == type).toList();
    }

    /**
     * Looks up the history, not the channel, so the history map alone decides whether the channel
     * exists here.
     */
    public ChatMessage sendMessage(String channelId, String senderId, String senderName, String content) {
        ChatHistory history = histories.get(channelId);
        if (history == null) {
            log.warn("Channel not found: {}", new Object[]{channelId});
            return null;
        }
        // A new message starts as SENT with no edit time.
        ChatMessage message = new ChatMessage(
                UUID.randomUUID().toString(),
                channelId,
                senderId,
                senderName,
                content,
                Instant.now(),
                MessageStatus.SENT,
                null
        );
        history.add(message);
        log.info("Message sent to {} by {}", new Object[]{channelId, senderName});
        return message;
    }

    /**
     * The new content replaces the old message in place, with status EDITED and a fresh edit time.
     */
    public void editMessage(String channelId, String messageId, String newContent) {
        ChatHistory history = histories.get(channelId);
        if (history == null) return;
        ChatMessage msg = history.get(messageId);
        if (msg != null) {
            history.replace(messageId, msg.withContent(newContent));
        }
    }

    /**
     * Deletion keeps the message and its text in the history and only sets its status to DELETED.
     */
    public void deleteMessage(String channelId, String messageId) {
        ChatHistory history = histories.get(channelId);
        if (history == null) return;
        ChatMessage msg = history.get(messageId);
        if (msg != null) {
            history.replace(messageId, msg.markDeleted());
        }
    }

    public ChatHistory getHistory(String channelId) {
        return histories.get(channelId);
    }

    public void clear() {
        channels.clear();
        histories.clear();
    }

    public int channelCount() { return channels.size(); }
}
