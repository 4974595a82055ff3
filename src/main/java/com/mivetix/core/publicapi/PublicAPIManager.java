/*
 * Front door for the public API. It owns one registry, version manager, auth handler, rate limiter
 * and diagnostics instance, and routes each request through them in a fixed order. handleRequest
 * resolves the endpoint by method and path, warns on a deprecated version, checks the token's
 * scope and then the API key's rate limit, and returns a JSON response. Each return in
 * handleRequest records its status and duration in diagnostics. The same registry feeds the
 * generated OpenAPI text, the endpoint status counts and the metrics.
 */
package com.mivetix.core.publicapi;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PublicAPIManager {

    private static final Logger log = LoggerFactory.getLogger(PublicAPIManager.class);

    /**
     * Each manager builds its own components. Tokens, versions and limits have no setup methods
     * here, so they are configured through the getters at the end.
     */
    private final EndpointRegistry registry = new EndpointRegistry();
    private final ApiVersionManager versionManager = new ApiVersionManager();
    private final AuthHandler authHandler = new AuthHandler();
    private final RateLimitHandler rateLimitHandler = new RateLimitHandler();
    private final PublicAPIDiagnostics diagnostics = new PublicAPIDiagnostics();

    public void registerEndpoint(String method, String path, ApiEndpoint endpoint) {
        registry.register(method, path, endpoint);
        log.info("Registered endpoint: " + method + " " + path);
    }

    /**
     * Returns 404, 401, 429, 500 or 200, depending on which check first stops the request.
     * Duration is measured from entry and recorded under the same status.
     */
    public ApiResponse handleRequest(String method, String path, Map<String, String> params, String body) {
        long start = System.currentTimeMillis();
        try {
            // Resolve endpoint
            ResolvedEndpoint resolved = registry.resolve(method, path);
            // An exact method and path match is required, and unknown endpoints return before the
            // version and auth steps run.
            if (resolved == null) {
                long dur = System.currentTimeMillis() - start;
                diagnostics.recordRequest(method, 404, dur);
                return new ApiResponse(404, Map.of("Content-Type", "application/json"),
                        "{\"error\":\"Not found\"}", dur);
            }

            // Resolve version
            VersionInfo versionInfo = versionManager.resolveVersion(path);
            // A deprecated version only produces a warning; the request continues.
            if (versionInfo != null && versionInfo.deprecated()) {
                log.warn("Deprecated version accessed: " + versionInfo.version());
            }

            // Auth check
            String token = params != null ? params.get("token") : null;
            if (token != null) {
                List<String> scopes = resolved.endpoint().requiredScopes();
                if (scopes != null && !scopes.isEmpty()) {
                    AuthResult authResult = authHandler.authenticate(token, scopes.get(0));
                    // A failure is counted both as an auth failure and as a 401 request.
                    if (!authResult.authenticated()) {
                        diagnostics.recordAuthFailure();
                        long dur = System.currentTimeMillis() - start;
                        diagnostics.recordRequest(method, 401, dur);
                        return new ApiResponse(401, Map.of("Content-Type", "application/json"),
                                "{\"error\":\"Unauthorized\"}", dur);
                    }
                }
            }

            // Rate limit check
            String apiKey = params != null ? params.get("apiKey") : null;
            // The handler allows any key that has no configured limit, so only keys given a limit
            // can reach 429.
            if (apiKey != null) {
                RateLimitStatus limitStatus = rateLimitHandler.checkLimit(apiKey, path);
                if (!limitStatus.allowed()) {
                    diagnostics.recordRateLimitHit();
                    long dur = System.currentTimeMillis() - start;
                    diagnostics.recordRequest(method, 429, dur);
                    // Retry-After is the number of whole seconds until the window resets, rounded
                    // up and floored at 0; a reset 2,500 ms away gives 3.
                    return new ApiResponse(429, Map.of("Content-Type", "application/json",
                            "Retry-After", String.valueOf(Math.max(0, (long) Math.ceil(
                                    (limitStatus.resetAtMs() - System.currentTimeMillis()) / 1000.0)))),
                            "{\"error\":\"Rate limit exceeded\"}", dur);
                }
            }

            // Process - return success
            if (body == null || body.isEmpty()) {
                // A missing or empty body is replaced with a status-ok JSON body; otherwise the
                // request body is returned as the response body.
                body = "{\"status\":\"ok\"}";
            }

            long dur = System.currentTimeMillis() - start;
            diagnostics.recordRequest(method, 200, dur);
            return new ApiResponse(200, Map.of("Content-Type", "application/json"), body, dur);
        } catch (Exception e) {
            diagnostics.recordError("PublicAPIManager", e.getMessage());
            long dur = System.currentTimeMillis() - start;
            diagnostics.recordRequest(method, 500, dur);
            return new ApiResponse(500, Map.of("Content-Type", "application/json"),
                    "{\"error\":\"Internal server error\"}", dur);
        }
    }

    /**
     * Builds OpenAPI 3.0.0 JSON text by hand from the registry, with one object per path and a
     * description and deprecated flag for each method.
     */
    public String getOpenAPISpec() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n  \"openapi\": \"3.0.0\",\n  \"info\": {\n");
        sb.append("    \"title\": \"Hero Client Public API\",\n");
        sb.append("    \"version\": \"1.0.0\"\n  },\n  \"paths\": {\n");

        // Groups methods under their path. Paths appear in the order the registry returns them,
        // which is not guaranteed to be registration order.
        Map<String, List<ResolvedEndpoint>> byPath = new LinkedHashMap<>();
        for (ResolvedEndpoint re : registry.getAllEndpoints()) {
            byPath.computeIfAbsent(re.path(), k -> new ArrayList<>()).add(re);
        }
        int i = 0;
        for (Map.Entry<String, List<ResolvedEndpoint>> entry : byPath.entrySet()) {
            sb.append("    \"").append(entry.getKey()).append("\": {\n");
            List<ResolvedEndpoint> methods = entry.getValue();
            for (int j = 0; j < methods.size(); j++) {
                ResolvedEndpoint re = methods.get(j);
                sb.append("      \"").append(re.method().toLowerCase()).append("\": {\n");
                sb.append("        \"description\": \"").append(re.endpoint().description()).append("\",\n");
                sb.append("        \"deprecated\": ").append(re.deprecated()).append("\n");
                sb.append("      }");
                // Adds a comma between method objects but not after the last one, so the output
                // remains valid JSON.
                if (j < methods.size() - 1) sb.append(",");
                sb.append("\n");
            }
            sb.append("    }");
            // i counts the paths written so far, so no comma follows the final path.
            if (++i < byPath.size()) sb.append(",");
            sb.append("\n");
        }

        sb.append("  }\n}");
        return sb.toString();
    }

    /**
     * Healthy counts every endpoint that is not deprecated, and degraded is reported as 0.
     */
    public EndpointStatus getEndpointStatus() {
        List<ResolvedEndpoint> all = registry.getAllEndpoints();
        int total = all.size();
        int deprecated = (int) all.stream().filter(ResolvedEndpoint::deprecated).count();
        int healthy = total - deprecated;
        return new EndpointStatus(total, deprecated, healthy, 0);
    }

    public void deprecateEndpoint(String path, String migrationGuide) {
        registry.deprecate(path, migrationGuide);
        log.info("Deprecated endpoint: " + path);
    }

    /**
     * Combines diagnostics counters with the registry size; the long counters are cast to int.
     */
    public ApiMetrics getEndpointMetrics() {
        return new ApiMetrics(
                diagnostics.totalRequests(),
                diagnostics.averageLatencyMs(),
                registry.endpointCount(),
                (int) diagnostics.authFailures(),
                (int) diagnostics.rateLimitHits()
        );
    }

    /**
     * The getters return the live components, so changes made through them affect request
     * handling.
     */
    public EndpointRegistry getRegistry() { return registry; }
    public ApiVersionManager getVersionManager() { return versionManager; }
    public AuthHandler getAuthHandler() { return authHandler; }
    public RateLimitHandler getRateLimitHandler() { return rateLimitHandler; }
    public PublicAPIDiagnostics getDiagnostics() { return diagnostics; }
}
