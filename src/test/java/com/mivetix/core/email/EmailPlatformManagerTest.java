/*
 * Checks the email platform through a shared EmailPlatformManager: sending and delivery status,
 * template storage and rendering, campaigns built on templates and the bounce list, the send
 * queue, subscription preferences and the diagnostic report. The request and template helpers
 * build fixed values, so each test varies only the address or id. Services come from
 * Hero.services() after HeroBootstrap.start(), so their state carries across tests; ids use an em-
 * prefix, and most counts are checked as differences from a first reading.
 */
package com.mivetix.core.email;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class EmailPlatformManagerTest {

    private static EmailPlatformManager mail;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        mail = Hero.services().resolve(EmailPlatformManager.class);
    }

    private static EmailRequest request(String to) {
        // Only the recipient varies; the trailing fields are left null and the last flag is false.
        return new EmailRequest(to, "noreply@x.io", "Hi", "Body", null, null, null, false);
    }

    private static EmailTemplate template(String id) {
        // The subject and body each hold one {{name}} placeholder, which is listed as the only
        // variable.
        return new EmailTemplate(id, "Welcome", "Hi {{name}}", "Hello {{name}}", List.of("name"), 0, 0);
    }

    @Test
    void sendRecordsADeliveredJob() {
        SendResult a = mail.sendEmail(request("em-a@x.io"));
        SendResult b = mail.sendEmail(request("em-b@x.io"));
        assertTrue(a.success());
        assertNotEquals(a.jobId(), b.jobId());
        DeliveryStatus status = mail.getDeliveryStatus(a.jobId());
        assertEquals("delivered", status.status());
        // A direct send is reported as delivered after a single attempt, and an unknown job id
        // gives null.
        assertEquals(1, status.attempts());
        assertNull(mail.getDeliveryStatus("em-no-such-job"));
    }

    @Test
    void templatesKeepTheirIdAndRender() {
        TemplateEngine engine = Hero.services().resolve(TemplateEngine.class);
        assertTrue(mail.createTemplate(template("em-welcome")));
        assertEquals("Hi {{name}}", mail.getTemplate("em-welcome").subject());
        RenderedEmail rendered = engine.renderTemplate("em-welcome", Map.of("name", "Steve"));
        // Rendering fills {{name}} in both subject and body; for example, 'Hi {{name}}' with name
        // Steve becomes 'Hi Steve'.
        assertEquals(new RenderedEmail("Hi Steve", "Hello Steve", true), rendered);
        // The template passed in carries the id ignored, yet the stored one keeps em-welcome, so
        // the id argument decides the key.
        assertTrue(engine.updateTemplate("em-welcome", template("ignored")));
        assertEquals("em-welcome", mail.getTemplate("em-welcome").id());
        assertTrue(engine.deleteTemplate("em-welcome"));
        assertNull(mail.getTemplate("em-welcome"));
        // After deletion, update and delete both report false and rendering returns null.
        assertFalse(engine.updateTemplate("em-welcome", template("em-welcome")));
        assertFalse(engine.deleteTemplate("em-welcome"));
        assertNull(engine.renderTemplate("em-welcome", Map.of()));
    }

    @Test
    void blankTemplateIdsGetGeneratedIds() {
        // A new engine built outside the registry starts empty, so its generated ids begin at
        // tpl_1: the blank id gets tpl_1, the null id gets tpl_2, and nothing is stored under the
        // blank id itself.
        TemplateEngine engine = new TemplateEngine();
        engine.createTemplate(template(" "));
        engine.createTemplate(template(null));
        assertNotNull(engine.getTemplate("tpl_1"));
        assertNotNull(engine.getTemplate("tpl_2"));
        assertNull(engine.getTemplate(" "));
    }

    @Test
    void campaignSendsToEachRecipientAndCountsInAnalytics() {
        mail.createTemplate(template("em-campaign-tpl"));
        long sentBefore = mail.getAnalytics("em-c1").totalSent();
        assertTrue(mail.sendCampaign(new Campaign("em-c1", "Launch", "em-campaign-tpl",
                List.of("em-r1@x.io", "em-r2@x.io"), 0, "scheduled")));
        CampaignAnalytics analytics = mail.getAnalytics("em-c1");
        assertEquals(sentBefore + 2, analytics.totalSent());
        // An unknown template makes the campaign fail without sending; the total read under em-c2
        // still equals the figure reached after em-c1.
        assertFalse(mail.sendCampaign(new Campaign("em-c2", "Bad", "em-no-such-tpl",
                List.of("em-r1@x.io"), 0, "scheduled")));
        assertEquals(sentBefore + 2, mail.getAnalytics("em-c2").totalSent());
    }

    @Test
    void campaignSkipsBouncedAddressesAndReportsTheBounce() {
        mail.createTemplate(template("em-bounce-tpl"));
        CampaignAnalytics before = mail.getAnalytics("em-c3");
        // The bounce is recorded before the campaign, so one of the two recipients is skipped:
        // sent grows by one and bounces by one, while the campaign still succeeds.
        Hero.services().resolve(BounceHandler.class).recordBounce("em-bounced@x.io");
        assertTrue(mail.sendCampaign(new Campaign("em-c3", "Bounce", "em-bounce-tpl",
                List.of("em-live@x.io", "em-bounced@x.io"), 0, "scheduled")));
        CampaignAnalytics after = mail.getAnalytics("em-c3");
        assertEquals(before.totalSent() + 1, after.totalSent());
        assertEquals(before.totalBounces() + 1, after.totalBounces());
    }

    @Test
    void queuedJobIsFoundUnderTheIdEnqueueReturned() {
        QueueProcessor queue = Hero.services().resolve(QueueProcessor.class);
        String id = queue.enqueue(request("em-qid@x.io"));
        // enqueue returns the job id, and processing the batch sends the job under that same id.
        queue.processBatch(10);
        assertEquals("delivered", mail.getDeliveryStatus(id).status());
    }

    @Test
    void queueBatchesSendThroughTheEmailService() {
        QueueProcessor queue = Hero.services().resolve(QueueProcessor.class);
        queue.enqueue(request("em-q1@x.io"));
        queue.enqueue(request("em-q2@x.io"));
        queue.enqueue(request("em-q3@x.io"));
        assertEquals(3, queue.getQueueDepth());
        // The batch size caps how many jobs leave the queue: three are queued, two are sent and
        // one is left; once the queue is drained, a batch returns an empty list and dequeue
        // returns null.
        List<SendResult> first = queue.processBatch(2);
        assertEquals(2, first.size());
        assertEquals(1, queue.getQueueDepth());
        for (SendResult r : first) {
            assertEquals("delivered", mail.getDeliveryStatus(r.jobId()).status());
        }
        assertEquals(1, queue.processBatch(10).size());
        assertEquals(List.of(), queue.processBatch(10));
        assertNull(queue.dequeue());
    }

    @Test
    void bouncesAreCountedAndCleared() {
        BounceHandler bounces = Hero.services().resolve(BounceHandler.class);
        bounces.recordBounce("em-bounce@x.io");
        bounces.recordBounce("em-bounce@x.io");
        assertTrue(bounces.isBounced("em-bounce@x.io"));
        // Each recordBounce adds to the count, and clearBounce resets it to zero as well as
        // removing the address.
        assertEquals(2, bounces.getBounceCount("em-bounce@x.io"));
        assertTrue(bounces.getBouncedEmails().contains("em-bounce@x.io"));
        bounces.clearBounce("em-bounce@x.io");
        assertFalse(bounces.isBounced("em-bounce@x.io"));
        assertEquals(0, bounces.getBounceCount("em-bounce@x.io"));
    }

    @Test
    void preferencesDefaultToSubscribed() {
        PreferenceService prefs = Hero.services().resolve(PreferenceService.class);
        prefs.setPreference("em-p@x.io", "news", false);
        prefs.setPreference("em-p@x.io", "tips", true);
        assertFalse(prefs.isSubscribed("em-p@x.io", "news"));
        // Topics that were never set, and addresses never seen, both count as subscribed.
        assertTrue(prefs.isSubscribed("em-p@x.io", "other"));
        assertTrue(prefs.isSubscribed("em-unknown@x.io", "news"));
        prefs.unsubscribeAll("em-p@x.io");
        // unsubscribeAll sets every stored topic to false and adds no other topics.
        assertEquals(Map.of("news", false, "tips", false), prefs.getAllPreferences("em-p@x.io"));
    }

    @Test
    void reportCountsSends() {
        EmailDiagnostics diag = Hero.services().resolve(EmailDiagnostics.class);
        EmailReport before = diag.generateReport();
        mail.sendEmail(request("em-rep1@x.io"));
        mail.sendEmail(request("em-rep2@x.io"));
        EmailReport after = diag.generateReport();
        assertEquals(before.totalSent() + 2, after.totalSent());
        assertEquals(before.totalErrors(), after.totalErrors());
    }
}
