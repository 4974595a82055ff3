package com.mivetix.core.launcher;

/** The launcher's compatibility part, held by PrimaryManager; nothing in the launcher calls a member of it yet. */
public class CompatibilityManager {
}
