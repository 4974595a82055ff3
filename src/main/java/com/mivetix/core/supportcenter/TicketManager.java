/*
 * In-memory ticket store plus per-ticket comment lists. Tickets are immutable records, so status
 * and assignee changes put a rebuilt Ticket under the same id. get is the shared lookup for
 * updateStatus and assign, which then write back under the found ticket's own id.
 */
package com.mivetix.core.supportcenter;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class TicketManager {

    private static final Logger log = LoggerFactory.getLogger(TicketManager.class);

    /**
     * Keyed by the UUID made in create.
     */
    private final Map<String, Ticket> tickets = new ConcurrentHashMap<>();
    /**
     * Comment lists are created on first comment and are not checked against existing tickets.
     */
    private final Map<String, List<TicketComment>> comments = new ConcurrentHashMap<>();

    public Ticket create(String userId, String subject, String description, String category) {
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // New tickets start as "OPEN" with no assignee, and createdAt equals updatedAt.
        Ticket ticket = new Ticket(id, userId, subject, description, category,
                "OPEN", null, now, now);
        tickets.put(id, ticket);
        log.info("Ticket {} created for user {}", id, userId);
        return ticket;
    }

    /**
     * If no ticket has this id, the value is tried as a user id instead, returning one of that
     * user's tickets. Which one depends on map iteration order, e.g. a user with two tickets may
     * get either. Returns null when neither matches.
     */
    public Ticket get(String ticketId) {
        Ticket ticket = tickets.get(ticketId);
        if (ticket == null) {
            ticket = tickets.values().stream()
                    .filter(t -> t.userId().equals(ticketId))
                    .findFirst()
                    .orElse(null);
        }
        return ticket;
    }

    public void updateStatus(String ticketId, String status) {
        Ticket existing = get(ticketId);
        if (existing != null) {
            // Writes use the found ticket's real id, so a lookup that matched by user id updates
            // that ticket rather than adding a new entry.
            String id = existing.id();
            tickets.put(id, new Ticket(id, existing.userId(), existing.subject(),
                    existing.description(), existing.category(), status,
                    existing.assigneeId(), existing.createdAt(), System.currentTimeMillis()));
            log.info("Ticket {} status updated to {}", id, status);
        }
    }

    /**
     * Same lookup and rebuild as updateStatus, but it changes assignee and updatedAt only.
     */
    public void assign(String ticketId, String assigneeId) {
        Ticket existing = get(ticketId);
        if (existing != null) {
            String id = existing.id();
            tickets.put(id, new Ticket(id, existing.userId(), existing.subject(),
                    existing.description(), existing.category(), existing.status(),
                    assigneeId, existing.createdAt(), System.currentTimeMillis()));
            log.info("Ticket {} assigned to {}", id, assigneeId);
        }
    }

    public List<Ticket> getUserTickets(String userId) {
        return tickets.values().stream()
                .filter(t -> t.userId().equals(userId))
                .collect(Collectors.toList());
    }

    /**
     * A ticket with a null status would throw here, since equals is called on the stored value.
     */
    public List<Ticket> getTicketsByStatus(String status) {
        return tickets.values().stream()
                .filter(t -> t.status().equals(status))
                .collect(Collectors.toList());
    }

    public TicketComment addComment(String ticketId, String author, String content) {
        String id = UUID.randomUUID().toString();
        TicketComment comment = new TicketComment(id, ticketId, author, content,
                System.currentTimeMillis());
        // computeIfAbsent creates the copy-on-write list atomically, so concurrent first comments
        // on one ticket share a single list.
        comments.computeIfAbsent(ticketId, k -> new CopyOnWriteArrayList<>()).add(comment);
        log.info("Comment added to ticket {} by {}", ticketId, author);
        return comment;
    }

    /**
     * Returns the live stored list, or an immutable empty list when the ticket has no comments.
     */
    public List<TicketComment> getComments(String ticketId) {
        return comments.getOrDefault(ticketId, List.of());
    }

    public int ticketCount() {
        return tickets.size();
    }
}
