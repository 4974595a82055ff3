package com.mivetix.core.versionmanager;

record MirrorInfo(String url, String region, int priority, long latencyMs) {}
