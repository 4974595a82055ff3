/*
 * Fronts the article, media and comment services, delegating each operation and feeding the
 * diagnostics counters as articles are created, published, commented on and given media.
 * Publication is recognised only by the exact status string published. It is counted when an
 * article is created in that status or first moved into it by an update. Deletions and reads touch
 * no counters, and callers that use the exposed services directly bypass the counting.
 */
package com.mivetix.core.news;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;

/**
 * Client-side news, articles, media, and comment management system.
 */
public class NewsManager {

    private static final Logger log = LoggerFactory.getLogger(NewsManager.class);

    private final ArticleService articleService;
    private final MediaService mediaService;
    private final CommentService commentService;
    private final NewsDiagnostics diagnostics;

    /**
     * Builds its own fresh, empty service instances.
     */
    public NewsManager() {
        this.articleService = new ArticleService();
        this.mediaService = new MediaService();
        this.commentService = new CommentService();
        this.diagnostics = new NewsDiagnostics();
    }

    /**
     * Uses the given instances as they are, so the services can be shared with other code.
     */
    public NewsManager(ArticleService articleService, MediaService mediaService,
                       CommentService commentService, NewsDiagnostics diagnostics) {
        this.articleService = articleService;
        this.mediaService = mediaService;
        this.commentService = commentService;
        this.diagnostics = diagnostics;
    }

    /** Create a new article; returns the stored article with its new id. */
    public Article createArticle(Article article) {
        Article created = articleService.create(article);
        diagnostics.recordArticleCreated();
        // Counts as published only when the stored status equals published exactly, including
        // case.
        if ("published".equals(created.status())) {
            diagnostics.recordArticlePublished();
        }
        log.info("Article created: {}", created.id());
        return created;
    }

    /** Get an article by ID. */
    public Article getArticle(String articleId) {
        return articleService.get(articleId);
    }

    /** Update an article. */
    public void updateArticle(String articleId, Article article) {
        // The previous state is read before the update replaces it. This lets a move into
        // published be told apart from a re-save of an already published article.
        Article previous = articleService.get(articleId);
        Article updated = articleService.update(articleId, article);
        // For an unknown id, update returns null, so nothing is counted or logged and the caller
        // is not told.
        if (updated != null) {
            if ("published".equals(updated.status()) && !"published".equals(previous.status())) {
                diagnostics.recordArticlePublished();
            }
            log.info("Article updated: {}", articleId);
        }
    }

    /** Delete an article. */
    public boolean deleteArticle(String articleId) {
        // Counters are left as they were, so a deleted published article still counts as
        // published.
        boolean result = articleService.delete(articleId);
        if (result) log.info("Article deleted: {}", articleId);
        return result;
    }

    /** Get feed with pagination. */
    public List<Article> getFeed(String category, int page, int pageSize) {
        return articleService.getFeed(category, page, pageSize);
    }

    /** Search articles. */
    public List<Article> searchArticles(String query) {
        return articleService.search(query);
    }

    /** Add a comment to an article. */
    public Comment addComment(String articleId, String authorId, String content) {
        // The article id is not checked, so comments can be stored for ids that have no article.
        Comment comment = commentService.addComment(articleId, authorId, content);
        diagnostics.recordCommentAdded();
        log.info("Comment added to article {}", articleId);
        return comment;
    }

    /** Upload a media file and count the upload. */
    public MediaAsset uploadMedia(String fileName, String type, byte[] data) {
        MediaAsset asset = mediaService.uploadMedia(fileName, type, data);
        diagnostics.recordMediaUploaded();
        return asset;
    }

    /** Get comments on an article. */
    public List<Comment> getComments(String articleId) {
        return commentService.getComments(articleId);
    }

    /** Get article service. */
    public ArticleService getArticleService() { return articleService; }

    /** Get media service. */
    public MediaService getMediaService() { return mediaService; }

    /** Get comment service. */
    public CommentService getCommentService() { return commentService; }

    /** Get diagnostics. */
    public NewsDiagnostics getDiagnostics() { return diagnostics; }
}
