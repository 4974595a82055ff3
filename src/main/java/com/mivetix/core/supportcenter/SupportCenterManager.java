/*
 * Front door for support operations. It forwards ticket work to TicketManager, article search to
 * KnowledgeBase and bundle building to DiagnosticsCollector, and updates the shared
 * SupportDiagnostics counters on creation, resolution and search. It holds no state of its own
 * beyond these four collaborators.
 */
package com.mivetix.core.supportcenter;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

public class SupportCenterManager {

    private static final Logger log = LoggerFactory.getLogger(SupportCenterManager.class);

    private final TicketManager ticketManager;
    private final KnowledgeBase knowledgeBase;
    private final DiagnosticsCollector diagnosticsCollector;
    private final SupportDiagnostics diagnostics;

    public SupportCenterManager(TicketManager ticketManager, KnowledgeBase knowledgeBase,
                                 DiagnosticsCollector diagnosticsCollector,
                                 SupportDiagnostics diagnostics) {
        this.ticketManager = ticketManager;
        this.knowledgeBase = knowledgeBase;
        this.diagnosticsCollector = diagnosticsCollector;
        this.diagnostics = diagnostics;
    }

    public Ticket createTicket(String userId, String subject, String description, String category) {
        Ticket ticket = ticketManager.create(userId, subject, description, category);
        // Only counted after create returns, so a failed create leaves the counters unchanged.
        diagnostics.recordTicketCreated();
        log.info("Ticket created for user {}", userId);
        return ticket;
    }

    public Ticket getTicket(String ticketId) {
        return ticketManager.get(ticketId);
    }

    public void assignTicket(String ticketId, String assigneeId) {
        ticketManager.assign(ticketId, assigneeId);
    }

    /**
     * The old status is read before the update so that only a move into RESOLVED is counted.
     * Setting RESOLVED on an already RESOLVED ticket does not count again. TicketManager.get can
     * match by user id, so the ticket read here is found the same way as the one updated.
     */
    public void updateTicketStatus(String ticketId, String status) {
        Ticket before = ticketManager.get(ticketId);
        ticketManager.updateStatus(ticketId, status);
        if (before != null && "RESOLVED".equals(status) && !"RESOLVED".equals(before.status())) {
            diagnostics.recordTicketResolved();
        }
    }

    public TicketComment addComment(String ticketId, String author, String comment) {
        return ticketManager.addComment(ticketId, author, comment);
    }

    public List<Article> searchKnowledgeBase(String query) {
        // One search increments the article-view counter once, however many articles it returns.
        // KnowledgeBase.getArticle is not called, so per-article view counts are unchanged.
        List<Article> results = knowledgeBase.search(query);
        diagnostics.recordArticleViewed();
        return results;
    }

    /**
     * With no matching ticket the bundle still gets built, with user id "unknown". The returned
     * object is the one from collect; attachToTicket stores an equal copy under the same id.
     */
    public DiagnosticBundle collectDiagnostics(String ticketId) {
        Ticket ticket = ticketManager.get(ticketId);
        String userId = ticket != null ? ticket.userId() : "unknown";
        DiagnosticBundle bundle = diagnosticsCollector.collect(ticketId, userId);
        diagnosticsCollector.attachToTicket(bundle.id(), ticketId);
        return bundle;
    }
}
