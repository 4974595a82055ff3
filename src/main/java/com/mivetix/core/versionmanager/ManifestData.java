package com.mivetix.core.versionmanager;

record ManifestData(String raw, long downloadedAt, String sourceUrl) {}
