/*
 * Maps data type names to handling rules and is seeded with email, username and location. classify
 * never returns null, because for an unknown type it stores a 90-day unclassified default.
 * getClassification returns null for the same type, so one classify call changes what later
 * getClassification and getAllClassifications calls see.
 */
package com.mivetix.core.privacy;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataClassifier {

    private static final Logger log = LoggerFactory.getLogger(DataClassifier.class);
    private final Map<String, DataClass> classifications = new ConcurrentHashMap<>();

    public DataClassifier() {
        classifications.put("email", new DataClass("email", "personal", 365, true, true));
        classifications.put("username", new DataClass("username", "personal", 730, false, false));
        classifications.put("location", new DataClass("location", "sensitive", 180, true, true));
    }

    public DataClass classify(String dataType) {
        DataClass dc = classifications.get(dataType);
        if (dc == null) {
            dc = new DataClass(dataType, "unclassified", 90, false, false);
            classifications.put(dataType, dc);
        }
        return dc;
    }

    public void registerClassification(String dataType, String category, String retentionDays, boolean encrypted) {
        // A non-numeric retentionDays throws NumberFormatException before anything is stored.
        // sensitive is true only when category is exactly "sensitive", and registering an existing
        // type replaces its entry.
        long days = Long.parseLong(retentionDays);
        boolean sensitive = "sensitive".equals(category);
        DataClass dc = new DataClass(dataType, category, days, encrypted, sensitive);
        classifications.put(dataType, dc);
        log.info("Classification registered: {} -> {}", dataType, category);
    }

    public DataClass getClassification(String dataType) {
        return classifications.get(dataType);
    }

    public List<DataClass> getAllClassifications() {
        return List.copyOf(classifications.values());
    }
}
