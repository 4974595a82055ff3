/*
 * Parameters for one install: manifest URL, target version, loader and destination.
 */
package com.mivetix.core.installationmanager;

public record InstallRequest(String manifestUrl, String targetVersion, String loader, String destination) {}
