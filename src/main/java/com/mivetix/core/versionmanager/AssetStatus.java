package com.mivetix.core.versionmanager;

record AssetStatus(boolean complete, int totalAssets, int presentAssets, long totalSize) {}
