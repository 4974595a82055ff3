/*
 * Gives rough, text-based query advice and keeps a list of slow queries reported by callers.
 * analyzeQuery scores a query by its length and flags a few substrings case-insensitively.
 * explainPlan formats that analysis as three lines. suggestIndex builds a CREATE INDEX statement
 * from its arguments, while recordSlowQuery and getSlowQueries append to and read a shared
 * copy-on-write list.
 */
package com.mivetix.core.database;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Analyzes and optimizes database queries.
 */
public class QueryOptimizer {
    private static final Logger log = LoggerFactory.getLogger(QueryOptimizer.class);

    private final CopyOnWriteArrayList<SlowQuery> slowQueries;

    public QueryOptimizer() {
        this.slowQueries = new CopyOnWriteArrayList<>();
    }

    /**
     * Analyze a query and produce recommendations.
     */
    public QueryAnalysis analyzeQuery(String query) {
        if (query == null) {
            return new QueryAnalysis("", 0, List.of(), List.of());
        }

        // Cost is ten per character. The 19-character query SELECT * FROM users costs 190 and gets
        // both the full-scan and the missing-WHERE findings.
        long cost = query.length() * 10L;
        List<String> tableScans = new ArrayList<>();
        List<String> recommendations = new ArrayList<>();

        // Simple analysis
        if (query.toLowerCase().contains("select *")) {
            tableScans.add("full table scan detected");
            recommendations.add("avoid SELECT *");
        }

        if (query.toLowerCase().contains("join")) {
            recommendations.add("consider adding indexes on join columns");
        }

        if (!query.toLowerCase().contains("where")) {
            tableScans.add("no WHERE clause");
            recommendations.add("add WHERE clause to filter results");
        }

        return new QueryAnalysis(query, cost, List.copyOf(tableScans), List.copyOf(recommendations));
    }

    /**
     * Suggest an index for a table/column.
     */
    public String suggestIndex(String tableName, String column) {
        if (tableName == null || column == null) {
            return "";
        }

        // Example: users and email give CREATE INDEX idx_users_email ON users(email);.
        return "CREATE INDEX idx_" + tableName + "_" + column + " ON " + tableName + "(" + column + ");";
    }

    /**
     * Get slow queries.
     */
    public List<SlowQuery> getSlowQueries(int limit) {
        if (limit <= 0) {
            return List.of();
        }

        // Returns the earliest recorded queries first, up to limit.
        int size = Math.min(limit, slowQueries.size());
        return List.copyOf(slowQueries.subList(0, size));
    }

    /**
     * Explain a query execution plan.
     */
    public String explainPlan(String query) {
        if (query == null) {
            return "";
        }

        QueryAnalysis analysis = analyzeQuery(query);
        StringBuilder sb = new StringBuilder();
        sb.append("Estimated Cost: ").append(analysis.estimatedCost()).append("\n");
        // An empty list leaves nothing after the label.
        sb.append("Table Scans: ").append(String.join(", ", analysis.tableScans())).append("\n");
        sb.append("Recommendations: ").append(String.join(", ", analysis.recommendations()));

        return sb.toString();
    }

    /**
     * Record a slow query.
     */
    public void recordSlowQuery(SlowQuery slowQuery) {
        if (slowQuery != null) {
            slowQueries.add(slowQuery);
        }
    }
}
