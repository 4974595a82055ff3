/*
 * Simulates sending by storing a result under a fresh message id and a delivery status under a job
 * id, both in memory. Direct sends create their own job id, while the queue processor passes its
 * queued id so its status is found under that id. Retries change only statuses already marked
 * failed.
 */
package com.mivetix.core.email;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Records email sends and their delivery statuses in memory.
 */
public class EmailService {

    private final ConcurrentHashMap<String, SendResult> sentEmails = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, DeliveryStatus> deliveryStatuses = new ConcurrentHashMap<>();
    /**
     * One counter supplies both message and job numbers, so the two id series interleave.
     */
    private final AtomicLong counter = new AtomicLong(1);

    /**
     * Send a single email.
     */
    public SendResult send(EmailRequest request) {
        return send(request, null);
    }

    /**
     * Send a single email under a queued job's id, or a new one when it is null.
     */
    SendResult send(EmailRequest request, String queuedJobId) {
        // Without a queued id, two numbers are taken per send: the first call yields msg_1 and
        // job_2, the next msg_3 and job_4.
        String messageId = "msg_" + counter.getAndIncrement();
        String jobId = queuedJobId != null ? queuedJobId : "job_" + counter.getAndIncrement();
        long now = System.currentTimeMillis();

        // Each result is marked successful and the status delivered, with sent and delivered times
        // equal.
        SendResult result = new SendResult(messageId, jobId, true, null, now);
        sentEmails.put(messageId, result);

        // A reused job id replaces the earlier status for that job.
        deliveryStatuses.put(jobId, new DeliveryStatus(
            jobId, "delivered", now, now, null, 1
        ));

        return result;
    }

    /**
     * Send a batch of emails.
     */
    public List<SendResult> sendBatch(List<EmailRequest> requests) {
        List<SendResult> results = new ArrayList<>();
        for (EmailRequest req : requests) {
            results.add(send(req));
        }
        return results;
    }

    /**
     * Get the delivery status of a job.
     */
    public DeliveryStatus getDeliveryStatus(String jobId) {
        return deliveryStatuses.get(jobId);
    }

    /**
     * Retry failed deliveries.
     */
    public List<SendResult> retryFailed(List<String> jobIds) {
        List<SendResult> results = new ArrayList<>();
        for (String jobId : jobIds) {
            DeliveryStatus status = deliveryStatuses.get(jobId);
            // Unknown ids and jobs in any other state are skipped, so the returned list can be
            // shorter than the input.
            if (status != null && "failed".equals(status.status())) {
                long now = System.currentTimeMillis();
                SendResult result = new SendResult(
                    "retry_" + jobId, jobId, true, null, now
                );
                // The original send time is kept while the delivery time and attempt count move
                // forward.
                deliveryStatuses.put(jobId, new DeliveryStatus(
                    jobId, "delivered", status.sentAt(), now, null, status.attempts() + 1
                ));
                results.add(result);
            }
        }
        return results;
    }
}
