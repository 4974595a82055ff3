package com.mivetix.core.email;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Processes email queue with batch support.
 */
public class QueueProcessor {

    private record QueuedEmail(String jobId, EmailRequest request) {}

    private final Queue<QueuedEmail> queue = new ConcurrentLinkedQueue<>();
    private final List<String> failedJobs = new ArrayList<>();
    private final AtomicLong counter = new AtomicLong(1);
    private final EmailService emailService;

    /**
     * Create a queue processor that sends through the given email service.
     */
    public QueueProcessor(EmailService emailService) {
        this.emailService = emailService;
    }

    /**
     * Enqueue an email.
     */
    public String enqueue(EmailRequest request) {
        String jobId = "qjob_" + counter.getAndIncrement();
        queue.offer(new QueuedEmail(jobId, request));
        return jobId;
    }

    /**
     * Dequeue the next email.
     */
    public EmailRequest dequeue() {
        QueuedEmail next = queue.poll();
        return next == null ? null : next.request();
    }

    /**
     * Get queue depth.
     */
    public int getQueueDepth() {
        return queue.size();
    }

    /**
     * Process a batch of emails.
     */
    public List<SendResult> processBatch(int batchSize) {
        List<SendResult> results = new ArrayList<>();
        int count = 0;
        while (count < batchSize) {
            QueuedEmail next = queue.poll();
            if (next == null) break;
            results.add(emailService.send(next.request(), next.jobId()));
            count++;
        }
        return results;
    }

    /**
     * Get failed jobs.
     */
    public List<String> getFailedJobs() {
        return new ArrayList<>(failedJobs);
    }

    /**
     * Clear the failed jobs and return how many there were.
     */
    public int retryAllFailed() {
        int count = failedJobs.size();
        failedJobs.clear();
        return count;
    }
}
