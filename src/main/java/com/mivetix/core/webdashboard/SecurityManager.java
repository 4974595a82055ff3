/*
 * Tracks a per-user MFA flag, session list and audit list in concurrent maps, and derives a
 * security summary from them. The inner lists are plain ArrayLists, created on a user's first add.
 * revokeSession searches every user's sessions by session id, and getSecurityStatus reads the same
 * lists.
 */
package com.mivetix.core.webdashboard;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SecurityManager {
    private static final Logger log = LoggerFactory.getLogger(SecurityManager.class);

    /**
     * A missing key means MFA is off.
     */
    private final ConcurrentHashMap<String, Boolean> mfaStatus = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<SessionInfo>> sessions = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, List<AuditEntry>> auditLogs = new ConcurrentHashMap<>();

    public SecurityStatus getSecurityStatus(String userId) {
        List<SessionInfo> sessionList = sessions.getOrDefault(userId, List.of());
        // Only sessions flagged active are counted. trusted is set to this same count; it is not
        // read from DeviceManager.
        int active = (int) sessionList.stream().filter(SessionInfo::active).count();
        int trusted = active;
        boolean mfa = mfaStatus.getOrDefault(userId, false);
        // Risk is "elevated" only above three: 4 active gives elevated, 3 gives low.
        String riskLevel = active > 3 ? "elevated" : "low";
        return new SecurityStatus(mfa, active, trusted, riskLevel);
    }

    public boolean enableMfa(String userId) {
        if (userId == null) {
            return false;
        }
        mfaStatus.put(userId, true);
        log.info("MFA enabled for user: {}", userId);
        return true;
    }

    public boolean disableMfa(String userId) {
        if (userId == null) {
            return false;
        }
        mfaStatus.put(userId, false);
        log.info("MFA disabled for user: {}", userId);
        return true;
    }

    /**
     * Returns the stored list itself, inactive sessions included, or an immutable empty list for
     * an unknown user.
     */
    public List<SessionInfo> getActiveSessions(String userId) {
        return sessions.getOrDefault(userId, List.of());
    }

    public boolean revokeSession(String sessionId) {
        if (sessionId == null) {
            return false;
        }
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] removed = {false};
        sessions.values().forEach(list -> {
            // Only an active session with the id is removed; a matching inactive session stays,
            // and the method returns false.
            if (list.removeIf(s -> s.sessionId().equals(sessionId) && s.active())) {
                removed[0] = true;
            }
        });
        if (removed[0]) {
            log.info("Session revoked: {}", sessionId);
        }
        return removed[0];
    }

    public List<AuditEntry> getAuditLog(String userId) {
        return auditLogs.getOrDefault(userId, List.of());
    }

    public void addSession(String userId, SessionInfo session) {
        // computeIfAbsent creates the user's list atomically on the first session.
        sessions.computeIfAbsent(userId, k -> new ArrayList<>()).add(session);
    }

    public void addAuditEntry(String userId, AuditEntry entry) {
        // Audit entries are kept in call order per user.
        auditLogs.computeIfAbsent(userId, k -> new ArrayList<>()).add(entry);
    }
}
