/*
 * Scans source text for likely bugs using plain substring and regex checks, with no parsing.
 * findBugs is the entry point: it rejects null or blank input, then concatenates the results of
 * the four detect methods in a fixed order and appends one encoding finding when System.out
 * appears. Line-based detectors report 1-based line numbers, while whole-text checks report 0 for
 * both start and end. The static pattern table is filled once at class load and is handed out only
 * as a read-only copy.
 */
package com.mivetix.core.aiprogramming;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Detects potential bugs using pattern-based heuristics (no LLM dependency).
 */
public class BugDetector {

    private static final Logger log = LoggerFactory.getLogger(BugDetector.class);

    /**
     * Maps type codes to short descriptions; it is filled once by the static block below, and
     * nothing in this class writes to it afterwards.
     */
    private static final Map<String, String> BUG_PATTERNS = new ConcurrentHashMap<>();

    static {
        BUG_PATTERNS.put("NP_NULL_DEREFERENCE", "Possible null pointer dereference");
        BUG_PATTERNS.put("RL_RESOURCE_LEAK", "Resource not closed properly");
        BUG_PATTERNS.put("CN_CONCURRENCY", "Concurrency issue detected");
        BUG_PATTERNS.put("IL_INFINITE_LOOP", "Potential infinite loop");
        BUG_PATTERNS.put("OBL_UNSATISFIED_OBLIGATION", "Unsatisfied obligation (e.g., unclosed stream)");
        BUG_PATTERNS.put("DM_DEFAULT_ENCODING", "Relies on default encoding");
        BUG_PATTERNS.put("UUF_UNUSED_FIELD", "Unused field");
    }

    /**
     * Find all bugs of all types in the given code.
     *
     * @param code     source code to analyze
     * @param language programming language
     * @return list of bug findings
     */
    public List<BugFinding> findBugs(String code, String language) {
        List<BugFinding> findings = new ArrayList<>();
        // Blank input returns an empty list before any detector runs, so the detectors' own null
        // guards matter only when they are called directly.
        if (code == null || code.isBlank()) {
            log.info("No code provided for bug detection");
            return findings;
        }

        // The order of these calls sets the order of the returned list: null pointer, resource
        // leak, concurrency, then infinite loop findings.
        findings.addAll(detectNullPointer(code, language));
        findings.addAll(detectResourceLeak(code, language));
        findings.addAll(detectConcurrencyIssue(code, language));
        findings.addAll(detectInfiniteLoop(code, language));

        if (code.contains("System.out")) {
            findings.add(new BugFinding("DM_DEFAULT_ENCODING",
                "Relies on default encoding via println", "low", 0, 0,
                "Use a logger"));
        }

        log.info("Bug detection found {} issues", findings.size());
        return findings;
    }

