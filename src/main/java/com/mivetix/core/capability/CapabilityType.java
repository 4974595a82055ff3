package com.mivetix.core.capability;

/**
 * Types of platform capabilities.
 */
public enum CapabilityType {
    /**
     * Core platform capabilities.
     */
    CORE,

    /**
     * UI-related capabilities.
     */
    UI,

    /**
     * Networking capabilities.
     */
    NETWORKING,

    /**
     * AI/ML capabilities.
     */
    AI,

    /**
     * Telemetry capabilities.
     */
    TELEMETRY,

    /**
     * Diagnostics capabilities.
     */
    DIAGNOSTICS,

    /**
     * Configuration capabilities.
     */
    CONFIGURATION,

    /**
     * Minecraft-specific capabilities.
     */
    MINECRAFT,

    /**
     * World analysis capabilities.
     */
    WORLD_ANALYSIS,

    /**
     * PvP capabilities.
     */
    PVP,

    /**
     * Resource pack capabilities.
     */
    RESOURCE_PACKS,

    /**
     * Performance capabilities.
     */
    PERFORMANCE,

    /**
     * Redstone capabilities.
     */
    REDSTONE,

    /**
     * Inventory capabilities.
     */
    INVENTORY,

    /**
     * Plugin capabilities.
     */
    PLUGIN,

    /**
     * Platform capabilities.
     */
    PLATFORM
}
