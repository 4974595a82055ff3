package com.mivetix.core.cloud;

import java.io.InputStream;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Abstraction for cloud storage providers.
 * All operations are async.
 */
public interface CloudProvider {

    /** Provider identifier */
    String name();

    /** Upload data to the cloud provider */
    CompletableFuture<Void> upload(String key, InputStream data, long contentLength);

    /** Download data from the cloud provider */
    CompletableFuture<Optional<InputStream>> download(String key);

    /** Check if a key exists */
    CompletableFuture<Boolean> exists(String key);

    /** Delete a key */
    CompletableFuture<Void> delete(String key);

    /** List keys with a given prefix */
    CompletableFuture<Void> list(String prefix);

    /** Check if the provider is connected */
    CompletableFuture<Boolean> isConnected();

    /** Connect to the provider */
    CompletableFuture<Void> connect();

    /** Disconnect from the provider */
    CompletableFuture<Void> disconnect();

}
