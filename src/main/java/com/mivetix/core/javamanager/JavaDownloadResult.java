package com.mivetix.core.javamanager;

record JavaDownloadResult(boolean success, String runtimeId, String path, String message) {}
