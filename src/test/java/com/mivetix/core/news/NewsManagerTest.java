/*
 * Exercises the news manager: creating, updating and deleting articles, category feeds and
 * case-insensitive search, publication counts in the diagnostics report, comments, and media
 * uploads. Articles are built with a null id that createArticle replaces with one starting art_.
 * Every test uses news-t- values because the manager is shared through the service registry.
 * Report and size checks compare against values read before the test's own changes.
 */
package com.mivetix.core.news;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NewsManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static NewsManager news() { return Hero.services().resolve(NewsManager.class); }

    /**
     * Builds an article with a null id, a fixed author and a single patch tag; only title,
     * content, category and status vary.
     */
    private static Article article(String title, String content, String category, String status) {
        return new Article(null, title, content, "news-t-author", category, List.of("patch"), status, 0, 0);
    }

    @Test
    void articlesAreCreatedUpdatedAndDeleted() {
        NewsManager n = news();
        Article a = n.createArticle(article("News-T Patch 1.2", "Fixes", "news-t-updates", "published"));
        assertTrue(a.id().startsWith("art_"));
        assertEquals("News-T Patch 1.2", n.getArticle(a.id()).title());
        // update replaces the content while keeping the id; updating an absent id does not create
        // an article.
        n.updateArticle(a.id(), article("News-T Patch 1.2.1", "More fixes", "news-t-updates", "published"));
        assertEquals("More fixes", n.getArticle(a.id()).content());
        n.updateArticle("art_none", article("x", "y", "z", "draft"));
        assertNull(n.getArticle("art_none"));
        // Delete is true only on the first call.
        assertTrue(n.deleteArticle(a.id()));
        assertFalse(n.deleteArticle(a.id()));
    }

    @Test
    void feedAndSearchFindArticles() {
        NewsManager n = news();
        Article a = n.createArticle(article("News-T Zephyr", "body", "news-t-feed", "published"));
        Article b = n.createArticle(article("Other", "about the news-t zephyr wind", "news-t-feed2", "draft"));
        // Feed pages are 1-based: page 1 with size 10 gives the one article, and page 2 is empty.
        assertEquals(List.of(a.id()), n.getFeed("news-t-feed", 1, 10).stream().map(Article::id).toList());
        assertEquals(List.of(), n.getFeed("news-t-feed", 2, 10));
        // A blank category returns articles from every category, drafts included, so b appears.
        assertTrue(n.getFeed(" ", 1, 10_000).stream().map(Article::id).toList().containsAll(List.of(a.id(), b.id())));
        // Search ignores case and matches a by its title and b by its content.
        assertEquals(Set.of(a.id(), b.id()), Set.copyOf(n.searchArticles("NEWS-T ZEPHYR").stream().map(Article::id).toList()));
    }

    @Test
    void publicationIsCountedOnlyWhenTheStatusBecomesPublished() {
        NewsManager n = news();
        NewsReport before = n.getDiagnostics().generateReport();
        Article a = n.createArticle(article("News-T Draft", "d", "news-t-pub", "draft"));
        // A move from draft to published counts one publication; a later published-to-published
        // update counts none, and the draft count is back at its earlier value.
        n.updateArticle(a.id(), article("News-T Draft", "d", "news-t-pub", "published"));
        n.updateArticle(a.id(), article("News-T Draft", "d2", "news-t-pub", "published"));
        NewsReport after = n.getDiagnostics().generateReport();
        assertEquals(before.totalArticles() + 1, after.totalArticles());
        assertEquals(before.publishedArticles() + 1, after.publishedArticles());
        assertEquals(before.draftArticles(), after.draftArticles());
    }

    @Test
    void commentsAreAddedListedAndDeleted() {
        NewsManager n = news();
        Article a = n.createArticle(article("News-T Comments", "c", "news-t-c", "published"));
        Comment c1 = n.addComment(a.id(), "news-t-bob", "nice");
        Comment c2 = n.addComment(a.id(), "news-t-amy", "great");
        // Comments are listed per article in the order they were added; getCommentsByAuthor
        // filters across all articles.
        assertEquals(List.of(c1, c2), n.getComments(a.id()));
        assertEquals(List.of(c1), n.getCommentService().getCommentsByAuthor("news-t-bob"));
        // A second delete returns false, and the deleted comment is gone from the article's list.
        assertTrue(n.getCommentService().deleteComment(c1.id()));
        assertFalse(n.getCommentService().deleteComment(c1.id()));
        assertEquals(List.of(c2), n.getComments(a.id()));
    }

    @Test
    void mediaUploadsAreStoredAndCounted() {
        NewsManager n = news();
        MediaService media = n.getMediaService();
        long size = media.getTotalSize();
        long counted = n.getDiagnostics().generateReport().totalMedia();
        MediaAsset logo = n.uploadMedia("logo.png", "image", new byte[3]);
        MediaAsset clip = n.uploadMedia("clip.mp4", "video", new byte[5]);
        assertEquals("/media/" + logo.id() + "/logo.png", logo.url());
        // Total size sums the payload lengths: 3 + 5 = 8 bytes, and deleting the 5-byte clip
        // leaves 3.
        assertEquals(size + 8, media.getTotalSize());
        assertEquals(counted + 2, n.getDiagnostics().generateReport().totalMedia());
        assertTrue(media.deleteMedia(clip.id()));
        assertFalse(media.deleteMedia(clip.id()));
        assertEquals(size + 3, media.getTotalSize());
        assertNull(media.getMedia(clip.id()));
    }
}
