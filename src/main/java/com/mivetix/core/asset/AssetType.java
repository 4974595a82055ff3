package com.mivetix.core.asset;

/**
 * Types of assets managed by the asset system
 */
public enum AssetType {
    TEXTURE, MODEL, SOUND, SHADER, FONT, LANGUAGE,
    CONFIG, SCRIPT, IMAGE, DATA
}
