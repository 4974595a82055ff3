/*
 * Tracks a safe-mode flag and a thread-safe list of disabled module ids. launchSafeMode adds three
 * rendering modules to the list, copies it into a new session and records the start time.
 * disableModule and enableAllModules then edit the live list, which the session's copy never sees.
 * getSafeModeReport combines the flag, a copy of the list, the value in totalModules and the time
 * since launch.
 */
package com.mivetix.core.repair;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class SafeModeLauncher {
    private static final Logger log = LoggerFactory.getLogger(SafeModeLauncher.class);

    private final CopyOnWriteArrayList<String> disabledModules = new CopyOnWriteArrayList<>();
    private final AtomicBoolean safeMode = new AtomicBoolean(false);
    private final AtomicLong modeStartTime = new AtomicLong(0);
    /**
     * Starts at 20 and nothing here changes it, so every report gives 20 whatever the list size
     * is.
     */
    private final AtomicInteger totalModules = new AtomicInteger(20);
    private volatile SafeModeSession currentSession;

    public SafeModeSession launchSafeMode() {
        // Rendering-heavy modules are turned off by default in safe mode
        disabledModules.addAllAbsent(java.util.List.of("render_optimizer", "texture_pack", "shader_engine"));
        String sessionId = UUID.randomUUID().toString();
        // Each launch replaces the previous session; List.copyOf fixes the module list as it is at
        // this moment.
        currentSession = new SafeModeSession(sessionId, java.util.List.copyOf(disabledModules), System.currentTimeMillis());
        safeMode.set(true);
        modeStartTime.set(System.currentTimeMillis());
        log.info("Safe mode launched: {}", sessionId);
        return currentSession;
    }

    public boolean isSafeMode() {
        return safeMode.get();
    }

    public void disableModule(String moduleId) {
        if (moduleId != null && !disabledModules.contains(moduleId)) {
            disabledModules.add(moduleId);
            log.info("Module disabled: {}", moduleId);
        }
    }

    public java.util.List<String> getDisabledModules() {
        return java.util.List.copyOf(disabledModules);
    }

    /**
     * Clears only the list; the safe-mode flag and start time stay as they were.
     */
    public void enableAllModules() {
        disabledModules.clear();
        log.info("All modules enabled");
    }

    public SafeModeReport getSafeModeReport() {
        // Launched at 1000 ms and queried at 4500 ms gives 3500; before any launch it is 0.
        long uptime = safeMode.get() ? System.currentTimeMillis() - modeStartTime.get() : 0;
        return new SafeModeReport(safeMode.get(), java.util.List.copyOf(disabledModules),
                totalModules.get(), uptime);
    }
}
