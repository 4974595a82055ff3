/*
 * A launcher class that declares no fields or methods.
 */
package com.mivetix.core.launcher;

public class CompatibilityManager {
}
