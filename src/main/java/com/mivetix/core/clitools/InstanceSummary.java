package com.mivetix.core.clitools;

public record InstanceSummary(String instanceId, String name, String mcVersion, String loader, long sizeBytes) {}
