/*
 * Keeps shader programs by name and reports each load to the shared RenderDiagnostics. A program
 * counts as compiled when both its vertex and fragment sources are non-null and non-empty; this
 * class performs no other compilation. reloadAll rebuilds every stored program from the sources it
 * already holds.
 */
package com.mivetix.core.rendering;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages shader lifecycle: loading, compilation, and reloading.
 */
public class ShaderManager {
    private static final Logger log = LoggerFactory.getLogger(ShaderManager.class);

    /**
     * Keyed by name; loading an existing name replaces the previous program.
     */
    private final Map<String, ShaderProgram> shaders = new ConcurrentHashMap<>();
    private final RenderDiagnostics diagnostics;

    /** Creates a shader manager that counts its compiles in the given diagnostics. */
    public ShaderManager(RenderDiagnostics diagnostics) {
        this.diagnostics = diagnostics;
    }

    public ShaderProgram loadShader(String name, String vertexSource, String fragmentSource) {
        long start = System.currentTimeMillis();
        // The null checks come before isEmpty, so a null source yields compiled = false instead of
        // an exception.
        boolean compiled = vertexSource != null && fragmentSource != null && !vertexSource.isEmpty() && !fragmentSource.isEmpty();
        // Measures only the check above, so the time is usually 0 ms.
        long compileTime = System.currentTimeMillis() - start;

        var program = new ShaderProgram(name, vertexSource, fragmentSource, compiled, compileTime);
        shaders.put(name, program);
        // A false result also raises the diagnostics error count.
        diagnostics.recordShaderCompile(compiled);
        log.info("Loaded shader '{}' (compiled: {}, time: {}ms)", name, compiled, compileTime);
        return program;
    }

    public ShaderProgram getShader(String name) {
        return shaders.get(name);
    }

    public void unloadShader(String name) {
        var removed = shaders.remove(name);
        if (removed != null) {
            log.info("Unloaded shader '{}'", name);
        } else {
            log.warn("Attempted to unload unknown shader '{}'", name);
        }
    }

    public void reloadAll() {
        // The names are copied first, so the loop runs over a fixed list while entries are
        // replaced.
        var names = new ArrayList<>(shaders.keySet());
        for (String name : names) {
            var existing = shaders.get(name);
            // A shader unloaded by another thread after the copy is skipped instead of being added
            // back.
            if (existing != null) {
                boolean compiled = existing.vertexSource() != null && existing.fragmentSource() != null
                        && !existing.vertexSource().isEmpty() && !existing.fragmentSource().isEmpty();
                var reloaded = new ShaderProgram(name, existing.vertexSource(), existing.fragmentSource(), compiled,
                        System.currentTimeMillis() - (System.currentTimeMillis())); // reload time is effectively zero
                // Reloads are not reported to diagnostics, so the shader compile total counts only
                // loadShader calls.
                shaders.put(name, reloaded);
            }
        }
        // The count is the size of the name snapshot and includes any names skipped as unloaded.
        log.info("Reloaded {} shaders", names.size());
    }

    public List<ShaderProgram> getActiveShaders() {
        return List.copyOf(shaders.values());
    }
}
