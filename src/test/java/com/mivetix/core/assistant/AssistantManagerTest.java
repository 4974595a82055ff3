package com.mivetix.core.assistant;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AssistantManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static <T> T get(Class<T> type) { return Hero.services().resolve(type); }

    @Test
    void sessionsCollectContextAndRecommendations() {
        AssistantManager m = get(AssistantManager.class);
        AssistantSession s = m.startSession("as-u1", AssistanceMode.TUTORIAL);
        m.startSession("as-u1", AssistanceMode.CONVERSATIONAL);
        assertEquals(2, m.getUserSessions("as-u1").size());
        m.addContext(s.sessionId(), "world", "overworld");
        Recommendation r = m.generateRecommendation(s.sessionId(), "Build farm", "desc", "why", "survival");
        assertEquals("Build farm", r.title());
        AssistantSession now = m.getSession(s.sessionId());
        assertEquals(AssistanceMode.TUTORIAL, now.mode());
        assertEquals("overworld", now.context().get(0).data());
        assertEquals(List.of(r), m.getRecommendations(s.sessionId()));
        assertNull(m.generateRecommendation("as-none", "t", "d", "r", "c"));
        assertEquals(List.of(), m.getRecommendations("as-none"));
        m.addContext("as-none", "world", "nether");
        assertNull(m.getSession("as-none"));
    }

    @Test
    void clientContextIsBuiltPerSession() {
        ContextManager c = get(ContextManager.class);
        c.updateWorldContext("as-s1", "World", "overworld", 1200);
        c.updatePlayerContext("as-s1", "Steve", "uuid-1");
        c.updateClientContext("as-s1", "1.21", "");
        assertEquals("Steve", c.buildContextMap("as-s1").get("player_name"));
        assertEquals("player_name=Steve\nplayer_uuid=uuid-1\nworld_name=World\ndimension=overworld\ngame_time=1200\nclient_version=1.21\n",
            c.buildContextString("as-s1"));
        for (int i = 0; i < 105; i++) c.addContextSource("as-s1", new ContextSource("src" + i, "chat", "m", i));
        List<ContextSource> kept = c.getContextSources("as-s1");
        assertEquals(100, kept.size());
        assertEquals("src5", kept.get(0).sourceId());
        c.clearSession("as-s1");
        assertEquals("", c.buildContextString("as-s1"));
        assertEquals(List.of(), c.getContextSources("as-s1"));
    }

    @Test
    void conversationsKeepAWindowOfFiftyMessages() {
        ConversationManager c = get(ConversationManager.class);
        String id = c.createConversation("as-conv");
        c.addMessage(id, "user", "hi");
        c.addMessage(id, "assistant", "hello");
        assertEquals(List.of("hi", "hello"), c.getHistory(id).stream().map(ConversationManager.Message::content).toList());
        assertTrue(c.summarize(id).contains("Messages: 2"));
        for (int i = 0; i < 60; i++) c.addMessage(id, "user", "m" + i);
        assertEquals(50, c.getHistory(id).size());
        assertEquals("m59", c.getHistory(id).get(49).content());
        c.addMessage("as-none", "user", "x");
        assertEquals(List.of(), c.getHistory("as-none"));
        assertEquals("", c.summarize("as-none"));
    }

    @Test
    void skillsAreFoundByCapabilityAndCheckPermissions() {
        SkillManager s = get(SkillManager.class);
        s.register("as-build", new SkillManager.SkillDefinition("as-build", "Build", "d", "as-cat", Set.of("as-build-req"), Set.of("world.read"), true));
        s.register("as-build", new SkillManager.SkillDefinition("as-build", "Other", "d", "as-cat", Set.of(), Set.of(), true));
        s.register("as-admin", new SkillManager.SkillDefinition("as-admin", "Admin", "d", "as-cat", Set.of(), Set.of("*"), true));
        assertEquals("Build", s.findSkillForRequest("as-build-req").orElseThrow().name());
        assertTrue(s.findSkillForRequest("as-none").isEmpty());
        assertTrue(s.checkPermission("as-build", "world.read"));
        assertFalse(s.checkPermission("as-build", "world.write"));
        assertTrue(s.checkPermission("as-admin", "world.write"));
        assertFalse(s.checkPermission("as-none", "world.read"));
        assertEquals(2, s.getSkillsByCategory("as-cat").size());
    }

    @Test
    void modelsAndFallback() {
        ModelManager m = get(ModelManager.class);
        assertTrue(m.setActiveModel("hero-cloud"));
        assertFalse(m.setActiveModel("gpt"));
        assertEquals("hero-cloud", m.getActiveModel().orElseThrow());
        assertEquals("hero-default", m.selectFallbackModel("gpt"));
        assertEquals("hero-cloud", m.selectFallbackModel("hero-cloud"));
        assertEquals(List.of("hero-cloud"), m.getModelsByProvider("remote"));
    }

    @Test
    void actionsRunThroughTheirHandlers() throws Exception {
        ActionExecutor e = get(ActionExecutor.class);
        List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        e.registerHandler("as-say", p -> seen.add(p.get("text")));
        e.registerHandler("as-fail", p -> { throw new IllegalStateException("boom"); });
        ActionExecutor.ActionResult ok = e.execute("as-say", Map.of("text", "hi")).get();
        assertTrue(ok.success());
        assertEquals(List.of("hi"), seen);
        ActionExecutor.ActionResult failed = e.execute("as-fail", Map.of()).get();
        assertFalse(failed.success());
        assertEquals("boom", failed.error());
        assertEquals(new ActionExecutor.ActionResult(false, "as-none", "No handler registered", -1), e.execute("as-none", Map.of()).get());
        List<ActionExecutor.ActionResult> all = e.executeAll(List.of(
            new ActionExecutor.ActionRequest("as-say", Map.of("text", "a")),
            new ActionExecutor.ActionRequest("as-fail", Map.of()))).get();
        assertEquals(List.of(true, false), all.stream().map(ActionExecutor.ActionResult::success).toList());
    }

    @Test
    void responsesAreValidatedAndDangerousContentRejected() {
        ResponseValidator v = get(ResponseValidator.class);
        assertTrue(v.validate("Build a farm near water.").valid());
        assertEquals(List.of("non-empty"), v.validate("").failures());
        assertEquals(List.of("max-length"), v.validate("x".repeat(32001)).failures());
        assertEquals(List.of("no-control-chars"), v.validate("a\u0007b").failures());
        assertTrue(v.validateSafe("metadata: ok").valid());
        assertFalse(v.validateSafe("Update the data: see the wiki").valid());
        assertFalse(v.validateSafe("<img src=\"data:text/html,x\">").valid());
        assertFalse(v.validateSafe("data:text/html,<b>").valid());
        assertFalse(v.validateSafe("click <SCRIPT>alert(1)").valid());
        assertFalse(v.validateSafe("JavaScript:void(0)").valid());
        assertFalse(v.validateSafe(null).valid());
        assertEquals(List.of("max-length"), v.validateSafe("x".repeat(64001)).failures());
    }

    @Test
    void metricsAndDiagnosticsCountWhatTheCallerFeeds() {
        AssistantMetrics m = get(AssistantMetrics.class);
        AssistantMetrics.MetricsSnapshot before = m.getSnapshot();
        m.recordRequest();
        m.recordRequest();
        m.recordError();
        m.recordModelUsage("as-model");
        AssistantMetrics.MetricsSnapshot after = m.getSnapshot();
        assertEquals(before.totalRequests() + 2, after.totalRequests());
        assertEquals(before.totalErrors() + 1, after.totalErrors());
        assertEquals(1L, after.modelUsage().get("as-model"));

        AssistantDiagnostics d = get(AssistantDiagnostics.class);
        long failed = d.failedResponses();
        d.recordSuccess("as-s");
        d.recordFailure("as-s", "as-reason");
        d.recordFailure("as-s", "as-reason");
        assertEquals(failed + 2, d.getSnapshot().failedResponses());
        assertEquals(2, d.getSnapshot().errorCounts().get("as-reason"));
    }
}
