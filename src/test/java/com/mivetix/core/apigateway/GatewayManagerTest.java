/*
 * Exercises the API gateway through handleRequest, which covers routing by method and path, token
 * checks, per-path rate limits, response caching, metrics and request logging. The circuit
 * breaker, tracer, service discovery and a fresh response cache are also tested directly. Status
 * codes mark each outcome: 400 for a missing method or path, 401 for an unknown token, 429 when
 * over a limit, 404 when no route matches, and 200 with a JSON body naming the service. Each test
 * uses its own paths so counts are not disturbed by state left in the shared gateway.
 */
package com.mivetix.core.apigateway;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GatewayManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    private static GatewayManager gateway() { return Hero.services().resolve(GatewayManager.class); }

    @Test
    void requestsAreAuthenticatedLimitedRoutedAndCached() {
        GatewayManager g = gateway();
        // Two routes share a prefix. /gw/admin/y is answered by the more specific admin route,
        // while /gw/x falls to /gw.
        g.router().addRoute("GET", "/gw", "svc-gw");
        g.router().addRoute("GET", "/gw/admin", "svc-admin");
        GatewayResponse ok = g.handleRequest("GET", "/gw/x", Map.of(), null);
        assertEquals(200, ok.statusCode());
        assertEquals("{\"message\":\"OK\",\"service\":\"svc-gw\"}", ok.body());
        assertTrue(g.handleRequest("GET", "/gw/admin/y", null, null).body().contains("svc-admin"));
        // The repeat GET returns the very object cached under the key method:path, here GET:/gw/x.
        assertSame(g.responseCacher().getCachedResponse("GET:/gw/x"), g.handleRequest("GET", "/gw/x", null, null));
        // A POST to a path routed only for GET finds no route.
        assertEquals(404, g.handleRequest("POST", "/gw/x", null, "{}").statusCode());
        // /other-gw does not begin with /gw, so no route matches.
        assertEquals(404, g.handleRequest("GET", "/other-gw", null, null).statusCode());
        // An unknown token gives 401, while the requests above without an Authorization header
        // pass.
        assertEquals(401, g.handleRequest("GET", "/gw/x", Map.of("Authorization", "tok_bogus"), null).statusCode());
        String token = g.authenticator().createToken("gw-user");
        assertEquals(200, g.handleRequest("GET", "/gw/auth", Map.of("Authorization", token), null).statusCode());
        // A limit of one request per 60000 ms lets the first request through and rejects the
        // second with 429.
        g.rateLimiter().setLimit("/gw/limited", 1, 60000);
        assertEquals(200, g.handleRequest("GET", "/gw/limited", null, null).statusCode());
        assertEquals(429, g.handleRequest("GET", "/gw/limited", null, null).statusCode());
        assertEquals(400, g.handleRequest(null, "/gw/x", null, null).statusCode());
        assertEquals(400, g.handleRequest("GET", null, null, null).statusCode());
    }

    @Test
    void everyAnsweredRequestIsCountedByPath() {
        GatewayManager g = gateway();
        g.router().addRoute("GET", "/gwm", "svc-m");
        long before = g.getMetrics().totalRequests();
        long logged = g.requestLogger().getStatistics().totalRequests();
        g.handleRequest("GET", "/gwm/a", null, null);
        g.handleRequest("GET", "/gwm-none", null, null);
        g.handleRequest("DELETE", "/gwm/a", null, null);
        g.handleRequest("GET", "/gwm/a", Map.of("Authorization", "tok_none"), null);
        g.rateLimiter().setLimit("/gwm/full", 0, 60000);
        g.handleRequest("GET", "/gwm/full", null, null);
        // All five requests are counted in both the metrics and the request log, including the
        // 404, 401 and 429 outcomes.
        assertEquals(before + 5, g.getMetrics().totalRequests());
        assertEquals(logged + 5, g.requestLogger().getStatistics().totalRequests());
        Map<String, Long> byEndpoint = g.diagnostics().requestsByEndpoint();
        // Endpoint keys are the method, a space and the request path. The plain GET and the
        // bad-token GET on /gwm/a make 2, and the DELETE is kept under its own key.
        assertEquals(2L, byEndpoint.get("GET /gwm/a"));
        assertEquals(1L, byEndpoint.get("GET /gwm-none"));
        assertEquals(1L, byEndpoint.get("GET /gwm/full"));
        // The per-path log holds both GETs on /gwm/a.
        assertEquals(2, g.requestLogger().getLogs("/gwm/a").stream().filter(e -> e.method().equals("GET")).count());
        // Recent errors hold only responses with status 400 or above.
        assertTrue(g.requestLogger().getRecentErrors(2).stream().allMatch(e -> e.statusCode() >= 400));
    }

    @Test
    void tokensAndAccounts() {
        Authenticator a = gateway().authenticator();
        String token = a.createToken("gw-u1");
        assertTrue(token.startsWith("tok_"));
        assertEquals(new Authenticator.AuthResult(true, "gw-u1", "Authentication successful"), a.authenticate(token));
        // Registering an account for the token's user lets validateHeroAccount return that
        // account.
        a.registerAccount("gw-u1", "gw-name", "gw@example.test", true);
        assertEquals("gw-name", a.validateHeroAccount(token).username());
        a.revokeToken(token);
        assertFalse(a.authenticate(token).authenticated());
        assertFalse(a.authenticate(" ").authenticated());
        assertNull(a.validateHeroAccount("nope"));
        // validateJwt accepts jwt_abcdefgh and rejects abc.
        assertTrue(a.validateJwt("jwt_abcdefgh"));
        assertFalse(a.validateJwt("abc"));
    }

    @Test
    void rateLimitsFallBackToTheDefault() {
        RateLimiter r = gateway().rateLimiter();
        r.setLimit("/gw-r", 10, 60000);
        r.checkLimit("/gw-r");
        r.checkLimit("/gw-r");
        // Two checks against a limit of 10 leave 8.
        assertEquals(8, r.getRemainingRequests("/gw-r"));
        assertFalse(r.isThrottled("/gw-r"));
        // A path with no limit of its own falls back to a default that still has requests left.
        assertTrue(r.getRemainingRequests("/gw-no-limit") > 0);
        r.setLimit("/gw-r1", 1, 60000);
        assertTrue(r.checkLimit("/gw-r1").allowed());
        assertFalse(r.checkLimit("/gw-r1").allowed());
        assertTrue(r.isThrottled("/gw-r1"));
        r.resetLimit("/gw-r1");
        // A null path is never allowed and has 0 requests remaining.
        assertFalse(r.checkLimit(null).allowed());
        assertEquals(0, r.getRemainingRequests(null));
    }

    @Test
    void circuitOpensAfterFiveFailures() {
        CircuitBreaker c = gateway().circuitBreaker();
        // Each thrown failure maps to 502, and after five the circuit is open.
        for (int i = 0; i < 5; i++) {
            assertEquals(502, c.call("gw-flaky", () -> { throw new IllegalStateException("down"); }).statusCode());
        }
        assertEquals("OPEN", c.getState("gw-flaky"));
        // While open, the call is refused with 503 even though the supplier would succeed, and the
        // failure count stays at 5.
        assertEquals(503, c.call("gw-flaky", () -> new GatewayResponse(200, Map.of(), "", 0)).statusCode());
        assertEquals(5, c.getMetrics("gw-flaky").failureCount());
        // Reset closes the circuit, so the next successful call returns 200.
        c.resetBreaker("gw-flaky");
        assertEquals(200, c.call("gw-flaky", () -> new GatewayResponse(200, Map.of(), "", 0)).statusCode());
        assertEquals("CLOSED", c.getState("gw-flaky"));
        // A null service name yields 500.
        assertEquals(500, c.call(null, () -> null).statusCode());
    }

    @Test
    void tracesRunUntilEnded() {
        DistributedTracer t = gateway().distributedTracer();
        DistributedTracer.TraceSpan span = t.startTrace("gw-op", Map.of("k", "v"));
        // An event may be added with null attributes.
        t.addEvent(span.traceId(), "step", null);
        assertTrue(t.getActiveTraces().contains(span));
        assertEquals(Map.of("k", "v"), t.getTrace(span.traceId()).tags());
        t.endTrace(span.traceId());
        // A null trace id returns null.
        assertNull(t.getTrace(null));
    }

    @Test
    void metricsCacheAndLifecycle() {
        GatewayManager g = gateway();
        g.serviceDiscovery().register(new ServiceDiscovery.ServiceEndpoint("gw-up", "localhost:1", true));
        g.serviceDiscovery().register(new ServiceDiscovery.ServiceEndpoint("gw-down", "localhost:2", false));
        g.router().addRoute("GET", "/gwc", "svc-c");
        g.handleRequest("GET", "/gwc/a", null, null);
        g.handleRequest("GET", "/gwc/a", null, null);
        GatewayMetrics m = g.getMetrics();
        assertTrue(m.activeRoutes() >= 1);
        assertTrue(m.healthyServices() >= 1);
        // One registered service is unhealthy, so the healthy count stays below the total.
        assertTrue(m.healthyServices() < g.serviceDiscovery().getAllServices().size());
        // The two identical GETs make the second a cache hit, so the metrics hit rate is a
        // percentage above 0 and at most 100.
        assertTrue(m.cacheHitRate() > 0 && m.cacheHitRate() <= 100);
        assertEquals(g.diagnostics().totalRequests(), g.diagnostics().generateReport().totalRequests());

        ResponseCacher cache = new ResponseCacher();
        // With no lookups yet the rate is 0.0.
        assertEquals(0.0, cache.hitRate());
        // A negative TTL stores nothing, so this lookup misses. The 60000 ms entry then hits,
        // which makes 1 hit over 2 lookups, a rate of 0.5 as a fraction.
        cache.cacheResponse("k", new GatewayResponse(200, Map.of(), "x", 0), -1);
        assertNull(cache.getCachedResponse("k"));
        cache.cacheResponse("k", new GatewayResponse(200, Map.of(), "x", 0), 60000);
        assertEquals("x", cache.getCachedResponse("k").body());
        assertEquals(0.5, cache.hitRate());

        // start makes the gateway healthy, and shutdown clears that.
        g.start();
        assertTrue(g.isHealthy());
        g.shutdown();
        assertFalse(g.isHealthy());
    }
}
