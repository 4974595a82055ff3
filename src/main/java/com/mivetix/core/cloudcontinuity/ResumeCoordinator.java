/*
 * Tracks cross-device resume as three steps keyed by generated ids. detectResume registers a
 * request for a device, prepareResume turns a known request into a plan of fixed steps, and
 * executeResume reports a result for a known plan. Requests and plans live in concurrent maps, and
 * one counter numbers both, so ids such as resume_1 and plan_2 never share a number. Cancelling
 * removes only the request, so a plan already made from it stays executable.
 */
package com.mivetix.core.cloudcontinuity;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ResumeCoordinator {
    private static final Logger log = LoggerFactory.getLogger(ResumeCoordinator.class);

    public record ResumeRequest(String id, String deviceId, long timestamp, boolean valid) {}

    public record ResumePlan(String id, String requestId, List<String> steps, long estimatedDurationMs) {}

    public record ResumeResult(boolean success, String message, long durationMs, int restoredItems) {}

    private final Map<String, ResumeRequest> requests = new ConcurrentHashMap<>();
    private final Map<String, ResumePlan> plans = new ConcurrentHashMap<>();
    private final AtomicInteger idCounter = new AtomicInteger();

    public ResumeRequest detectResume(String deviceId) {
        if (deviceId == null) {
            return null;
        }
        String id = "resume_" + idCounter.incrementAndGet();
        ResumeRequest request = new ResumeRequest(id, deviceId, System.currentTimeMillis(), true);
        requests.put(id, request);
        log.info("Detected resume request for device: {}", deviceId);
        return request;
    }

    public ResumePlan prepareResume(String requestId) {
        // Unknown or cancelled request ids yield null, so plans can only be made for requests that
        // are still registered.
        if (requestId == null || !requests.containsKey(requestId)) {
            return null;
        }
        ResumeRequest req = requests.get(requestId);
        String id = "plan_" + idCounter.incrementAndGet();
        List<String> steps = List.of("validate_session", "load_workspace", "restore_open_projects", "replay_pending_ops", "sync_notifications");
        // The estimate is a fixed 5000 ms, and executeResume later reports it as the duration.
        ResumePlan plan = new ResumePlan(id, requestId, steps, 5000L);
        plans.put(id, plan);
        log.info("Prepared resume plan {} for request {}", id, requestId);
        return plan;
    }

    public ResumeResult executeResume(String planId) {
        if (planId == null || !plans.containsKey(planId)) {
            // A null id produces the message "Unknown plan: null" through string concatenation.
            return new ResumeResult(false, "Unknown plan: " + planId, 0L, 0);
        }
        // The plan stays in the map after execution, so the same plan id can be executed again.
        ResumePlan plan = plans.get(planId);
        // Simulate execution
        long duration = plan.estimatedDurationMs();
        ResumeResult result = new ResumeResult(true, "Resume completed successfully", duration, 10);
        log.info("Executed resume plan {} - restored {} items", planId, result.restoredItems());
        return result;
    }

    public void cancelResume(String requestId) {
        if (requestId == null) {
            return;
        }
        requests.remove(requestId);
        log.info("Cancelled resume request: {}", requestId);
    }

    public List<ResumeRequest> getActiveResumeRequests() {
        // Returns a point-in-time copy; List.copyOf rejects nulls, but a ConcurrentHashMap cannot
        // hold null values anyway.
        return List.copyOf(requests.values());
    }
}
