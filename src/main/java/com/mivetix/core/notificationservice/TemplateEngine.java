/*
 * Stores named text templates in memory and renders one by replacing each {{key}} placeholder with
 * the value given for that key, counting the renders that found a template.
 */
package com.mivetix.core.notificationservice;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TemplateEngine {

    private static final Logger log = LoggerFactory.getLogger(TemplateEngine.class);

    private final Map<String, String> templates = new ConcurrentHashMap<>();
    private final AtomicInteger renderCount = new AtomicInteger();

    public void registerTemplate(String name, String templateContent) {
        if (name == null || templateContent == null) {
            log.warn("Cannot register template with null arguments");
            return;
        }

        templates.put(name, templateContent);
        log.info("Registered template {}", name);
    }

    /**
     * A null name or an unknown template returns an empty string, which callers cannot tell apart
     * from a template that renders empty.
     */
    public String render(String templateName, Map<String, String> variables) {
        if (templateName == null) {
            log.warn("Cannot render null template name");
            return "";
        }

        String template = templates.get(templateName);
        if (template == null) {
            log.warn("Template {} not found", templateName);
            return "";
        }

        // Only renders that found a template are counted, because both failure paths return before
        // this line.
        renderCount.incrementAndGet();

        String result = template;
        if (variables != null) {
            for (Map.Entry<String, String> entry : variables.entrySet()) {
                // Each key is replaced wherever it occurs, so "Hi {{name}}" with name=Ana gives
                // "Hi Ana". Placeholders with no matching key stay as written, and a null value
                // makes replace throw NullPointerException.
                result = result.replace("{{" + entry.getKey() + "}}", entry.getValue());
            }
        }

        log.info("Rendered template {}", templateName);
        return result;
    }

    public String getTemplate(String name) {
        if (name == null) {
            return null;
        }
        return templates.get(name);
    }

    public void removeTemplate(String name) {
        if (name == null) {
            return;
        }

        templates.remove(name);
        log.info("Removed template {}", name);
    }

    public int templateCount() {
        return templates.size();
    }

    public int renderCount() {
        return renderCount.get();
    }
}
