/*
 * Exercises SupportCenterManager over tickets, comments, knowledge-base search and diagnostic
 * bundles. It checks the side effects in TicketManager, KnowledgeBase, SupportDiagnostics and
 * DiagnosticsCollector. Ticket counters persist across tests, so the first test compares a
 * snapshot taken before and after. Operations on unknown ticket ids are no-ops, except
 * collectDiagnostics, which still returns a bundle with the user "unknown". Ids use a "sup-"
 * prefix so that tag and search results only include this class's articles.
 */
package com.mivetix.core.supportcenter;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SupportCenterManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    /**
     * Builds an article with fixed category "help", language "en" and the trailing numbers 1 and
     * 0, so tests vary only id, title, content and tags.
     */
    private static Article article(String id, String title, String content, List<String> tags) {
        return new Article(id, title, content, "help", tags, "en", 1, 0);
    }

    @Test
    void ticketsAreAssignedResolvedAndCounted() {
        SupportCenterManager support = get(SupportCenterManager.class);
        SupportDiagnostics.SupportReport before = get(SupportDiagnostics.class).generateReport();
        Ticket t = support.createTicket("sup-u1", "Crash", "on start", "bug");
        support.createTicket("sup-u1", "Lag", "fps", "perf");
        assertEquals("OPEN", t.status());
        // A new ticket is OPEN and has no assignee.
        assertNull(t.assigneeId());
        support.assignTicket(t.id(), "sup-agent");
        assertEquals("sup-agent", support.getTicket(t.id()).assigneeId());
        support.updateTicketStatus(t.id(), "RESOLVED");
        // Setting RESOLVED twice must count the ticket as resolved once, as the +1 below requires.
        support.updateTicketStatus(t.id(), "RESOLVED");
        assertEquals("RESOLVED", support.getTicket(t.id()).status());
        // A status change keeps the assignee.
        assertEquals("sup-agent", support.getTicket(t.id()).assigneeId());
        SupportDiagnostics.SupportReport after = get(SupportDiagnostics.class).generateReport();
        assertEquals(before.totalTickets() + 2, after.totalTickets());
        assertEquals(before.resolvedTickets() + 1, after.resolvedTickets());
        // The open count rises by one, for the "Lag" ticket that stays OPEN.
        assertEquals(before.openTickets() + 1, after.openTickets());
        // Updates and assignments on an unknown ticket id are ignored: no ticket appears and the
        // resolved count is unchanged.
        support.updateTicketStatus("sup-none", "RESOLVED");
        support.assignTicket("sup-none", "sup-agent");
        assertNull(support.getTicket("sup-none"));
        assertEquals(before.resolvedTickets() + 1, get(SupportDiagnostics.class).resolvedTickets());
        assertEquals(2, get(TicketManager.class).getUserTickets("sup-u1").size());
        assertTrue(get(TicketManager.class).getTicketsByStatus("RESOLVED").stream().anyMatch(x -> x.id().equals(t.id())));
    }

    @Test
    void commentsAreKeptPerTicket() {
        SupportCenterManager support = get(SupportCenterManager.class);
        Ticket t = support.createTicket("sup-c1", "Sound", "none", "bug");
        support.addComment(t.id(), "sup-c1", "first");
        TicketComment second = support.addComment(t.id(), "sup-agent", "second");
        assertEquals(t.id(), second.ticketId());
        // Comments are listed in the order they were added.
        assertEquals(List.of("first", "second"), get(TicketManager.class).getComments(t.id()).stream().map(TicketComment::content).toList());
    }

    @Test
    void knowledgeBaseSearchIgnoresCaseAndCountsViews() {
        SupportCenterManager support = get(SupportCenterManager.class);
        KnowledgeBase kb = get(KnowledgeBase.class);
        Article crash = article("sup-a1", "SupCrash on start", "Reinstall Java", List.of("sup-startup"));
        Article lag = article("sup-a2", "Low fps", "Lower the supcrash render distance", List.of("sup-perf"));
        Article other = article("sup-a3", "Sound", "Check devices", List.of("sup-perf"));
        kb.addArticle(crash);
        kb.addArticle(lag);
        kb.addArticle(other);
        long views = get(SupportDiagnostics.class).totalArticleViews();
        // Search ignores case and reads both title and content: "SUPCRASH" matches crash by its
        // title and lag by its content, but not other.
        List<Article> found = support.searchKnowledgeBase("SUPCRASH");
        assertEquals(2, found.size());
        assertTrue(found.containsAll(List.of(crash, lag)));
        // One search adds one article view in total, not one per matching article.
        assertEquals(views + 1, get(SupportDiagnostics.class).totalArticleViews());
        assertEquals(List.of(crash), kb.getArticlesByTag("sup-startup"));
        assertEquals(2, kb.getArticlesByTag("sup-perf").size());
        for (int i = 0; i < 1000; i++) kb.getArticle("sup-a3");
        // Each getArticle call counts a view, so 1000 reads make sup-a3 the most popular article.
        assertEquals(other, kb.getPopularArticles(1).get(0));
    }

    @Test
    void diagnosticsBundleIsAttachedToTheTicket() {
        SupportCenterManager support = get(SupportCenterManager.class);
        Ticket t = support.createTicket("sup-d1", "Freeze", "", "bug");
        DiagnosticBundle bundle = support.collectDiagnostics(t.id());
        assertEquals("sup-d1", bundle.userId());
        assertEquals(t.id(), bundle.data().get("ticketId"));
        assertEquals("sup-d1", bundle.data().get("userId"));
        // collectedAt is stored as a numeric string that parses to a positive long.
        assertTrue(Long.parseLong(bundle.data().get("collectedAt")) > 0);
        // The bundle is recorded under the ticket id, and it is the only bundle for this ticket.
        assertEquals(List.of(bundle.id()), get(DiagnosticsCollector.class).getTicketBundles(t.id()).stream().map(DiagnosticBundle::id).toList());
        // An unknown ticket still yields a bundle, with userId "unknown".
        assertEquals("unknown", support.collectDiagnostics("sup-none-ticket").userId());
    }
}
