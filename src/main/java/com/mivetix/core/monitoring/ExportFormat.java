/*
 * Output targets for ExportManager.export; only CSV and JSON produce text.
 */
package com.mivetix.core.monitoring;

public enum ExportFormat { CSV, JSON, DATABASE, CLOUD, ENTERPRISE }
