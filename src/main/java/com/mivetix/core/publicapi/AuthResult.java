package com.mivetix.core.publicapi;

import java.util.List;

/**
 * Outcome of a token check: success flag, user id when known, scopes and a reason message.
 */
public record AuthResult(boolean authenticated, String userId,
                                     List<String> scopes, String message) {}
