/*
 * Maps a violation severity to a response action and records each handled violation. Policies
 * start as low to log, medium to warn, high to block and critical to shutdown, and can be replaced
 * per severity; unknown severities fall back to "log". handleViolation builds a result message,
 * logs it and keeps it in an action log.
 */
package com.mivetix.core.antitamper;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ResponseHandler {

    private static final Logger log = LoggerFactory.getLogger(ResponseHandler.class);

    private final ConcurrentHashMap<String, String> policies;
    private final CopyOnWriteArrayList<ResponseResult> actionLog;

    public ResponseHandler() {
        this.policies = new ConcurrentHashMap<>();
        this.actionLog = new CopyOnWriteArrayList<>();
        policies.put("low", "log");
        policies.put("medium", "warn");
        policies.put("high", "block");
        policies.put("critical", "shutdown");
    }

    public ResponseResult handleViolation(String component, String reason, String severity) {
        String action = getResponsePolicy(severity);
        boolean success = true;
        String message = "Action: " + action + " for " + reason;
        // The message follows the action, not the severity. For example, ("loader", "bad hash",
        // "high") gives action "block" and "Component loader blocked: bad hash"; remapping "high"
        // to "shutdown" would switch to the shutdown message.
        if ("shutdown".equals(action)) {
            message = "System shutdown initiated due to " + reason;
        } else if ("block".equals(action)) {
            message = "Component " + component + " blocked: " + reason;
        }
        ResponseResult result = new ResponseResult(component, action, success, message);
        actionLog.add(result);
        log.warn("Handled violation in {}: {} ({})", component, reason, action);
        return result;
    }

    public String getResponsePolicy(String severity) {
        // ConcurrentHashMap throws on a null key, so a null severity raises an exception instead
        // of falling back to "log".
        return policies.getOrDefault(severity, "log");
    }

    public void setResponsePolicy(String severity, String action) {
        policies.put(severity, action);
        log.info("Set response policy for {} to {}", severity, action);
    }

    public List<ResponseResult> getActionLog() {
        return List.copyOf(actionLog);
    }
}
