package com.mivetix.core.aiprogramming;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Code generation service (uses templates and heuristics - no LLM).
 */
public class CodeGenerator {

    private static final Logger log = LoggerFactory.getLogger(CodeGenerator.class);

    private static final Set<String> SUPPORTED_LANGUAGES = Set.of(
        "java", "python", "javascript", "typescript", "kotlin", "rust", "go", "c", "cpp", "csharp"
    );

    private final Map<String, String> templates = new ConcurrentHashMap<>();

    public CodeGenerator() {
        templates.put("hello_world_java",
            "public class Main {\n    public static void main(String[] args) {\n        System.out.println(\"Hello, World!\");\n    }\n}");
        templates.put("hello_world_python",
            "print(\"Hello, World!\")");
    }

    /**
     * Generate code from a natural language prompt.
     *
     * @param prompt   description of what to generate
     * @param language target language
     * @return generated code
     */
    public GeneratedCode generateFromPrompt(String prompt, String language) {
        if (prompt == null || prompt.isBlank()) {
            return new GeneratedCode(prompt, language, "// No prompt provided", "", Instant.now().toEpochMilli());
        }

        String code = generateCodeSnippet(prompt, language);
        String explanation = "Generated " + language + " code for: " + prompt;

        log.info("Generated code from prompt for language: {}", language);
        return new GeneratedCode(prompt, language, code, explanation, Instant.now().toEpochMilli());
    }

    /**
     * Generate code from a named template.
     *
     * @param templateName name of the template
     * @param language     target language
     * @return generated code
     */
    public GeneratedCode generateFromTemplate(String templateName, String language) {
        String template = templates.get(templateName);
        if (template == null) {
            String code = "// No template found for: " + templateName;
            return new GeneratedCode(templateName, language, code, "Template not available, generated stub instead", Instant.now().toEpochMilli());
        }

        log.info("Generated code from template: {}", templateName);
        return new GeneratedCode(templateName, language, template, "Generated from template: " + templateName, Instant.now().toEpochMilli());
    }

    /**
     * Generate unit tests for the provided code.
     *
     * @param code     source code
     * @param language programming language
     * @return generated unit test code
     */
    public GeneratedCode generateUnitTest(String code, String language) {
        String testCode;
        if (language.equalsIgnoreCase("java")) {
            testCode = "import org.junit.jupiter.api.Test;\nimport static org.junit.jupiter.api.Assertions.*;\n\n" +
                "class GeneratedTest {\n\n    @Test\n    void testGenerated() {\n        // TODO: implement test\n        assertTrue(true);\n    }\n}";
        } else if (language.equalsIgnoreCase("python")) {
            testCode = "import unittest\n\nclass TestGenerated(unittest.TestCase):\n    def test_generated(self):\n        self.assertTrue(True)\n\nif __name__ == '__main__':\n    unittest.main()";
        } else {
            testCode = "// Unit test stub for " + language;
        }

        log.info("Generated unit test for language: {}", language);
        return new GeneratedCode(code, language, testCode, "Auto-generated unit test stub", Instant.now().toEpochMilli());
    }

    /**
     * Generate documentation for the provided code.
     *
     * @param code     source code
     * @param language programming language
     * @return documentation string
     */
    public GeneratedCode generateDocumentation(String code, String language) {
        String docs;
        if (language.equalsIgnoreCase("java")) {
            docs = "/**\n * Generated documentation.\n *\n * <p>Auto-generated description for the provided code.</p>\n */";
        } else if (language.equalsIgnoreCase("python")) {
            docs = "\"\"\"Generated documentation.\n\nAuto-generated description for the provided code.\n\"\"\"";
        } else {
            docs = "// Generated documentation for " + language;
        }

        log.info("Generated documentation for language: {}", language);
        return new GeneratedCode(code, language, docs, "Auto-generated documentation", Instant.now().toEpochMilli());
    }

    /**
     * Get the list of supported languages for code generation.
     *
     * @return supported language identifiers
     */
    public List<String> getSupportedLanguages() {
        return List.copyOf(SUPPORTED_LANGUAGES);
    }

    /**
     * Register a custom code template.
     *
     * @param name template name
     * @param code template code string
     */
    public void registerTemplate(String name, String code) {
        templates.put(name, code);
    }

    private String generateCodeSnippet(String prompt, String language) {
        return "// Auto-generated " + language + " code\n" +
               "// Prompt: " + prompt + "\n\n" +
               "public class Generated_" + Math.abs(prompt.hashCode()) + " {\n" +
               "    public static void main(String[] args) {\n" +
               "        // TODO: implement logic for: " + prompt + "\n" +
               "    }\n" +
               "}";
    }
}
