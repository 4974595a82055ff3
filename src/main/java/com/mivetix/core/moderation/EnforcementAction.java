package com.mivetix.core.moderation;

public record EnforcementAction(String id, String caseId, String action,
                                 String reason, String duration, String status, long takenAt) {}
