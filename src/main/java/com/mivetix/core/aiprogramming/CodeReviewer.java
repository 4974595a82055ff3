/*
 * Reviews source text with substring checks in four categories (style, best practices, performance
 * and security) and folds the issue counts into a 0 to 100 score. review calls the four public
 * checks in order, each independently, then scores and summarizes their counts and stamps the
 * current epoch millis. Each check returns an empty list for null or blank code, so such input
 * yields a score of 100 and a summary of zeros.
 */
package com.mivetix.core.aiprogramming;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides code review capabilities: style, best practices, performance, and security checks.
 */
public class CodeReviewer {

    private static final Logger log = LoggerFactory.getLogger(CodeReviewer.class);

    /**
     * Perform a comprehensive code review.
     *
     * @param code     source code to review
     * @param language programming language
     * @return code review results
     */
    public CodeReview review(String code, String language) {
        List<String> styleIssues = checkStyle(code, language);
        List<String> bestPracticeIssues = checkBestPractices(code, language);
        List<String> perfIssues = checkPerformance(code, language);
        List<SecurityFinding> secIssues = checkSecurity(code, language);

        // Security findings weigh three times as much as the other categories; see calculateScore.
        double score = calculateScore(styleIssues.size(), bestPracticeIssues.size(), perfIssues.size(), secIssues.size());

        String summary = styleIssues.size() + " style, " + bestPracticeIssues.size()
            + " best practice, " + perfIssues.size() + " performance, " + secIssues.size()
            + " security issues";

        log.info("Code review completed for language: {}", language);
        return new CodeReview(language, styleIssues, bestPracticeIssues, perfIssues,
            secIssues, score, summary, Instant.now().toEpochMilli());
    }

    /**
     * Check code style conventions.
     */
    public List<String> checkStyle(String code, String language) {
        List<String> issues = new ArrayList<>();
        if (code == null || code.isBlank()) return issues;

        // Check indentation
        if (code.contains("  ")) {
            issues.add("Double spaces found");
        }

        // Check line length and tabs
        code.lines().forEach(line -> {
            if (line.length() > 120) {
                issues.add("Line too long: " + line.length());
            }
            if (line.contains("\t")) {
                issues.add("Tab character found, use spaces");
            }
        });

        // Language-specific checks
        if (language != null && language.equalsIgnoreCase("java")) {
            // Fires only when the text has an opening brace and no closing brace at all; unequal
            // counts of both kinds are not detected.
            if (!code.contains("}") && code.contains("{")) {
                issues.add("Missing closing braces");
            }
            // Any underscore anywhere, including in constants or string contents, adds this single
            // issue.
            if (code.contains("_")) {
                issues.add("Underscores found, use camelCase for Java");
            }
        }

        return issues;
    }

    /**
     * Check for best practice violations.
     */
    public List<String> checkBestPractices(String code, String language) {
        List<String> issues = new ArrayList<>();
        if (code == null || code.isBlank()) return issues;

        if (code.contains("TODO") || code.contains("FIXME") || code.contains("HACK")) {
            issues.add("Contains TODO/FIXME/HACK markers");
        }
        if (code.contains("printStackTrace")) {
            issues.add("Use logger instead of printStackTrace");
        }
        // This is an exact-text match: 'catch (Exception e) { }' with a space inside the braces is
        // not detected.
        if (code.contains("catch (Exception e) {}")) {
            issues.add("Empty catch block detected");
        }
        // Counts the lines of the whole input, not of any single method.
        long lines = code.lines().count();
        if (lines > 300) {
            issues.add("Method/function too long: " + lines + " lines");
        }

        return issues;
    }

    /**
     * Check for potential performance issues.
     */
    public List<String> checkPerformance(String code, String language) {
        List<String> issues = new ArrayList<>();
        if (code == null || code.isBlank()) return issues;

        // These are plain substring matches; whether a loop is present is not checked.
        if (code.contains("String +") || code.contains("String s += ") || code.contains("concat(")) {
            issues.add("String concatenation in loop, use StringBuilder");
        }
        if (code.contains("for (int i = 0; i < list.size()")) {
            issues.add("Cache list.size() in loop variable");
        }
        if (code.contains("new ArrayList<>(list)")) {
            issues.add("Consider using List.copyOf()");
        }

        return issues;
    }

    /**
     * Check for security vulnerabilities.
     */
    public List<SecurityFinding> checkSecurity(String code, String language) {
        List<SecurityFinding> findings = new ArrayList<>();
        if (code == null || code.isBlank()) return findings;

        if (code.contains("eval(")) {
            findings.add(new SecurityFinding("code_execution", "eval() detected", "high", "CWE-95", "Remove eval()"));
        }
        if (code.contains("exec(") || code.contains("Runtime.getRuntime()")) {
            findings.add(new SecurityFinding("command_injection", "exec() detected", "high", "CWE-78", "Avoid exec()"));
        }
        if (code.contains("<script>")) {
            findings.add(new SecurityFinding("xss", "XSS vulnerability", "high", "CWE-79", "Escape output"));
        }

        return findings;
    }

    /**
     * Each style, best-practice or performance issue costs 5 points and each security finding
     * costs 15. Example: 2 style, 1 best practice, 0 performance and 1 security give 2 + 1 + 0 + 3
     * = 6 weighted issues, so the score is 100 - 30 = 70; 20 or more weighted issues clamp the
     * score to 0.
     */
    private double calculateScore(int style, int bestPractice, int perf, int security) {
        double totalIssues = style + bestPractice + perf + security * 3;
        double score = Math.max(0, 100 - (totalIssues * 5));
        return Math.min(100, score);
    }
}
