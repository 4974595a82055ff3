/*
 * Keeps API documentation entries keyed by name and renders one entry as Markdown text.
 * registerApi stores an ApiDoc built from a description and a method list, and generateMarkdown
 * later reads it back by the same name. The map is concurrent, and getAllDocs hands out a copy.
 */
package com.mivetix.core.developer;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * API文档生成器，可将已注册的API文档生成为Markdown
 */
public class DocGenerator {
    private static final Logger log = LoggerFactory.getLogger(DocGenerator.class);

    public record ApiParam(String name, String type, String description) {}
    public record ApiMethod(String signature, String description, String returnType, List<ApiParam> params) {}
    public record ApiDoc(String name, String description, List<ApiMethod> methods) {}

    private final Map<String, ApiDoc> apiDocs;

    public DocGenerator() {
        this.apiDocs = new ConcurrentHashMap<>();
    }

    public void registerApi(String name, String description, List<ApiMethod> methods) {
        // A second registration under the same name replaces the earlier entry.
        apiDocs.put(name, new ApiDoc(name, description, methods));
        log.info("Registered API documentation: {}", name);
    }

    public ApiDoc getDoc(String name) {
        // Returns null when no entry has that name.
        return apiDocs.get(name);
    }

    public Map<String, ApiDoc> getAllDocs() {
        return Map.copyOf(apiDocs);
    }

    /**
     * 生成API文档的Markdown格式
     */
    public String generateMarkdown(String name) {
        ApiDoc doc = apiDocs.get(name);
        // An unknown name yields a plain message string instead of an exception, so callers cannot
        // tell it from real output by type alone.
        if (doc == null) return "Documentation not found: " + name;
        StringBuilder sb = new StringBuilder();
        sb.append("# ").append(doc.name()).append("\n\n");
        sb.append(doc.description()).append("\n\n");
        sb.append("## Methods\n\n");
        // Each method becomes a level-three heading with its signature in backticks, then its
        // description, one bullet per parameter such as "- `id` (String): key", and a Returns
        // line.
        for (ApiMethod method : doc.methods()) {
            sb.append("### `").append(method.signature()).append("`\n\n");
            sb.append(method.description()).append("\n\n");
            if (!method.params().isEmpty()) {
                sb.append("**Parameters:**\n\n");
                for (ApiParam param : method.params()) {
                    sb.append("- `").append(param.name()).append("` (")
                      .append(param.type()).append("): ").append(param.description()).append("\n");
                }
                sb.append("\n");
            }
            sb.append("**Returns:** `").append(method.returnType()).append("`\n\n");
        }
        return sb.toString();
    }
}
