/*
 * Wires nine gateway components and passes each request through them in a fixed order: argument
 * check, optional token authentication, rate limit by path, route lookup, response cache, then a
 * backend call wrapped by the circuit breaker. Every outcome after the argument check is recorded
 * in both diagnostics and the request logger with its status code. The backend call here is a
 * supplier that builds a fixed 200 JSON body naming the target service. start and shutdown only
 * toggle a health flag, and getMetrics gathers figures from diagnostics, router, service discovery
 * and cache.
 */
package com.mivetix.core.apigateway;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GatewayManager {
    private static final Logger log = LoggerFactory.getLogger(GatewayManager.class);
    private final Authenticator authenticator;
    private final Router router;
    private final RateLimiter rateLimiter;
    private final RequestLogger requestLogger;
    private final DistributedTracer distributedTracer;
    private final ServiceDiscovery serviceDiscovery;
    private final ResponseCacher responseCacher;
    private final CircuitBreaker circuitBreaker;
    private final GatewayDiagnostics diagnostics;
    /**
     * Starts false, so isHealthy reports false until start() is called.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    public GatewayManager() {
        this.authenticator = new Authenticator();
        this.router = new Router();
        this.rateLimiter = new RateLimiter();
        this.requestLogger = new RequestLogger();
        this.distributedTracer = new DistributedTracer();
        this.serviceDiscovery = new ServiceDiscovery();
        this.responseCacher = new ResponseCacher();
        this.circuitBreaker = new CircuitBreaker();
        this.diagnostics = new GatewayDiagnostics();
    }

    /**
     * Uses the supplied components as given, so callers can share or substitute them.
     */
    public GatewayManager(Authenticator authenticator, Router router, RateLimiter rateLimiter,
                          RequestLogger requestLogger, DistributedTracer distributedTracer,
                          ServiceDiscovery serviceDiscovery, ResponseCacher responseCacher,
                          CircuitBreaker circuitBreaker, GatewayDiagnostics diagnostics) {
        this.authenticator = authenticator;
        this.router = router;
        this.rateLimiter = rateLimiter;
        this.requestLogger = requestLogger;
        this.distributedTracer = distributedTracer;
        this.serviceDiscovery = serviceDiscovery;
        this.responseCacher = responseCacher;
        this.circuitBreaker = circuitBreaker;
        this.diagnostics = diagnostics;
    }

    public Authenticator authenticator() { return authenticator; }
    public Router router() { return router; }
    public RateLimiter rateLimiter() { return rateLimiter; }
    public RequestLogger requestLogger() { return requestLogger; }
    public DistributedTracer distributedTracer() { return distributedTracer; }
    public ServiceDiscovery serviceDiscovery() { return serviceDiscovery; }
    public ResponseCacher responseCacher() { return responseCacher; }
    public CircuitBreaker circuitBreaker() { return circuitBreaker; }
    public GatewayDiagnostics diagnostics() { return diagnostics; }

    public GatewayResponse handleRequest(String method, String path, Map<String, String> headers, String body) {
        long start = System.nanoTime();
        // A null method or path ends here with 400 and is recorded only as a diagnostics error,
        // not as a request.
        if (method == null || path == null) {
            diagnostics.recordError("GatewayManager", "Null method or path");
            return new GatewayResponse(400, Map.of("Content-Type", "application/json"), "{\"error\":\"Method and path are required\"}", 0);
        }
        String token = headers != null ? headers.get("Authorization") : null;
        // Authentication runs only when an Authorization header is present; requests without one
        // carry on unauthenticated, and the header value goes to authenticate unchanged.
        if (token != null) {
            Authenticator.AuthResult authResult = authenticator.authenticate(token);
            if (!authResult.authenticated()) {
                diagnostics.recordAuthFailure();
                diagnostics.recordRequest(method, path, 401, 0);
                requestLogger.logRequest(method, path, 401, 0);
                return new GatewayResponse(401, Map.of("Content-Type", "application/json"), "{\"error\":\"Unauthorized\"}", 0);
            }
        }
        // The limit is keyed by path alone, so all methods on a path share one counter; paths
        // without their own limit fall back to the "default" entry.
        RateLimiter.RateLimitStatus limit = rateLimiter.checkLimit(path);
        if (!limit.allowed()) {
            diagnostics.recordRateLimitHit();
            diagnostics.recordRequest(method, path, 429, 0);
            requestLogger.logRequest(method, path, 429, 0);
            return new GatewayResponse(429, Map.of("Content-Type", "application/json"), "{\"error\":\"Rate limit exceeded\"}", 0);
        }
        Router.RouteTarget route = router.resolveRoute(method, path);
        if (route == null) {
            diagnostics.recordRequest(method, path, 404, 0);
            requestLogger.logRequest(method, path, 404, 0);
            return new GatewayResponse(404, Map.of("Content-Type", "application/json"), "{\"error\":\"Not found\"}", 0);
        }
        // The key joins method and path with a colon, e.g. GET:/users; headers and body play no
        // part in it.
        String cacheKey = method + ":" + path;
        GatewayResponse cached = responseCacher.getCachedResponse(cacheKey);
        // A hit returns the stored object itself with the durationMs it was stored with; the
        // measured time goes only to diagnostics and the log, and both record status 200 whatever
        // the cached status is.
        if (cached != null) {
            long duration = (System.nanoTime() - start) / 1_000_000;
            diagnostics.recordRequest(method, path, 200, duration);
            requestLogger.logRequest(method, path, 200, duration);
            return cached;
        }
        GatewayResponse response = circuitBreaker.call(route.targetService(), () -> new GatewayResponse(
                200, Map.of("Content-Type", "application/json"),
                "{\"message\":\"OK\",\"service\":\"" + route.targetService() + "\"}", 0));
        // Breaker responses of 500 and above (503 while open, 502 when the supplier throws) are
        // counted as circuit breaks.
        if (response.statusCode() >= 500) {
            diagnostics.recordCircuitBreak(route.targetService());
        }
        // The breaker's response is cached whatever its status, with 5000 passed as the lifetime,
        // and before the duration is attached, so stored copies keep durationMs 0.
        responseCacher.cacheResponse(cacheKey, response, 5000);
        // Integer division truncates, so 2,700,000 ns becomes 2 ms.
        long duration = (System.nanoTime() - start) / 1_000_000;
        GatewayResponse result = new GatewayResponse(response.statusCode(), response.headers(), response.body(), duration);
        diagnostics.recordRequest(method, path, response.statusCode(), duration);
        requestLogger.logRequest(method, path, response.statusCode(), duration);
        return result;
    }

    public void start() {
        running.set(true);
        log.info("Gateway started");
    }

    public void shutdown() {
        running.set(false);
        log.info("Gateway shut down");
    }

    /**
     * Reflects only start and shutdown; handleRequest does not check it.
     */
    public boolean isHealthy() {
        return running.get();
    }

    public GatewayMetrics getMetrics() {
        long totalReqs = diagnostics.totalRequests();
        double avgLatency = diagnostics.averageResponseTimeMs();
        int activeRoutes = router.routeCount();
        int healthyServices = 0;
        for (ServiceDiscovery.ServiceEndpoint svc : serviceDiscovery.getAllServices()) {
            if (svc.healthy()) healthyServices++;
        }
        // The cast truncates toward zero, so a hit rate of 0.756 gives 75.
        int cacheHitRate = (int) (responseCacher.hitRate() * 100);
        return new GatewayMetrics(totalReqs, avgLatency, activeRoutes, healthyServices, cacheHitRate);
    }
}
