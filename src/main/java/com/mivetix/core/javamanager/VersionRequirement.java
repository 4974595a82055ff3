package com.mivetix.core.javamanager;

record VersionRequirement(String mcVersion, String loader, String requiredJava, String recommendedJava, boolean compatible) {}
