package com.mivetix.core.moderation;

public record CaseStats(int total, int open, int underReview, int resolved, int appealed) {}
