/*
 * Stores comments in memory, grouped by article id, in a copy-on-write list per article that is
 * created on its first comment. It supports lookup, deletion by comment id, and per-author queries
 * across all groups.
 */
package com.mivetix.core.news;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** Manages comments on articles. */
public class CommentService {
    private final ConcurrentHashMap<String, java.util.List<Comment>> articleComments = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong(1);

    public Comment addComment(String articleId, String authorId, String content) {
        // Ids come from one counter shared by all articles, e.g. cmt_1 then cmt_2. The article id
        // is not checked against any article.
        String id = "cmt_" + counter.getAndIncrement();
        Comment comment = new Comment(id, articleId, authorId, content, System.currentTimeMillis());
        articleComments.computeIfAbsent(articleId, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(comment);
        return comment;
    }

    public java.util.List<Comment> getComments(String articleId) {
        // Returns the live list, so later comments appear in it; an article with none gets an
        // immutable empty list.
        return articleComments.getOrDefault(articleId, java.util.List.of());
    }

    public boolean deleteComment(String commentId) {
        // Scans every group until the first match. Removing inside the loop is allowed because
        // copy-on-write iteration works on a snapshot.
        for (java.util.List<Comment> comments : articleComments.values()) {
            for (Comment c : comments) {
                if (c.id().equals(commentId)) { comments.remove(c); return true; }
            }
        }
        return false;
    }

    public java.util.List<Comment> getCommentsByAuthor(String authorId) {
        return articleComments.values().stream()
            .flatMap(java.util.Collection::stream)
            .filter(c -> c.authorId().equals(authorId))
            .collect(java.util.stream.Collectors.toList());
    }
    public long getCommentCount(String articleId) {
        return articleComments.getOrDefault(articleId, java.util.List.of()).size();
    }
}
