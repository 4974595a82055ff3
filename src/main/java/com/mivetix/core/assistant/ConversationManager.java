/*
 * Stores conversations of role-tagged messages in memory, each tied to a session, and maps each
 * session id to the conversation created most recently for it. addMessage copies the
 * conversation's list, appends the message and trims the list to a window of the newest entries.
 * It then stores a new Conversation record in place of the old one. History, summaries and lookups
 * read that stored record, and the clear methods remove conversations together with their session
 * mapping.
 */
package com.mivetix.core.assistant;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ConversationManager {
    private static final Logger log = LoggerFactory.getLogger(ConversationManager.class);

    private final Map<String, Conversation> conversations = new ConcurrentHashMap<>();
    private final Map<String, String> sessionMapping = new ConcurrentHashMap<>();
    /**
     * Counts every message accepted by addMessage, including ones later trimmed from the window;
     * only clear resets it.
     */
    private final AtomicInteger totalMessages = new AtomicInteger();
    private volatile int maxContextWindow = 50;

    public String createConversation(String sessionId) {
        String convId = UUID.randomUUID().toString();
        Conversation conversation = new Conversation(convId, sessionId, new ArrayList<>(), Instant.now(), Instant.now());
        conversations.put(convId, conversation);
        // A later conversation for the same session replaces this mapping, while the earlier
        // conversation stays reachable by its id.
        sessionMapping.put(sessionId, convId);
        log.debug("Conversation created: {} for session {}", convId, sessionId);
        return convId;
    }

    public void addMessage(String conversationId, String role, String content) {
        Conversation conv = conversations.get(conversationId);
        // Messages for an unknown conversation are dropped and not counted.
        if (conv == null) return;
        Message message = new Message(UUID.randomUUID().toString(), role, content, Instant.now());
        ArrayList<Message> messages = new ArrayList<>(conv.messages());
        messages.add(message);
        // With a window of 50, the 51st message pushes out the oldest and leaves the newest 50 in
        // order.
        if (messages.size() > maxContextWindow) {
            messages = new ArrayList<>(messages.subList(messages.size() - maxContextWindow, messages.size()));
        }
        conversations.put(conversationId, new Conversation(conv.id(), conv.sessionId(), messages, conv.created(), Instant.now()));
        totalMessages.incrementAndGet();
    }

    public List<Message> getHistory(String conversationId) {
        Conversation conv = conversations.get(conversationId);
        return conv == null ? List.of() : List.copyOf(conv.messages());
    }

    public Optional<Conversation> getConversation(String conversationId) {
        return Optional.ofNullable(conversations.get(conversationId));
    }

    public Optional<String> getConversationId(String sessionId) {
        return Optional.ofNullable(sessionMapping.get(sessionId));
    }

    public String summarize(String conversationId) {
        Conversation conv = conversations.get(conversationId);
        // An unknown or empty conversation yields an empty string instead of a summary.
        if (conv == null || conv.messages().isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        sb.append("Conversation ").append(conversationId).append("\n");
        sb.append("Messages: ").append(conv.messages().size()).append("\n");
        // The duration is whole minutes since creation, truncated, so 90 seconds shows as 1 min.
        sb.append("Duration: ").append(Duration.between(conv.created(), Instant.now()).toMinutes()).append(" min\n");
        HashMap<String, Integer> roles = new HashMap<>();
        for (Message msg : conv.messages()) {
            roles.merge(msg.role(), 1, Integer::sum);
        }
        // Role lines follow HashMap iteration order, not message order.
        roles.forEach((role, count) -> sb.append(role).append(": ").append(count).append("\n"));
        return sb.toString();
    }

    public void clearConversation(String conversationId) {
        Conversation conv = conversations.remove(conversationId);
        if (conv != null) {
            // Also drops the mapping for the conversation's session.
            sessionMapping.remove(conv.sessionId());
        }
    }

    public void clearSessionConversations(String sessionId) {
        String convId = sessionMapping.remove(sessionId);
        if (convId != null) {
            conversations.remove(convId);
        }
    }

    public int conversationCount() { return conversations.size(); }
    public int totalMessages() { return totalMessages.get(); }
    /**
     * Only later calls to addMessage use the new window; a stored history keeps its length until
     * its next message arrives.
     */
    public void setMaxContextWindow(int max) { this.maxContextWindow = max; }
    public int maxContextWindow() { return maxContextWindow; }

    public void clear() {
        conversations.clear();
        sessionMapping.clear();
        totalMessages.set(0);
    }

    public record Conversation(String id, String sessionId, List<Message> messages, Instant created, Instant lastUpdated) {}
    public record Message(String id, String role, String content, Instant timestamp) {}
}
