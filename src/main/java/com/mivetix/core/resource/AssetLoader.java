/*
 * Turns an asset descriptor's location string into bytes, returning an empty Optional instead of
 * throwing when the data cannot be read. load first tries the registered scheme providers in
 * registration order by matching a "scheme:" prefix. It then sends HTTP(S) URLs through one shared
 * HttpClient, and last reads the location as a bare filesystem path. The constructor registers the
 * file and embedded providers. Any other provider, including the one under the plugin key that
 * loadFromPlugin uses, must be added through registerProvider before it can match.
 */
package com.mivetix.core.resource;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Loads assets from various sources: local files, plugins, embedded resources,
 * and cloud URLs.
 */
public class AssetLoader {

    private static final Logger log = LoggerFactory.getLogger(AssetLoader.class);

    /**
     * Insertion-ordered, so load checks schemes in registration order; registering an existing
     * scheme again replaces its provider but keeps its original position.
     */
    private final Map<String, AssetLoaderProvider> providers = new LinkedHashMap<>();
    /**
     * Every cloud load shares this client; the 10-second limit covers connecting only, and
     * redirects are followed except from HTTPS to HTTP.
     */
    private final HttpClient httpClient = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(10))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build();

    public AssetLoader() {
        registerProvider("file", new FileSystemProvider());
        registerProvider("embedded", new EmbeddedResourceProvider());
    }

    public void registerProvider(String scheme, AssetLoaderProvider provider) {
        providers.put(scheme, provider);
    }

    public Optional<byte[]> load(AssetDescriptor descriptor) {
        String location = descriptor.location();

        for (var entry : providers.entrySet()) {
            // The colon is appended so the key file matches file:/tmp/a.png but not a location
            // beginning with filesystem; the first matching provider ends the search, even when it
            // returns empty.
            if (location.startsWith(entry.getKey() + ":")) {
                return entry.getValue().load(location);
            }
        }

        // URLs are tested after the providers, so a provider registered under http or https would
        // take them first.
        if (location.startsWith("http://") || location.startsWith("https://")) {
            return loadFromCloud(location);
        }

        // Fallback for plain paths with no scheme; Path.of can throw InvalidPathException for a
        // string the filesystem cannot represent.
        Path filePath = Path.of(location);
        if (Files.exists(filePath)) {
            return loadFromFile(filePath);
        }

        log.warn("No provider found for asset: {} at {}", descriptor.id(), location);
        return Optional.empty();
    }

    public Optional<byte[]> loadFromFile(Path path) {
        try {
            return Optional.of(Files.readAllBytes(path));
        } catch (IOException e) {
            log.error(e, "Failed to load file: {}", path);
            return Optional.empty();
        }
    }

    /**
     * The 30-second request timeout bounds the whole exchange, and only status 200 counts as
     * success, so 204 or 206 also yield empty.
     */
    public Optional<byte[]> loadFromCloud(String url) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .timeout(Duration.ofSeconds(30))
                .GET()
                .build();

            HttpResponse<byte[]> response = httpClient.send(
                request,
                HttpResponse.BodyHandlers.ofByteArray()
            );

            if (response.statusCode() == 200) {
                return Optional.of(response.body());
            }

            log.warn("Cloud load returned {} for: {}", response.statusCode(), url);
            return Optional.empty();
        } catch (IOException | InterruptedException e) {
            log.error(e, "Failed to load from cloud: {}", url);
            // Restores the interrupt flag that was cleared when send threw, so callers further up
            // can still see the interruption.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return Optional.empty();
        }
    }

    /**
     * Builds a plugin location, e.g. pluginId core and path tex/a.png give plugin:core/tex/a.png,
     * and passes it to the provider registered under plugin; empty when none is registered.
     */
    public Optional<byte[]> loadFromPlugin(String pluginId, String path) {
        if (providers.containsKey("plugin")) {
            return providers.get("plugin").load("plugin:" + pluginId + "/" + path);
        }
        return Optional.empty();
    }

    public interface AssetLoaderProvider {
        Optional<byte[]> load(String location);
    }

    private static class FileSystemProvider implements AssetLoaderProvider {
        @Override
        public Optional<byte[]> load(String location) {
            // Strips the file: prefix, so file:/data/a.bin reads /data/a.bin; read errors return
            // empty without the logging that loadFromFile does.
            Path path = Path.of(location.substring("file:".length()));
            try {
                return Optional.of(Files.readAllBytes(path));
            } catch (IOException e) {
                return Optional.empty();
            }
        }
    }

    private static class EmbeddedResourceProvider implements AssetLoaderProvider {
        @Override
        public Optional<byte[]> load(String location) {
            String resourcePath = location.substring("embedded:".length());
            // The class loader of this nested class resolves the path; a missing resource gives a
            // null stream, which try-with-resources tolerates, and the method falls through to
            // empty.
            try (var is = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
                if (is != null) {
                    return Optional.of(is.readAllBytes());
                }
            } catch (IOException ignored) {}
            return Optional.empty();
        }
    }
}
