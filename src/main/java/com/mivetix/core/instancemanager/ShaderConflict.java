/*
 * One pair of conflicting shaders, with a description.
 */
package com.mivetix.core.instancemanager;

public record ShaderConflict(String shaderId, String conflictingShaderId, String description) {}
