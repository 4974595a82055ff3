package com.mivetix.core.social.presence;

/**
 * Describes what activity a user is currently engaged in.
 *
 * @param type the activity type
 * @param details human-readable details
 * @param state the current state of the activity
 */
public record ActivityDescriptor(String type, String details, String state) {}
