/*
 * Turns a stored circuit into a text blueprint in one of three formats and remembers the latest
 * export per circuit. Each export method builds its payload string from the circuit's fields,
 * wraps it in an ExportedBlueprint stamped with the current time, and puts it in a shared map
 * keyed by circuit id. Because the key ignores format, exporting the same circuit as JSON after
 * Hero replaces the Hero entry. getExport reads that map back.
 */
package com.mivetix.core.airedstone;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Exports redstone circuits to various blueprint formats.
 */
public class BlueprintExporter {

    private static final Logger log = LoggerFactory.getLogger(BlueprintExporter.class);

    public record ExportedBlueprint(String circuitId, String format, String data, long exportedAt) {}

    /**
     * One entry per circuit id; the most recent export of any format wins.
     */
    private final Map<String, ExportedBlueprint> exports = new ConcurrentHashMap<>();

    public ExportedBlueprint exportHero(CircuitManager.Circuit circuit) {
        // Fields are joined with colons as they stand, e.g. id "c1" and name "Gate" give
        // "HERO_CIRCUIT:c1:Gate".
        String data = "HERO_CIRCUIT:" + circuit.id() + ":" + circuit.name();
        ExportedBlueprint bp = new ExportedBlueprint(circuit.id(), "hero", data, System.currentTimeMillis());
        exports.put(circuit.id(), bp);
        log.info("Exported circuit {} as Hero Blueprint", circuit.id());
        return bp;
    }

    public ExportedBlueprint exportJson(CircuitManager.Circuit circuit) {
        // Each value goes through escapeJson so a quote or backslash in a name cannot end the
        // string literal early.
        String data = "{\"id\":\"" + escapeJson(circuit.id()) + "\",\"name\":\"" + escapeJson(circuit.name()) + "\",\"type\":\"" + escapeJson(circuit.type()) + "\"}";
        ExportedBlueprint bp = new ExportedBlueprint(circuit.id(), "json", data, System.currentTimeMillis());
        exports.put(circuit.id(), bp);
        log.info("Exported circuit {} as JSON", circuit.id());
        return bp;
    }

    public ExportedBlueprint exportLitematica(CircuitManager.Circuit circuit) {
        // Only id and size are written, e.g. id "c1" at 16 by 8 gives "LITEMATICA:c1:16x8".
        String data = "LITEMATICA:" + circuit.id() + ":" + circuit.width() + "x" + circuit.height();
        ExportedBlueprint bp = new ExportedBlueprint(circuit.id(), "litematica", data, System.currentTimeMillis());
        exports.put(circuit.id(), bp);
        return bp;
    }

    public ExportedBlueprint getExport(String circuitId) {
        return exports.get(circuitId);
    }

    // Escapes backslashes and quotes so values stay inside their JSON string literal
    private static String escapeJson(String value) {
        // A null value is written as the text null inside the surrounding quotes, so a null name
        // exports as "name":"null".
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled before quotes are escaped, so the backslash added before a quote
        // is not doubled again; a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