    /**
     * Detect potential null pointer dereferences.
     *
     * @param code     source code
     * @param language programming language
     * @return list of null-related bug findings
     */
    public List<BugFinding> detectNullPointer(String code, String language) {
        List<BugFinding> findings = new ArrayList<>();
        if (code == null) return findings;
        // Splitting on newline gives index i, which is reported as i + 1; a trailing carriage
        // return stays on the line but does not affect the contains checks.
        String[] lines = code.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // A line is skipped if it already compares something with null, e.g. 'if (a != null &&
            // a.equals(b))'.
            if (line.contains(".equals(") && !line.contains(" == null") && !line.contains(" != null")) {
                // Literal-first calls are exempt: 'if ("ok".equals(s))' contains a quote and
                // matches the pattern, so nothing is added, while 'a.equals(b)' has no quote and
                // is flagged.
                if (!line.contains("\"") || !line.matches(".*\".*\\.equals\\(.*")) {
                    findings.add(new BugFinding("NP_NULL_DEREFERENCE",
                        "Possible null dereference at line " + (i + 1), "medium",
                        i + 1, i + 1, "Add null check before calling .equals()"));
                }
            }
            // Only Java input gets this low-severity note, and a single line can produce both this
            // finding and the .equals finding.
            if (line.contains("return null;") && language != null && language.equalsIgnoreCase("java")) {
                findings.add(new BugFinding("NP_NULL_DEREFERENCE",
                    "Method returns null at line " + (i + 1), "low",
                    i + 1, i + 1, "Consider returning Optional.empty()"));
            }
        }
        return findings;
    }

    /**
     * Detect resource leaks (e.g., unclosed streams, connections).
     */
    public List<BugFinding> detectResourceLeak(String code, String language) {
        List<BugFinding> findings = new ArrayList<>();
        if (code == null) return findings;
        // Both flags look at the whole text, so one close() or finally anywhere suppresses the
        // finding for every opened resource.
        boolean hasOpen = code.contains("new FileInputStream") || code.contains("new FileOutputStream")
            || code.contains("new Socket") || code.contains("Files.newInputStream")
            || code.contains("Connection con") || code.contains("Statement stmt");
        boolean hasClose = code.contains(".close()") || code.contains("finally") || code.contains("try-with-resources") || code.contains("try (");
        if (hasOpen && !hasClose) {
            findings.add(new BugFinding("RL_RESOURCE_LEAK",
                "Resources opened but may not be closed properly", "high", 0, 0,
                "Use try-with-resources or ensure close() in finally block"));
        }
        return findings;
    }

    /**
     * Detect basic concurrency issues (e.g., unsynchronized access).
     */
    public List<BugFinding> detectConcurrencyIssue(String code, String language) {
        List<BugFinding> findings = new ArrayList<>();
        if (code == null) return findings;
        // Both words may occur anywhere and independently of each other; each of the three checks
        // adds at most one finding.
        if (code.contains("synchronized") && code.contains("this")) {
            findings.add(new BugFinding("CN_CONCURRENCY",
                "Synchronizing on 'this' is risky", "medium", 0, 0,
                "Use a private lock object instead"));
        }
        // Any mention of ConcurrentHashMap suppresses this finding, even when a plain HashMap is
        // also present.
        if (code.contains("HashMap") && code.contains("Thread") && !code.contains("ConcurrentHashMap")) {
            findings.add(new BugFinding("CN_CONCURRENCY",
                "HashMap used in concurrent context, use ConcurrentHashMap", "high", 0, 0,
                "Replace with ConcurrentHashMap"));
        }
        if (code.contains("SimpleDateFormat") && code.contains("share")) {
            findings.add(new BugFinding("CN_CONCURRENCY",
                "SimpleDateFormat is not thread-safe", "medium", 0, 0,
                "Use DateTimeFormatter instead"));
        }
        return findings;
    }

    /**
     * Detect potential infinite loops.
     */
    public List<BugFinding> detectInfiniteLoop(String code, String language) {
        List<BugFinding> findings = new ArrayList<>();
        if (code == null) return findings;
        String[] lines = code.split("\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // The break/return test looks at the whole code, not the loop body: one return
            // anywhere suppresses every while(true) finding, while each matching line without them
            // is reported separately.
            if ((line.contains("while (true)") || line.contains("while(true)")) && !code.contains("break") && !code.contains("return")) {
                findings.add(new BugFinding("IL_INFINITE_LOOP",
                    "Infinite loop detected at line " + (i + 1), "high",
                    i + 1, i + 1, "Add a break condition or return statement"));
            }
            // Only this exact spacing is matched; 'for(;;)' is not.
            if (line.contains("for (;;)")) {
                findings.add(new BugFinding("IL_INFINITE_LOOP",
                    "Infinite for loop at line " + (i + 1), "high",
                    i + 1, i + 1, "Add a termination condition"));
            }
        }
        return findings;
    }

    /**
     * Get known bug patterns and their descriptions.
     */
    public Map<String, String> getBugPatterns() {
        // Returns an immutable snapshot, so callers cannot change the shared static table.
        return Map.copyOf(BUG_PATTERNS);
    }
}
