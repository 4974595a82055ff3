package com.mivetix.core.instancemanager;

record ShaderConflict(String shaderId, String conflictingShaderId, String description) {}
