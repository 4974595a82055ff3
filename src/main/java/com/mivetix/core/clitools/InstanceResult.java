package com.mivetix.core.clitools;

public record InstanceResult(boolean success, String instanceId, String message) {}
