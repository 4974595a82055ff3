package com.mivetix.core.instancemanager;

record GameInstance(String id, String name, String mcVersion, String loader, String heroProfileId, long createdAt, long updatedAt, long sizeBytes) {}
