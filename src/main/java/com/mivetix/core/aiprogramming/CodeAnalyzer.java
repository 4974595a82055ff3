package com.mivetix.core.aiprogramming;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides static code analysis: syntax checking, style, complexity, dependencies, and security.
 */
public class CodeAnalyzer {

    private static final Logger log = LoggerFactory.getLogger(CodeAnalyzer.class);

    /**
     * Analyze code syntax for errors and warnings.
     *
     * @param code     source code to analyze
     * @param language programming language
     * @return syntax result with errors and warnings
     */
    public SyntaxResult analyzeSyntax(String code, String language) {
        if (code == null || code.isBlank()) {
            return new SyntaxResult(false, List.of("Empty code"), List.of(), 1, 0);
        }

        List<String> errors = new ArrayList<>();
        List<String> warnings = new ArrayList<>();

        if (code.contains("TODO")) {
            warnings.add("Contains TODO markers");
        }
        if (code.lines().count() > 1000) {
            warnings.add("Large file exceeds 1000 lines");
        }

        // Basic language-specific heuristic checks
        if (language != null && language.equalsIgnoreCase("java")) {
            int braceCount = code.chars().map(c -> c == '{' ? 1 : (c == '}' ? -1 : 0)).sum();
            if (braceCount != 0) {
                errors.add("Mismatched braces: " + braceCount);
            }
        }

        log.info("Syntax analysis completed for language: {}", language);
        return new SyntaxResult(errors.isEmpty(), errors, warnings, errors.size(), warnings.size());
    }

    /**
     * Analyze code style and return style issues.
     *
     * @param code     source code
     * @param language programming language
     * @return list of style issues
     */
    public List<String> analyzeStyle(String code, String language) {
        List<String> issues = new ArrayList<>();
        if (code == null || code.isBlank()) {
            issues.add("Empty code provided");
            return issues;
        }

        // Check for common style violations
        if (code.contains("  ")) {
            issues.add("Double spaces detected, use single spaces or tabs");
        }
        long lineCount = code.lines().count();
        if (lineCount > 500) {
            issues.add("File too long: " + lineCount + " lines, consider splitting");
        }

        // Check for long lines
        code.lines().forEach(line -> {
            if (line.length() > 120) {
                issues.add("Line exceeds 120 characters");
            }
        });

        // Check for Java-specific patterns
        if (language != null && language.equalsIgnoreCase("java")) {
            if (code.contains("System.out.println")) {
                issues.add("Use logger instead of System.out.println");
            }
        }

        log.info("Style analysis completed for language: {}", language);
        return issues;
    }

    /**
     * Analyze code complexity metrics.
     *
     * @param code     source code
     * @param language programming language
     * @return complexity report
     */
    public ComplexityReport analyzeComplexity(String code, String language) {
        if (code == null || code.isBlank()) {
            return new ComplexityReport(0, 0, 0, 0, 0, 0, "none");
        }

        int loc = (int) code.lines().count();
        int methods = countOccurrences(code, "void ") + countOccurrences(code, "func ") + countOccurrences(code, "def ");
        int classes = countOccurrences(code, "class ") + countOccurrences(code, "interface ");
        int cyclomatic = 1 + countOccurrences(code, "if ")
            + countOccurrences(code, "for ") + countOccurrences(code, "while ")
            + countOccurrences(code, "case ");
        int cognitive = cyclomatic + countOccurrences(code, "catch ") + countOccurrences(code, "finally ");

        String rating;
        if (cyclomatic <= 10) rating = "low";
        else if (cyclomatic <= 20) rating = "moderate";
        else if (cyclomatic <= 40) rating = "high";
        else rating = "very high";

        log.info("Complexity analysis completed for language: {}", language);
        return new ComplexityReport(cyclomatic, cognitive, loc, methods, classes, 1, rating);
    }

    /**
     * Analyze external dependencies (imports, includes, requires).
     *
     * @param code     source code
     * @param language programming language
     * @return list of dependency descriptors
     */
    public List<String> analyzeDependencies(String code, String language) {
        List<String> deps = new ArrayList<>();
        if (code == null || code.isBlank()) return deps;

        String[] lines = code.split("\n");
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("import ") || line.startsWith("from ") || line.startsWith("require(")
                    || line.startsWith("#include") || line.startsWith("using ")) {
                deps.add(line);
            }
        }

        log.info("Dependency analysis found {} dependencies", deps.size());
        return deps;
    }

    /**
     * Analyze code for security vulnerabilities.
     *
     * @param code     source code
     * @param language programming language
     * @return list of security findings
     */
    public List<SecurityFinding> analyzeSecurity(String code, String language) {
        List<SecurityFinding> findings = new ArrayList<>();
        if (code == null || code.isBlank()) return findings;

        // Check for common security anti-patterns
        if (code.contains("eval(")) {
            findings.add(new SecurityFinding("code_execution", "Use of eval() detected",
                "high", "CWE-95", "Avoid eval()"));
        }
        if (code.contains("Runtime.exec(") || code.contains("exec(") || code.contains("subprocess")) {
            findings.add(new SecurityFinding("command_injection", "Command execution detected",
                "high", "CWE-78", "Sanitize inputs"));
        }
        if (code.contains("password") || code.contains("secret") || code.contains("api_key")) {
            findings.add(new SecurityFinding("hardcoded_credentials", "Possible hardcoded credentials",
                "medium", "CWE-798", "Use environment variables"));
        }
        if (code.contains("SELECT ") && !code.contains("PreparedStatement") && !code.contains("?") && !code.contains("$")) {
            findings.add(new SecurityFinding("sql_injection", "Possible SQL injection",
                "high", "CWE-89", "Use prepared statements"));
        }

        log.info("Security analysis found {} issues", findings.size());
        return findings;
    }

    private int countOccurrences(String code, String target) {
        int count = 0;
        int idx = 0;
        while ((idx = code.indexOf(target, idx)) != -1) {
            count++;
            idx += target.length();
        }
        return count;
    }
}
