/*
 * Renders a map of metric IDs to values as text in the chosen format and marks itself busy while
 * doing so. CSV and JSON build strings and return them. The other three formats only log the
 * metric count and return null.
 */
package com.mivetix.core.monitoring;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;

public class ExportManager {
    private static final Logger log = LoggerFactory.getLogger(ExportManager.class);
    /**
     * True only while an export call is running; the finally block resets it even when formatting
     * throws.
     */
    private volatile boolean exporting = false;
    /**
     * Stored for callers to read; export itself uses its format argument, not this value.
     */
    private volatile ExportFormat preferredFormat = ExportFormat.JSON;

    public String export(Map<String, Double> data, ExportFormat format) {
        exporting = true;
        String out = null;
        try {
            switch (format) {
                case CSV -> out = exportCsv(data);
                case JSON -> out = exportJson(data);
                case DATABASE -> exportDatabase(data);
                case CLOUD -> exportCloud(data);
                case ENTERPRISE -> exportEnterprise(data);
                default -> {}
            }
            log.info("Export completed in format: {}", format);
            return out;
        } finally {
            exporting = false;
        }
    }

    public void setPreferredFormat(ExportFormat format) { this.preferredFormat = format; }
    public ExportFormat preferredFormat() { return preferredFormat; }
    public boolean isExporting() { return exporting; }

    private String exportCsv(Map<String, Double> data) {
        StringBuilder sb = new StringBuilder("metric_id,value\n");
        // Writes one row per entry in the map's iteration order, e.g. cpu,0.5.
        data.forEach((k, v) -> sb.append(k).append(",").append(v).append("\n"));
        log.debug("CSV export: \n{}", sb);
        return sb.toString();
    }

    private String exportJson(Map<String, Double> data) {
        StringBuilder sb = new StringBuilder("{");
        data.forEach((k, v) -> sb.append("\"").append(k).append("\":").append(v).append(","));
        // Drops the comma after the last pair, giving for example {"cpu":0.5}; an empty map yields
        // {}.
        if (!data.isEmpty()) sb.setLength(sb.length() - 1);
        sb.append("}");
        log.debug("JSON export: {}", sb);
        return sb.toString();
    }

    private void exportDatabase(Map<String, Double> data) {
        log.debug("Database export of {} metrics", data.size());
    }

    private void exportCloud(Map<String, Double> data) {
        log.debug("Cloud export of {} metrics", data.size());
    }

    private void exportEnterprise(Map<String, Double> data) {
        log.debug("Enterprise export of {} metrics", data.size());
    }
}
