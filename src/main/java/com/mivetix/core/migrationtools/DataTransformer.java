/*
 * Rewrites values keyed by source key using per-key template rules held in a concurrent map.
 * transform looks up the rule for the source key, substitutes the value into it, and always marks
 * the result successful. applyTransformation reruns transform over a list, using each entry's
 * original value.
 */
package com.mivetix.core.migrationtools;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataTransformer {

    private static final Logger log = LoggerFactory.getLogger(DataTransformer.class);

    /**
     * Keys and templates must be non-null, since ConcurrentHashMap rejects null keys and values on
     * put and null keys on get.
     */
    private final Map<String, String> mappingRules = new ConcurrentHashMap<>();

    public TransformedData transform(String sourceKey, String targetKey, String value) {
        String mapping = mappingRules.get(sourceKey);
        String transformedValue = value;

        // A mapping rule is a template; "${value}" is replaced by the source value
        if (mapping != null) {
            // Replaces every occurrence, so rule "id-${value}" with value "42" gives "id-42", and
            // a rule without the placeholder replaces the value outright.
            transformedValue = mapping.replace("${value}", value != null ? value : "");
        }

        // Reached with null only when no rule exists and the value is null, so the returned
        // transformed value is never null.
        if (transformedValue == null) {
            transformedValue = "";
        }

        log.debug("Transformed {} -> {}: \"{}\" -> \"{}\"", sourceKey, targetKey, value, transformedValue);

        return new TransformedData(sourceKey, targetKey, value, transformedValue, true);
    }

    public void setMappingRule(String sourceKey, String targetExpression) {
        mappingRules.put(sourceKey, targetExpression);
        log.info("Mapping rule set: {} -> {}", sourceKey, targetExpression);
    }

    public Map<String, String> getMappingRules() {
        return Map.copyOf(mappingRules);
    }

    public List<TransformedData> applyTransformation(List<TransformedData> dataList) {
        List<TransformedData> results = new ArrayList<>();
        // dataList must be non-null; earlier transformed values are discarded and recomputed from
        // originalValue.
        for (TransformedData data : dataList) {
            results.add(transform(data.sourceKey(), data.targetKey(), data.originalValue()));
        }
        return results;
    }

    public boolean validateTransformation(TransformedData data) {
        return data != null && data.success() && data.transformedValue() != null;
    }
}
