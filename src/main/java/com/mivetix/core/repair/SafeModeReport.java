/*
 * Immutable view of safe-mode state, disabled modules, module total and uptime.
 */
package com.mivetix.core.repair;

import java.util.List;

public record SafeModeReport(boolean active, List<String> disabledModules,
                                 int totalModules, long uptimeMs) {}
