/*
 * Checks the AI programming manager's analysis, generation, review, explanation, refactoring and
 * bug-finding results against fixed expected values, together with the counters its diagnostics
 * keep. Each call goes through the manager, or through the analyzer or generator it exposes.
 * Generation and bug counts are compared against baselines, because the manager is shared by all
 * tests.
 */
package com.mivetix.core.aiprogramming;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AIProgrammingManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static AIProgrammingManager manager() { return Hero.services().resolve(AIProgrammingManager.class); }

    @Test
    void analyzeScoresValidAndBrokenCode() {
        AIProgrammingManager m = manager();
        // One if gives a cyclomatic complexity of 2 and a score of 98.0. The unbalanced "class A
        // {" instead fails syntax with one mismatched brace and scores 30.0.
        CodeAnalysis ok = m.analyzeCode("public class A { void f(){ if (x) {} } }", "java");
        assertTrue(ok.syntax().valid());
        assertEquals(2, ok.complexity().cyclomaticComplexity());
        assertEquals(98.0, ok.overallScore());
        CodeAnalysis broken = m.analyzeCode("class A {", "java");
        assertFalse(broken.syntax().valid());
        assertEquals(List.of("Mismatched braces: 1"), broken.syntax().errors());
        assertEquals(30.0, broken.overallScore());
        assertEquals(List.of("Empty code"), m.analyzeCode(" ", "java").syntax().errors());
    }

    @Test
    void elseIfCountsAsOneBranch() {
        CodeAnalyzer a = manager().analyzer();
        // The "if" inside "else if" is not counted twice: 1 + if + else if = 3, and 1 + for +
        // while + if = 4.
        assertEquals(3, a.analyzeComplexity("if (a) {} else if (b) {}", "java").cyclomaticComplexity());
        assertEquals(4, a.analyzeComplexity("for (x) {} while (y) {} if (z) {}", "java").cyclomaticComplexity());
        // This snippet has complexity 3, one more than the first analyze test, and scores one
        // point lower, 97.0 against 98.0.
        assertEquals(97.0, manager().analyzeCode("class B { void g(){ if (a) {} else if (b) {} } }", "java").overallScore());
    }

    @Test
    void generateCountsBlankPromptsAsFailures() {
        AIProgrammingManager m = manager();
        AIProgrammingReport before = m.diagnostics().generateReport();
        // A blank prompt still returns code, the "// No prompt provided" stub. It counts as a
        // failed generation, so two generations split into one success and one failure.
        GeneratedCode code = m.generateCode("print hello", "python");
        assertTrue(code.code().contains("// Prompt: print hello"));
        assertEquals("Generated python code for: print hello", code.explanation());
        assertEquals("// No prompt provided", m.generateCode(" ", "python").code());
        AIProgrammingReport after = m.diagnostics().generateReport();
        assertEquals(2, after.totalGenerations() - before.totalGenerations());
        assertEquals(1, after.successfulGenerations() - before.successfulGenerations());
        assertEquals(1, after.failedGenerations() - before.failedGenerations());
    }

    @Test
    void reviewFlagsEvalAsASecurityIssue() {
        // eval is the only issue found, a security one, and it brings the score to 85.0.
        CodeReview r = manager().reviewCode("eval(x)", "js");
        assertEquals(85.0, r.overallScore());
        assertEquals("0 style, 0 best practice, 0 performance, 1 security issues", r.summary());
    }

    @Test
    void explainSummarisesLines() {
        CodeExplanation e = manager().explainCode("int a = 1;\nint b = 2;", "java");
        assertEquals("This java code has 2 lines with valid syntax.", e.summary());
        assertEquals(List.of("Line 1: int a = 1;", "Line 2: int b = 2;"), e.lineByLine());
    }

    @Test
    void refactorRenamesThenExtracts() {
        AIProgrammingManager m = manager();
        // Renaming is applied before extraction, so the header sits above the renamed line.
        // "Rename" matches regardless of case, and a blank instruction leaves the code unchanged.
        assertEquals("// Extracted method\nint newName = 1;", m.refactorCode("int oldName = 1;", "rename and extract").refactoredCode());
        assertEquals("int newName = 1;", m.refactorCode("int oldName = 1;", "Rename").refactoredCode());
        assertEquals("int oldName = 1;", m.refactorCode("int oldName = 1;", " ").refactoredCode());
    }

    @Test
    void findBugsReportsInfiniteLoops() {
        AIProgrammingManager m = manager();
        long found = m.diagnostics().totalBugsFound();
        List<BugFinding> bugs = m.findBugs("for (;;) {}", "java");
        assertEquals(1, bugs.size());
        assertEquals("IL_INFINITE_LOOP", bugs.get(0).type());
        assertEquals(1, bugs.get(0).lineStart());
        assertEquals(List.of(), m.findBugs(null, "java"));
        assertEquals(found + 1, m.diagnostics().totalBugsFound());
    }

    @Test
    void templatesTestsAndDocs() {
        CodeGenerator g = manager().generator();
        // A built-in template, an unknown name, then a registered one that is returned as is, even
        // for a different language.
        assertTrue(g.generateFromTemplate("hello_world_java", "java").code().contains("Hello, World!"));
        assertEquals("// No template found for: nope", g.generateFromTemplate("nope", "java").code());
        g.registerTemplate("aip_tpl", "x = 1");
        assertEquals("x = 1", g.generateFromTemplate("aip_tpl", "python").code());
        assertTrue(g.generateUnitTest("f()", "python").code().contains("unittest"));
        assertEquals("// Generated documentation for go", g.generateDocumentation("f()", "go").code());
        assertTrue(g.getSupportedLanguages().contains("rust"));
    }
}
