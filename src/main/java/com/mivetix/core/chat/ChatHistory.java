/*
 * Keeps one channel's messages in order in a synchronized list. An edit or deletion swaps in a new
 * message object under the same id instead of changing the stored one. getAll, getLast and search
 * return new lists, so callers cannot change the stored list through them.
 */
package com.mivetix.core.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ChatHistory {
    private final String channelId;
    private final List<ChatMessage> messages = Collections.synchronizedList(new ArrayList<>());

    public ChatHistory(String channelId) {
        this.channelId = channelId;
    }

    public String channelId() { return channelId; }

    public void add(ChatMessage message) {
        messages.add(message);
    }

    public void remove(String messageId) {
        messages.removeIf(m -> m.messageId().equals(messageId));
    }

    /**
     * Every message with a matching id is replaced, and each keeps its position in the list.
     */
    public void replace(String messageId, ChatMessage m) {
        messages.replaceAll(x -> x.messageId().equals(messageId) ? m : x);
    }

    public ChatMessage get(String messageId) {
        return messages.stream()
                .filter(m -> m.messageId().equals(messageId))
                .findFirst()
                .orElse(null);
    }

    public List<ChatMessage> getAll() { return List.copyOf(messages); }

    /**
     * Returns up to the last count messages in order. With 5 messages and count 3 the slice covers
     * indices 2 to 4, and a count above the size starts at 0. count must not be negative.
     */
    public List<ChatMessage> getLast(int count) {
        int size = messages.size();
        return List.copyOf(messages.subList(Math.max(0, size - count), size));
    }

    /**
     * Matches content by case-insensitive substring; query must be non-null.
     */
    public List<ChatMessage> search(String query) {
        String q = query.toLowerCase();
        return messages.stream()
                .filter(m -> m.content().toLowerCase().contains(q))
                .collect(Collectors.toList());
    }

    public int count() { return messages.size(); }

    public void clear() { messages.clear(); }
}
