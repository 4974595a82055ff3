package com.mivetix.core.androidlauncher;

/**
 * Result of launcher initialization.
 *
 * @param success whether initialization succeeded
 * @param message descriptive result message
 */
public record InitResult(boolean success, String message) {
}
