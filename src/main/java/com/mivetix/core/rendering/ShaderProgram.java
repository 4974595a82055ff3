package com.mivetix.core.rendering;

/**
 * A compiled shader program with its source code.
 */
public record ShaderProgram(
    String name,
    String vertexSource,
    String fragmentSource,
    boolean compiled,
    long compileTimeMs
) {
}
