/*
 * Keeps articles in memory under ids it assigns itself, and answers lookups, paged feeds and text,
 * author, category and tag queries by scanning every stored article. Results follow the map's
 * iteration order, not creation order.
 */
package com.mivetix.core.news;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

/** Manages news articles. */
public class ArticleService {
    private final ConcurrentHashMap<String, Article> articles = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong(1);

    public Article create(Article article) {
        // Any id on the incoming article is ignored; ids run art_1, art_2 and so on, and are not
        // reused after deletion.
        String id = "art_" + counter.getAndIncrement();
        Article stored = new Article(id, article.title(), article.content(),
            article.authorId(), article.category(), article.tags(),
            article.status(), article.publishedAt(), article.updatedAt());
        articles.put(id, stored);
        return stored;
    }

    public Article get(String articleId) { return articles.get(articleId); }
    public Article update(String articleId, Article article) {
        // Unknown ids yield null and store nothing. A found article is replaced whole under the
        // same id, keeping the caller's publishedAt and stamping updatedAt with the current time.
        if (!articles.containsKey(articleId)) return null;
        Article updated = new Article(articleId, article.title(), article.content(),
            article.authorId(), article.category(), article.tags(),
            article.status(), article.publishedAt(), System.currentTimeMillis());
        articles.put(articleId, updated);
        return updated;
    }
    public boolean delete(String articleId) { return articles.remove(articleId) != null; }

    public java.util.List<Article> getFeed(String category, int page, int pageSize) {
        // Pages are 1-based: page 3 with pageSize 10 skips 20 matches and returns at most 10. A
        // page below 1 makes the skip negative, which Stream.skip rejects. A null or blank
        // category matches every article.
        return articles.values().stream()
            .filter(a -> category == null || category.isBlank() || a.category().equals(category))
            .skip((long)(page - 1) * pageSize).limit(pageSize)
            .collect(Collectors.toList());
    }

    public java.util.List<Article> search(String query) {
        // Matching is a case-insensitive substring test on title or content; a null query throws.
        String lower = query.toLowerCase();
        return articles.values().stream()
            .filter(a -> a.title().toLowerCase().contains(lower) || a.content().toLowerCase().contains(lower))
            .collect(Collectors.toList());
    }

    public java.util.List<Article> getByAuthor(String authorId) {
        return articles.values().stream()
            .filter(a -> a.authorId().equals(authorId))
            .collect(Collectors.toList());
    }
    public java.util.List<Article> getByCategory(String category) {
        return articles.values().stream()
            .filter(a -> a.category().equals(category))
            .collect(Collectors.toList());
    }
    public java.util.List<Article> getByTag(String tag) {
        // Articles with a null tag list are skipped rather than failing the filter.
        return articles.values().stream()
            .filter(a -> a.tags() != null && a.tags().contains(tag))
            .collect(Collectors.toList());
    }
    public int count() { return articles.size(); }
}
