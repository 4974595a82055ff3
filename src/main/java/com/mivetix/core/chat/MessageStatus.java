/*
 * States a chat message can carry; the shown code sets SENT, EDITED and DELETED.
 */
package com.mivetix.core.chat;

public enum MessageStatus {
    SENT,
    DELIVERED,
    READ,
    EDITED,
    DELETED
}
