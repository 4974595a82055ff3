/*
 * Keeps registered sinks both in order for dispatch and by name for lookup and removal, and writes
 * each entry to every sink in registration order.
 */
package com.mivetix.core.logging;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SinkManager {
    /**
     * Copy-on-write, so dispatch iterates a snapshot while sinks are added or removed.
     */
    private final List<LogSink> sinks = new CopyOnWriteArrayList<>();
    private final Map<String, LogSink> namedSinks = new ConcurrentHashMap<>();

    public void register(String name, LogSink sink) {
        // Registering a name twice replaces the lookup entry, but the earlier sink stays in the
        // dispatch list.
        sinks.add(sink);
        namedSinks.put(name, sink);
    }

    public void unregister(String name) {
        LogSink sink = namedSinks.remove(name);
        if (sink != null) sinks.remove(sink);
    }

    public void dispatch(LogEntry entry) {
        for (LogSink sink : sinks) {
            try {
                sink.write(entry);
            } catch (Exception ignored) { }
        }
    }

    public LogSink get(String name) { return namedSinks.get(name); }
    public List<LogSink> all() { return List.copyOf(sinks); }
    public int count() { return sinks.size(); }
}
