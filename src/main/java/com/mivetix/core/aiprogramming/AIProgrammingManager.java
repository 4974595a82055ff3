/*
 * Single entry point for code analysis, generation, review, explanation, refactoring and bug
 * detection. Each method delegates to the analyzer, generator, reviewer or bug detector created in
 * the constructor, updates the shared diagnostics counters and logs. Any Exception is wrapped in a
 * RuntimeException carrying a short message and the original cause. Calling the exposed components
 * directly bypasses the counters.
 */
package com.mivetix.core.aiprogramming;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

public class AIProgrammingManager {
    private static final Logger log = LoggerFactory.getLogger(AIProgrammingManager.class);
    private final CodeAnalyzer analyzer;
    private final CodeGenerator generator;
    private final CodeReviewer reviewer;
    private final BugDetector bugDetector;
    private final AIProgrammingDiagnostics diagnostics;

    public AIProgrammingManager() {
        this.analyzer = new CodeAnalyzer();
        this.generator = new CodeGenerator();
        this.reviewer = new CodeReviewer();
        this.bugDetector = new BugDetector();
        this.diagnostics = new AIProgrammingDiagnostics();
    }

    public CodeAnalysis analyzeCode(String code, String language) {
        // Counted before the try, so a failed analysis still raises the analysis total as well as
        // the error count; explainCode uses the same counter.
        diagnostics.recordAnalysis();
        try {
            SyntaxResult syntax = analyzer.analyzeSyntax(code, language);
            List<String> styleIssues = analyzer.analyzeStyle(code, language);
            ComplexityReport complexity = analyzer.analyzeComplexity(code, language);
            List<String> deps = analyzer.analyzeDependencies(code, language);
            List<SecurityFinding> sec = analyzer.analyzeSecurity(code, language);
            // Valid syntax starts from 100 and loses 2 per style issue and 1 per complexity point:
            // 5 issues and complexity 7 give 83. Invalid syntax gives a flat 30. Math.max keeps
            // the score at or above 0, and security findings do not affect it.
            double score = syntax.valid() ? 100.0 - (styleIssues.size() * 2) - complexity.cyclomaticComplexity() : 30.0;
            CodeAnalysis result = new CodeAnalysis(language, syntax, styleIssues, complexity, deps, sec, Math.max(0, score), Instant.now().toEpochMilli());
            log.info("Code analysis completed: {} issues found", styleIssues.size() + sec.size());
            return result;
        } catch (Exception e) {
            diagnostics.recordError();
            log.error(e, "Failed to analyze code");
            throw new RuntimeException("Analysis failed", e);
        }
    }

    public GeneratedCode generateCode(String prompt, String language) {
        try {
            GeneratedCode result = generator.generateFromPrompt(prompt, language);
            // A generation counts as successful only when the code is non-null and does not begin
            // with the "// No prompt" marker. The catch records a failure instead, so each call
            // counts one generation.
            diagnostics.recordGeneration(result.code() != null && !result.code().startsWith("// No prompt"));
            log.info("Code generation completed for prompt: {}", prompt);
            return result;
        } catch (Exception e) {
            diagnostics.recordGeneration(false);
            diagnostics.recordError();
            log.error(e, "Failed to generate code");
            throw new RuntimeException("Generation failed", e);
        }
    }

    public CodeReview reviewCode(String code, String language) {
        // Counted before the try, so a failed review is still included in the review total.
        diagnostics.recordReview();
        try {
            CodeReview result = reviewer.review(code, language);
            log.info("Code review completed: {}", result.summary());
            return result;
        } catch (Exception e) {
            diagnostics.recordError();
            log.error(e, "Failed to review code");
            throw new RuntimeException("Review failed", e);
        }
    }

    public CodeExplanation explainCode(String code, String language) {
        diagnostics.recordAnalysis();
        try {
            SyntaxResult syntax = analyzer.analyzeSyntax(code, language);
            // Null code yields an empty line list here.
            List<String> lines = code == null ? List.of() : code.lines().toList();
            List<String> lineExplanations = new ArrayList<>();
            // Only the first 10 lines get entries, numbered from 1. A 25-line input yields 10
            // entries while the summary still reports 25 lines.
            for (int i = 0; i < Math.min(lines.size(), 10); i++) {
                lineExplanations.add("Line " + (i + 1) + ": " + lines.get(i));
            }
            String summary = "This " + language + " code has " + lines.size() + " lines with " +
                    (syntax.valid() ? "valid" : "invalid") + " syntax.";
            // The last field is a documentation link formed by appending the language name; a null
            // language is concatenated as "null" here and in the summary.
            CodeExplanation result = new CodeExplanation(
                    language,
                    summary,
                    List.of("Syntax is " + (syntax.valid() ? "valid" : "invalid"), "Contains " + syntax.errorCount() + " errors, " + syntax.warningCount() + " warnings"),
                    lineExplanations,
                    "https://docs.example.com/" + language
            );
            log.info("Code explanation completed for language: {}", language);
            return result;
        } catch (Exception e) {
            diagnostics.recordError();
            log.error(e, "Failed to explain code");
            throw new RuntimeException("Explanation failed", e);
        }
    }

    public RefactoredCode refactorCode(String code, String instructions) {
        try {
            String refactored = code;
            if (instructions != null && !instructions.isBlank()) {
                if (instructions.toLowerCase().contains("rename")) {
                    // String.replace swaps every literal occurrence of oldName. Null code with a
                    // rename instruction throws, and the error surfaces as "Refactoring failed".
                    refactored = code.replace("oldName", "newName");
                }
                if (instructions.toLowerCase().contains("extract")) {
                    // Runs after the rename, so both edits can apply together; it prepends a
                    // comment line to the possibly renamed text.
                    refactored = "// Extracted method\n" + refactored;
                }
            }
            // The result keeps the original beside the new text. The change list has exactly one
            // entry, quoting the raw instructions or none, and success changes no diagnostics
            // counter.
            RefactoredCode result = new RefactoredCode(code, refactored, List.of("Applied refactoring: " + (instructions != null ? instructions : "none")), Instant.now().toEpochMilli());
            log.info("Code refactoring completed");
            return result;
        } catch (Exception e) {
            diagnostics.recordError();
            log.error(e, "Failed to refactor code");
            throw new RuntimeException("Refactoring failed", e);
        }
    }

    public List<BugFinding> findBugs(String code, String language) {
        try {
            List<BugFinding> bugs = bugDetector.findBugs(code, language);
            // Adds the number of findings to the bug total; a call with no findings changes no
            // counter.
            diagnostics.addBugsFound(bugs.size());
            log.info("Bug detection found {} bugs", bugs.size());
            return bugs;
        } catch (Exception e) {
            diagnostics.recordError();
            log.error(e, "Failed to find bugs");
            throw new RuntimeException("Bug detection failed", e);
        }
    }

    public CodeAnalyzer analyzer() { return analyzer; }
    public CodeGenerator generator() { return generator; }
    public CodeReviewer reviewer() { return reviewer; }
    public BugDetector bugDetector() { return bugDetector; }
    public AIProgrammingDiagnostics diagnostics() { return diagnostics; }
}
