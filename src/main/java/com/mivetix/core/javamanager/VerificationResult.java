package com.mivetix.core.javamanager;

record VerificationResult(boolean valid, String computedHash, long verifiedAt) {}
