/*
 * Immutable record of one safe-mode launch: its id, its modules and its start time.
 */
package com.mivetix.core.repair;

import java.util.List;

public record SafeModeSession(String sessionId, List<String> disabledModules, long startedAt) {}
