/*
 * In-memory article store with a per-article view counter. Only getArticle bumps a counter, and
 * getPopularArticles ranks by those counters. Both maps are keyed by article id and can be read
 * and written from several threads.
 */
package com.mivetix.core.supportcenter;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

public class KnowledgeBase {

    private static final Logger log = LoggerFactory.getLogger(KnowledgeBase.class);

    private final Map<String, Article> articles = new ConcurrentHashMap<>();
    /**
     * One counter per article id, created by addArticle or updateArticle.
     */
    private final Map<String, AtomicLong> viewCounts = new ConcurrentHashMap<>();

    /**
     * Always returns true. Re-adding an existing id replaces the article and resets its view count
     * to zero.
     */
    public boolean addArticle(Article article) {
        articles.put(article.id(), article);
        viewCounts.put(article.id(), new AtomicLong());
        log.info("Article {} added", article.id());
        return true;
    }

    /**
     * A lookup counts as a view even when no article exists, as long as a counter does. Unknown
     * ids with no counter return null without counting.
     */
    public Article getArticle(String articleId) {
        AtomicLong count = viewCounts.get(articleId);
        if (count != null) count.incrementAndGet();
        return articles.get(articleId);
    }

    /**
     * The article is stored under the given key, not under article.id(). putIfAbsent keeps any
     * existing view count.
     */
    public void updateArticle(String articleId, Article article) {
        articles.put(articleId, article);
        viewCounts.putIfAbsent(articleId, new AtomicLong());
        log.info("Article {} updated", articleId);
    }

    /**
     * Case-insensitive substring match on title or content. A null query, title or content throws
     * NullPointerException.
     */
    public List<Article> search(String query) {
        String lower = query.toLowerCase();
        return articles.values().stream()
                .filter(a -> a.title().toLowerCase().contains(lower)
                        || a.content().toLowerCase().contains(lower))
                .collect(Collectors.toList());
    }

    /**
     * Exact, case-sensitive tag match.
     */
    public List<Article> getArticlesByTag(String tag) {
        return articles.values().stream()
                .filter(a -> a.tags().contains(tag))
                .collect(Collectors.toList());
    }

    /**
     * Sorts by view count, highest first. Articles with no counter count as 0, and ties have no
     * fixed order. A negative limit makes Stream.limit throw IllegalArgumentException.
     */
    public List<Article> getPopularArticles(int limit) {
        return articles.values().stream()
                .sorted((a, b) -> Long.compare(
                        viewCounts.getOrDefault(b.id(), new AtomicLong()).get(),
                        viewCounts.getOrDefault(a.id(), new AtomicLong()).get()))
                .limit(limit)
                .collect(Collectors.toList());
    }

    public int articleCount() {
        return articles.size();
    }
}
