package com.mivetix.core.javamanager;

record HeapConfig(int minMB, int maxMB) {}
