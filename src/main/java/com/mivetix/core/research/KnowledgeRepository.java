package com.mivetix.core.research;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Knowledge repository with references, topics, and technology radar.
 */
public class KnowledgeRepository {

    private static final Logger log = LoggerFactory.getLogger(KnowledgeRepository.class);

    private final ConcurrentHashMap<String, String> references = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<String>> topics = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, TechnologyEntry> technologyRadar = new ConcurrentHashMap<>();
    private final AtomicInteger refCounter = new AtomicInteger();
    private final AtomicInteger techCounter = new AtomicInteger();

    public KnowledgeRepository() {
        // no-op
    }

    /**
     * Stores a reference and returns its id.
     */
    public String storeReference(String topic, String content) {
        String id = "ref-" + refCounter.incrementAndGet();
        references.put(id, content);
        topics.compute(topic, (k, v) -> {
            List<String> list = v == null ? new ArrayList<>() : new ArrayList<>(v);
            list.add(id);
            return list;
        });
        log.info("Reference stored: {}", id);
        return id;
    }

    /**
     * Finds references containing the specified keyword as a substring (case-insensitive).
     */
    public List<String> findReferences(String keyword) {
        String lower = keyword.toLowerCase();
        List<String> results = new ArrayList<>();
        for (Map.Entry<String, String> entry : references.entrySet()) {
            if (entry.getValue().toLowerCase().contains(lower)) {
                results.add(entry.getKey());
            }
        }
        return results;
    }

    /**
     * Returns reference ids associated with a topic.
     */
    public List<String> getReferencesByTopic(String topic) {
        List<String> ids = topics.get(topic);
        if (ids == null) return List.of();
        return List.copyOf(ids);
    }

    /**
     * Searches references by query and returns matching reference ids.
     */
    public List<String> searchReferences(String query) {
        return findReferences(query);
    }

    /**
     * Returns all technology entries in the radar.
     */
    public List<TechnologyEntry> getTechnologyRadar() {
        return List.copyOf(technologyRadar.values());
    }

    /**
     * Adds a technology entry to the radar.
     */
    public TechnologyEntry addTechnologyEntry(String name, String domain, String category, int maturity) {
        String id = "tech-" + techCounter.incrementAndGet();
        TechnologyEntry entry = new TechnologyEntry(
                id, name, domain, category, maturity, System.currentTimeMillis());
        technologyRadar.put(id, entry);
        log.info("Technology entry added: {}", id);
        return entry;
    }
}
