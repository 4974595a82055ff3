package com.mivetix.core.experimentallab;

import java.time.Instant;

public record FeedbackRecord(
    String feedbackId,
    String experimentId,
    String userId,
    int rating,
    String comments,
    Instant createdAt
) {}
