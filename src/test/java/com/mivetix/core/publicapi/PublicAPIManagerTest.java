/*
 * Checks the public API manager. It covers request routing with token checks, per-key rate
 * limiting with Retry-After, the generated OpenAPI text, deprecation counts, version lookup by
 * base path, and request diagnostics. The BeforeAll hook boots the services and registers GET and
 * POST on /pa-t/servers. It also registers a token for pa-t-u1 with the servers:read scope, so
 * every test can send requests to those routes. Endpoints and diagnostics accumulate in the shared
 * manager, so tests compare counts with values read before acting.
 */
package com.mivetix.core.publicapi;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PublicAPIManagerTest {

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        PublicAPIManager api = api();
        api.registerEndpoint("GET", "/pa-t/servers", endpoint("GET", "/pa-t/servers", "List servers", false));
        api.registerEndpoint("POST", "/pa-t/servers", endpoint("POST", "/pa-t/servers", "Add server", false));
        api.getAuthHandler().registerToken("pa-t-token", "pa-t-u1", List.of("servers:read"));
    }

    private static PublicAPIManager api() { return Hero.services().resolve(PublicAPIManager.class); }

    /**
     * Every endpoint built here is on version v1 and requires servers:read, the scope the boot
     * token carries.
     */
    private static ApiEndpoint endpoint(String method, String path, String description, boolean deprecated) {
        return new ApiEndpoint(method, path, description, "v1", deprecated, List.of("servers:read"));
    }

    @Test
    void requestsAreRoutedAuthenticatedAndAnswered() {
        PublicAPIManager api = api();
        // With the valid token, GET returns 200 and a fixed status ok body, while POST echoes its
        // request body. The lowercase post shows that method matching ignores case.
        ApiResponse ok = api.handleRequest("GET", "/pa-t/servers", Map.of("token", "pa-t-token"), null);
        assertEquals(200, ok.statusCode());
        assertEquals("{\"status\":\"ok\"}", ok.body());
        assertEquals("{\"n\":1}", api.handleRequest("post", "/pa-t/servers", Map.of("token", "pa-t-token"), "{\"n\":1}").body());
        // An unknown token gives 401, an unregistered path gives 404 even without a token, and a
        // null method gives 500.
        assertEquals(401, api.handleRequest("GET", "/pa-t/servers", Map.of("token", "pa-t-bad"), null).statusCode());
        assertEquals(404, api.handleRequest("GET", "/pa-t/none", Map.of(), null).statusCode());
        assertEquals(500, api.handleRequest(null, "/pa-t/servers", Map.of(), null).statusCode());
    }

    @Test
    void rateLimitAnswers429WithSecondsToWait() {
        PublicAPIManager api = api();
        // Allows two requests per 30_000 window for pa-t-key. These requests carry only an apiKey
        // and no token, yet they are still served with 200.
        api.getRateLimitHandler().setLimit("pa-t-key", 2, 30_000);
        Map<String, String> params = Map.of("apiKey", "pa-t-key");
        assertEquals(200, api.handleRequest("GET", "/pa-t/servers", params, null).statusCode());
        assertEquals(200, api.handleRequest("GET", "/pa-t/servers", params, null).statusCode());
        // The third request inside the window gets 429, with Retry-After set to the seconds still
        // left, 29 or 30 right after the window opened.
        ApiResponse limited = api.handleRequest("GET", "/pa-t/servers", params, null);
        assertEquals(429, limited.statusCode());
        long retryAfter = Long.parseLong(limited.headers().get("Retry-After"));
        assertTrue(retryAfter >= 29 && retryAfter <= 30, "Retry-After " + retryAfter);
        // Limits are kept per key, so a different key is still served.
        assertEquals(200, api.handleRequest("GET", "/pa-t/servers", Map.of("apiKey", "pa-t-other"), null).statusCode());
    }

    @Test
    void specGroupsMethodsUnderTheirPath() {
        PublicAPIManager api = api();
        api.registerEndpoint("GET", "/pa-t/old", endpoint("GET", "/pa-t/old", "Old", true));
        String spec = api.getOpenAPISpec();
        // Splitting on the path key and counting pieces minus one gives its number of occurrences.
        // Exactly one means GET and POST share a single path entry.
        assertEquals(1, spec.split("\"/pa-t/servers\": \\{", -1).length - 1);
        // The block runs from the path key to the next line that closes at four spaces of
        // indentation, so this check depends on the spec's pretty-printed layout.
        int path = spec.indexOf("\"/pa-t/servers\": {");
        int next = spec.indexOf("\n    }", path);
        String block = spec.substring(path, next);
        assertTrue(block.contains("\"get\": {") && block.contains("\"post\": {"));
        assertTrue(block.contains("\"description\": \"List servers\""));
        // The endpoint registered as deprecated shows deprecated true inside its own block.
        String old = spec.substring(spec.indexOf("\"/pa-t/old\": {"));
        assertTrue(old.substring(0, old.indexOf("\n    }")).contains("\"deprecated\": true"));
    }

    @Test
    void deprecationIsCountedInTheStatus() {
        PublicAPIManager api = api();
        // Earlier tests may have registered endpoints already, so every count here is a delta from
        // this baseline.
        EndpointStatus before = api.getEndpointStatus();
        api.registerEndpoint("GET", "/pa-t/legacy", endpoint("GET", "/pa-t/legacy", "Legacy", true));
        api.registerEndpoint("GET", "/pa-t/items", endpoint("GET", "/pa-t/items", "Items", false));
        api.registerEndpoint("PUT", "/pa-t/items", endpoint("PUT", "/pa-t/items", "Put items", false));
        EndpointStatus mid = api.getEndpointStatus();
        assertEquals(before.totalEndpoints() + 3, mid.totalEndpoints());
        assertEquals(before.deprecated() + 1, mid.deprecated());
        // Deprecating a path marks every method on it, so GET and PUT on /pa-t/items take the
        // deprecated count from 1 to 3 above the baseline. Healthy equals total minus deprecated,
        // and the given text is returned as the PUT endpoint's migration guide.
        api.deprecateEndpoint("/pa-t/items", "use /pa-t/v2/items");
        EndpointStatus after = api.getEndpointStatus();
        assertEquals(before.deprecated() + 3, after.deprecated());
        assertEquals(after.totalEndpoints() - after.deprecated(), after.healthy());
        assertEquals("use /pa-t/v2/items", api.getRegistry().resolve("PUT", "/pa-t/items").migrationGuide());
        // Metrics count every registered endpoint as active, deprecated ones included.
        assertEquals(after.totalEndpoints(), api.getEndpointMetrics().activeEndpoints());
    }

    @Test
    void versionsResolveByBasePath() {
        ApiVersionManager v = api().getVersionManager();
        // A request path resolves to the version whose base path it starts with, and a path under
        // no registered base gives null. The true flag puts pa-t-v0 among the deprecated versions.
        v.registerVersion("pa-t-v1", "/pa-t-v1", false, null);
        v.registerVersion("pa-t-v0", "/pa-t-v0", true, "2024-01-01");
        assertEquals("pa-t-v1", v.resolveVersion("/pa-t-v1/servers").version());
        assertNull(v.resolveVersion("/pa-t-v9/servers"));
        assertTrue(v.getActiveVersions().contains("pa-t-v1"));
        assertTrue(v.getDeprecatedVersions().contains("pa-t-v0"));
        assertTrue(v.getMigrationPath("pa-t-v0", "pa-t-v1").startsWith("Migrate from pa-t-v0 to pa-t-v1"));
    }

    @Test
    void reportCountsRequestsAndFailures() {
        PublicAPIManager api = api();
        PublicAPIReport before = api.getDiagnostics().generateReport();
        // A bad token counts as one auth failure. A request with no token adds to the request
        // total but not to auth failures.
        api.handleRequest("GET", "/pa-t/servers", Map.of("token", "pa-t-bad"), null);
        api.handleRequest("GET", "/pa-t/servers", Map.of(), null);
        PublicAPIReport after = api.getDiagnostics().generateReport();
        assertEquals(before.totalRequests() + 2, after.totalRequests());
        assertEquals(before.authFailures() + 1, after.authFailures());
    }
}
