/*
 * Fronts the email subsystem by delegating sends, templates and delivery lookups to its
 * collaborators while counting sends and errors in one diagnostics instance. Campaign sending
 * looks up the template, skips addresses the bounce handler reports, and sends to each remaining
 * recipient through the email service. Analytics are read back from the same diagnostics, so every
 * send path here and every recorded bounce feed the same totals.
 */
package com.mivetix.core.email;

/**
 * Manages the email platform — sending, templates, campaigns, and analytics.
 */
public class EmailPlatformManager {

    private final EmailService emailService;
    private final TemplateEngine templateEngine;
    private final QueueProcessor queueProcessor;
    private final BounceHandler bounceHandler;
    private final PreferenceService preferenceService;
    private final EmailDiagnostics diagnostics;

    /**
     * The queue processor gets the same email service, and the bounce handler gets the same
     * diagnostics, so queued sends and bounces share state with direct sends.
     */
    public EmailPlatformManager() {
        this.emailService = new EmailService();
        this.templateEngine = new TemplateEngine();
        this.queueProcessor = new QueueProcessor(this.emailService);
        this.diagnostics = new EmailDiagnostics();
        this.bounceHandler = new BounceHandler(this.diagnostics);
        this.preferenceService = new PreferenceService();
    }

    /**
     * Callers must pass the diagnostics that the bounce handler was built with, or bounces will
     * not appear in this manager's analytics.
     */
    public EmailPlatformManager(
            EmailService emailService,
            TemplateEngine templateEngine,
            QueueProcessor queueProcessor,
            BounceHandler bounceHandler,
            PreferenceService preferenceService,
            EmailDiagnostics diagnostics) {
        this.emailService = emailService;
        this.templateEngine = templateEngine;
        this.queueProcessor = queueProcessor;
        this.bounceHandler = bounceHandler;
        this.preferenceService = preferenceService;
        this.diagnostics = diagnostics;
    }

    /**
     * Send an email.
     */
    public SendResult sendEmail(EmailRequest request) {
        SendResult result = emailService.send(request);
        // Every attempt counts as sent, and a failure also counts as an error, so errors are a
        // subset of sends.
        diagnostics.recordEmailSent();
        if (!result.success()) {
            diagnostics.recordError();
        }
        return result;
    }

    /**
     * Send a campaign to its recipient list.
     */
    public boolean sendCampaign(Campaign campaign) {
        EmailTemplate template = templateEngine.getTemplate(campaign.templateId());
        if (template == null) {
            // A missing template stops the campaign before any recipient is contacted or counted.
            return false;
        }

        for (String recipient : campaign.recipientList()) {
            if (bounceHandler.isBounced(recipient)) {
                // Skipped recipients are neither sent nor counted.
                continue;
            }
            // The template's raw subject and body are sent without rendering, with no template
            // data or attachments, and marked as HTML.
            EmailRequest request = new EmailRequest(
                recipient, "campaign@mailer.example",
                template.subject(), template.body(),
                template.id(), null, null, true
            );
            SendResult result = emailService.send(request);
            diagnostics.recordEmailSent();
            if (!result.success()) {
                diagnostics.recordError();
            }
        }
        // True only means the template existed; individual send failures are counted as errors but
        // do not change the return value.
        return true;
    }

    /**
     * Get a template by ID.
     */
    public EmailTemplate getTemplate(String id) {
        return templateEngine.getTemplate(id);
    }

    /**
     * Create a template.
     */
    public boolean createTemplate(EmailTemplate template) {
        return templateEngine.createTemplate(template);
    }

    /**
     * Get analytics for a campaign.
     */
    public CampaignAnalytics getAnalytics(String campaignId) {
        // Totals come from the shared counters, not filtered by campaign; campaignId is only
        // copied into the result.
        long sent = diagnostics.totalSent();
        long opens = diagnostics.totalOpens();
        long clicks = diagnostics.totalClicks();
        long bounces = diagnostics.totalBounces();
        long errors = diagnostics.errorCount();

        // Bounce rate uses the same zero guard as the other rates; for example 2 bounces over 50
        // sends gives 0.04.
        return new CampaignAnalytics(
            campaignId, sent, opens, clicks, bounces, errors,
            diagnostics.openRate(), diagnostics.clickRate(),
            sent == 0 ? 0.0 : (double) bounces / sent
        );
    }

    /**
     * Get delivery status for a job.
     */
    public DeliveryStatus getDeliveryStatus(String jobId) {
        return emailService.getDeliveryStatus(jobId);
    }
}
