/*
 * Keeps an in-memory catalogue of Java runtimes keyed by id, with at most one of them marked as
 * the default. Runtimes are registered and removed one at a time, looked up by id, and filtered by
 * exact version, by exact vendor or by a case-insensitive substring search. Runtime records are
 * replaced rather than modified, so setDefault rewrites both the old and the new default entries
 * to move the flag. defaultId tracks which id currently holds it.
 */
package com.mivetix.core.javamanager;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public final class RuntimeRegistry {
    private static final Logger log = LoggerFactory.getLogger(RuntimeRegistry.class);

    /**
     * Concurrent map, so lookups and registrations from several threads need no extra locking.
     * Keys are runtime ids and cannot be null.
     */
    private final ConcurrentHashMap<String, JavaRuntime> runtimes = new ConcurrentHashMap<>();
    /**
     * Volatile, so a default chosen on one thread is seen by getDefault on other threads. Null
     * means there is no default.
     */
    private volatile String defaultId;

    public boolean register(JavaRuntime runtime) {
        if (runtime == null || runtime.id() == null) return false;
        // putIfAbsent keeps the first runtime registered under an id. A second runtime with the
        // same id is rejected instead of replacing it.
        JavaRuntime existing = runtimes.putIfAbsent(runtime.id(), runtime);
        if (existing != null) {
            log.warn("Runtime already registered: {}", runtime.id());
            return false;
        }
        log.info("Registered runtime: {} {} {}", runtime.id(), runtime.version(), runtime.vendor());
        return true;
    }

    public boolean unregister(String runtimeId) {
        if (runtimeId == null) return false;
        JavaRuntime removed = runtimes.remove(runtimeId);
        if (removed == null) return false;
        // Clears the default when its runtime is removed, so getDefault returns null instead of
        // following a stale id.
        if (runtimeId.equals(defaultId)) {
            defaultId = null;
        }
        log.info("Unregistered runtime: {}", runtimeId);
        return true;
    }

    public JavaRuntime get(String runtimeId) {
        if (runtimeId == null) return null;
        return runtimes.get(runtimeId);
    }

    public List<JavaRuntime> all() {
        // Returns a snapshot copy, so callers cannot change the registry through it and later
        // registrations do not appear in it.
        return List.copyOf(runtimes.values());
    }

    public List<JavaRuntime> findByVersion(String version) {
        if (version == null) return List.of();
        return runtimes.values().stream()
                .filter(r -> version.equals(r.version()))
                .collect(Collectors.toUnmodifiableList());
    }

    public List<JavaRuntime> findByVendor(String vendor) {
        if (vendor == null) return List.of();
        return runtimes.values().stream()
                .filter(r -> vendor.equals(r.vendor()))
                .collect(Collectors.toUnmodifiableList());
    }

    public void setDefault(String runtimeId) {
        if (runtimeId == null || !runtimes.containsKey(runtimeId)) {
            throw new IllegalArgumentException("Runtime not found: " + runtimeId);
        }
        // Clears the flag on the previous default first. When runtimeId equals the current
        // default, the result still ends with the flag true, because the record read below is then
        // rewritten with true.
        if (defaultId != null && runtimes.containsKey(defaultId)) {
            var old = runtimes.get(defaultId);
            runtimes.put(defaultId, new JavaRuntime(old.id(), old.version(), old.vendor(), old.path(), false, old.detectedAt()));
        }
        var rt = runtimes.get(runtimeId);
        runtimes.put(runtimeId, new JavaRuntime(rt.id(), rt.version(), rt.vendor(), rt.path(), true, rt.detectedAt()));
        this.defaultId = runtimeId;
        log.info("Default runtime set to: {}", runtimeId);
    }

    public JavaRuntime getDefault() {
        if (defaultId == null) return null;
        return runtimes.get(defaultId);
    }

    public int count() {
        return runtimes.size();
    }

    public List<JavaRuntime> search(String query) {
        if (query == null || query.isBlank()) return List.of();
        // Lowercases once so matching ignores case. For example, the query "JDK-17" matches a
        // runtime whose path contains "jdk-17".
        String lower = query.toLowerCase();
        return runtimes.values().stream()
                .filter(r -> r.id().toLowerCase().contains(lower)
                        || r.version().toLowerCase().contains(lower)
                        || r.vendor().toLowerCase().contains(lower)
                        || r.path().toLowerCase().contains(lower))
                .collect(Collectors.toUnmodifiableList());
    }
}
