/*
 * Tests the search service over its index, query processor, spelling corrector, ranking engine and
 * diagnostics. Documents go into the IndexManager, and both search and advancedSearch rank from
 * that same index. Query words are corrected and expanded with synonyms before matching, and
 * hidden documents are left out of results. The index also tracks a document count, a size derived
 * from the document text, and a vocabulary used for suggestions. Ids and rare words are unique to
 * each test, because the index keeps documents from other tests.
 */
package com.mivetix.core.search;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SearchServiceManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    private static SearchDocument doc(String id, String title, String description, List<String> tags, boolean visible) {
        // Every document gets the category "core" and the language "en", with the last three
        // fields fixed. The category "core" is the one reindex is later called with.
        return new SearchDocument(id, "core", title, description, tags, "en", visible, 0, 0, 1);
    }

    private static List<String> ids(SearchResult result) {
        return result.items().stream().map(SearchResultItem::documentId).toList();
    }

    @Test
    void searchRanksTheIndexedDocumentsThatMatch() {
        IndexManager index = get(IndexManager.class);
        index.indexDocument(doc("se-doc-1", "Hero Client", "A client", List.of("pvp"), true));
        index.indexDocument(doc("se-doc-2", "Launcher", "Starts the hero client", List.of(), true));
        index.indexDocument(doc("se-doc-3", "Hero hidden", "", List.of(), false));
        // "hero" matches three documents, but the hidden one is excluded. The title hit scores 4.0
        // and ranks above the description-only hit at 2.5.
        SearchResult result = get(SearchServiceManager.class).search("hero", null);
        assertEquals(List.of("se-doc-1", "se-doc-2"), ids(result));
        assertEquals(4.0, result.items().get(0).score());
        assertEquals(2.5, result.items().get(1).score());
        assertEquals(2, result.totalResults());
        // A null query gives an empty item list.
        assertEquals(List.of(), get(SearchServiceManager.class).search(null, null).items());
        // The page and page size given in the filters are returned on the result.
        SearchResult paged = get(SearchServiceManager.class).search("pvp", new SearchFilters(null, null, null, null, 2, 10));
        assertEquals(List.of("se-doc-1"), ids(paged));
        assertEquals(List.of(2, 10), List.of(paged.page(), paged.pageSize()));
    }

    @Test
    void advancedSearchUsesTheSameIndexAndBoosts() {
        get(IndexManager.class).indexDocument(doc("se-adv-1", "Quartzite guide", "", List.of(), true));
        get(IndexManager.class).indexDocument(doc("se-adv-2", "Other", "quartzite notes", List.of(), true));
        get(RankingEngine.class).applyBoost("se-adv-2", 4.0);
        SearchResult result = get(SearchServiceManager.class)
                .advancedSearch(new AdvancedSearchRequest("quartzite", null, Map.of(), false));
        // The boost applied to se-adv-2 lifts its description-only hit to 5.5, so it ranks ahead
        // of se-adv-1, which matched in its title.
        assertEquals(List.of("se-adv-2", "se-adv-1"), ids(result));
        assertEquals(5.5, result.items().get(0).score());
        assertEquals(2, result.totalResults());
    }

    @Test
    void spellingCorrectionsReachTheRanking() {
        get(IndexManager.class).indexDocument(doc("se-spell", "Zephyr mode", "", List.of(), true));
        SpellingCorrector speller = get(SpellingCorrector.class);
        // A misspelling is corrected to the nearest indexed word, and an unknown word comes back
        // unchanged. Searching "zephir" then finds the document with the same 4.0 score as a
        // direct title hit.
        assertEquals("zephyr", speller.correct("zephir"));
        assertEquals("qqqqqq", speller.correct("qqqqqq"));
        SearchResult result = get(SearchServiceManager.class).search("zephir", null);
        assertEquals(List.of("se-spell"), ids(result));
        assertEquals(4.0, result.items().get(0).score());
    }

    @Test
    void suggestionsAreKnownWordsByPrefix() {
        get(IndexManager.class).indexDocument(doc("se-sxq", "sxqf sxqa", "sxqe sxqb", List.of("sxqd", "sxqc", "other"), true));
        SearchServiceManager search = get(SearchServiceManager.class);
        // Suggestions come from the title, description and tags, match the prefix without regard
        // to case, and are returned sorted. That gives the five "sxq" words, while "other" is left
        // out.
        assertEquals(List.of("sxqa", "sxqb", "sxqc", "sxqd", "sxqe"), search.suggest("SXQ"));
        // A blank or null prefix gives an empty list.
        assertEquals(List.of(), search.suggest(" "));
        assertEquals(List.of(), search.suggest(null));
    }

    @Test
    void theCorrectorKnowsTheIndexedWordsAndReindexingIsCounted() {
        get(IndexManager.class).indexDocument(doc("se-sky", "Skyblock Hero", "", List.of(), true));
        SearchServiceManager search = get(SearchServiceManager.class);
        // Indexing adds the document's words to the corrector's vocabulary, so "sky" suggests
        // "skyblock" and "hreo" still finds the document.
        assertEquals(List.of("skyblock"), search.suggest("sky"));
        assertTrue(ids(search.search("hreo", null)).contains("se-sky"));
        get(IndexManager.class).removeDocument("se-sky");
        long before = get(SearchDiagnostics.class).totalIndexOperations();
        // A successful reindex counts as one index operation.
        assertTrue(search.reindex("core"));
        assertEquals(before + 1, get(SearchDiagnostics.class).totalIndexOperations());
    }

    @Test
    void indexStatusCountsDocumentsAndTextSize() {
        IndexManager index = get(IndexManager.class);
        SearchServiceManager search = get(SearchServiceManager.class);
        IndexStatus before = search.getStatus();
        SearchDocument d = doc("se-ix", "ab", "cd", List.of("ef"), true);
        assertTrue(index.indexDocument(d));
        IndexStatus after = search.getStatus();
        assertTrue(after.healthy());
        assertEquals(before.documentCount() + 1, after.documentCount());
        // The size grows by twice the combined length of the id, category, title, description,
        // tags and language. Here that is 5+4+2+2+2+2 = 17 characters, so the size grows by 34.
        assertEquals(before.indexSize() + 2 * ("se-ix" + "core" + "ab" + "cd" + "ef" + "en").length(), after.indexSize());
        // Reindexing the same id replaces the document. The count stays the same, and the size
        // grows by 4, because the title is 2 characters longer and that is counted twice.
        assertTrue(index.indexDocument(doc("se-ix", "abcd", "cd", List.of("ef"), true)));
        assertEquals(after.documentCount(), search.getStatus().documentCount());
        assertEquals(after.indexSize() + 4, search.getStatus().indexSize());
        // A null document, or one with a null id, is refused. bulkIndex skips the null entry and
        // returns 1.
        assertFalse(index.indexDocument(null));
        assertFalse(index.indexDocument(doc(null, "t", "", List.of(), true)));
        assertEquals(1, index.bulkIndex(java.util.Arrays.asList(doc("se-bulk", "b", "", List.of(), true), null)));
        assertTrue(index.removeDocument("se-bulk"));
        assertFalse(index.removeDocument("se-bulk"));
        assertTrue(search.reindex("core"));
    }

    @Test
    void queriesAreTokenizedAndExpandedWithSynonyms() {
        // Parsing lowercases the text and splits on runs of whitespace. The expanded list keeps
        // the original tokens first, followed by each token's synonyms in token order.
        ParsedQuery parsed = get(QueryProcessor.class).parse("Run  FAST");
        assertEquals(List.of("run", "fast"), parsed.tokens());
        assertEquals(List.of("run", "fast", "execute", "launch", "start", "quick", "rapid", "swift"), parsed.expandedTokens());
        long searches = get(SearchDiagnostics.class).totalSearches();
        get(SearchServiceManager.class).search("anything", null);
        // One search raises the search counter by exactly one.
        assertEquals(searches + 1, get(SearchDiagnostics.class).generateReport().totalSearches());
    }
}
