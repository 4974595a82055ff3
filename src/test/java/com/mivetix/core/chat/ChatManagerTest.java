/*
 * Tests ChatManager's channel lifecycle and message history. Each test creates its own PARTY
 * channel, so state left by other tests does not affect what it checks. Messages sit in a
 * per-channel ChatHistory that keeps them in sending order. Edits and deletes change a message's
 * content or status where it stands instead of removing or appending entries. Calls naming an
 * unknown channel or message are expected to be ignored, leaving history as it was.
 */
package com.mivetix.core.chat;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class ChatManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static ChatManager chat() { return Hero.services().resolve(ChatManager.class); }

    @Test
    void channelsAreCreatedListedByTypeAndRemoved() {
        ChatChannel raid = chat().createChannel(ChannelType.PARTY, "chat-test-raid");
        assertEquals("chat-test-raid", raid.name());
        assertSame(raid, chat().getChannel(raid.channelId()));
        assertTrue(chat().getChannelsByType(ChannelType.PARTY).contains(raid));
        assertTrue(chat().listChannels().contains(raid));
        chat().removeChannel(raid.channelId());
        assertNull(chat().getChannel(raid.channelId()));
        // Removing a channel drops its history as well.
        assertNull(chat().getHistory(raid.channelId()));
    }

    @Test
    void editAndDeleteKeepMessagesInPlace() {
        String ch = chat().createChannel(ChannelType.PARTY, "chat-test-order").channelId();
        ChatMessage hello = chat().sendMessage(ch, "u1", "Ann", "hello");
        ChatMessage world = chat().sendMessage(ch, "u2", "Bob", "world");
        // Editing keeps the message at index 0, marks it EDITED and records an edit time.
        chat().editMessage(ch, hello.messageId(), "hello!");
        ChatHistory h = chat().getHistory(ch);
        List<ChatMessage> all = h.getAll();
        assertEquals(List.of("hello!", "world"), all.stream().map(ChatMessage::content).toList());
        assertEquals(MessageStatus.EDITED, all.get(0).status());
        assertNotNull(all.get(0).editedAt());
        assertEquals(List.of(world), h.getLast(1));
        // Search ignores case, so HELL matches hello!.
        assertEquals(List.of(all.get(0)), h.search("HELL"));
        chat().deleteMessage(ch, hello.messageId());
        assertEquals(MessageStatus.DELETED, h.getAll().get(0).status());
        // Deleting only changes the status, so the count stays at 2.
        assertEquals(2, h.count());
    }

    @Test
    void unknownChannelOrMessageIsIgnored() {
        // Sending to an unknown channel returns null instead of throwing.
        assertNull(chat().sendMessage("no-such-channel", "u1", "Ann", "x"));
        chat().editMessage("no-such-channel", "m", "x");
        String ch = chat().createChannel(ChannelType.PARTY, "chat-test-unknown").channelId();
        chat().sendMessage(ch, "u1", "Ann", "kept");
        chat().editMessage(ch, "no-such-message", "x");
        chat().deleteMessage(ch, "no-such-message");
        assertEquals(List.of("kept"), chat().getHistory(ch).getAll().stream().map(ChatMessage::content).toList());
    }
}
