/*
 * Stores templates in memory by id, fills in ids and timestamps on create and update, and renders
 * by literal placeholder substitution. renderTemplate reads the stored template, replaces each
 * {{key}} in subject and body with the data value, and always marks the result as HTML.
 */
package com.mivetix.core.email;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Template engine for email content rendering with {{name}} placeholders.
 */
public class TemplateEngine {

    private final ConcurrentHashMap<String, EmailTemplate> templates = new ConcurrentHashMap<>();
    private final AtomicLong counter = new AtomicLong(1);

    /**
     * Create a new template.
     */
    public boolean createTemplate(EmailTemplate template) {
        // A null or blank id gets a generated one such as tpl_1; any other id is kept as given.
        String id = template.id() == null || template.id().isBlank()
            ? "tpl_" + counter.getAndIncrement() : template.id();
        EmailTemplate newTemplate = new EmailTemplate(
            id, template.name(), template.subject(), template.body(),
            template.variables(), System.currentTimeMillis(), System.currentTimeMillis()
        );
        // An existing template with the same id is replaced, and its creation time resets.
        templates.put(id, newTemplate);
        return true;
    }

    /**
     * Get a template by ID.
     */
    public EmailTemplate getTemplate(String id) {
        return templates.get(id);
    }

    /**
     * Update a template.
     */
    public boolean updateTemplate(String id, EmailTemplate template) {
        if (!templates.containsKey(id)) {
            return false;
        }
        // The stored creation time is kept and only the update time moves; an unknown id is
        // rejected instead of being created.
        EmailTemplate updated = new EmailTemplate(
            id, template.name(), template.subject(), template.body(),
            template.variables(), templates.get(id).createdAt(),
            System.currentTimeMillis()
        );
        templates.put(id, updated);
        return true;
    }

    /**
     * Render a template with data.
     */
    public RenderedEmail renderTemplate(String templateId, Map<String, Object> data) {
        EmailTemplate tpl = templates.get(templateId);
        if (tpl == null) {
            return null;
        }

        String renderedSubject = tpl.subject();
        String renderedBody = tpl.body();

        // With null data the stored text is returned unchanged; keys with no placeholder are
        // ignored and placeholders with no key stay as written.
        if (data != null) {
            for (var entry : data.entrySet()) {
                String placeholder = "{{" + entry.getKey() + "}}";
                // A null value becomes empty text, so "Hi {{name}}" with name null renders as "Hi
                // ", and with name "Ana" as "Hi Ana".
                String value = entry.getValue() != null ? entry.getValue().toString() : "";
                renderedSubject = renderedSubject.replace(placeholder, value);
                renderedBody = renderedBody.replace(placeholder, value);
            }
        }

        // The HTML flag is fixed to true whatever the template holds.
        return new RenderedEmail(renderedSubject, renderedBody, true);
    }

    /**
     * Delete a template.
     */
    public boolean deleteTemplate(String id) {
        return templates.remove(id) != null;
    }
}
