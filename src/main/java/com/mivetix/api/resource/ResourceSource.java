package com.mivetix.api.resource;

import java.io.InputStream;
import java.util.Optional;

/** A place resources are read from. */
public interface ResourceSource {
    String name();

    Optional<InputStream> get(String path);

    boolean exists(String path);

    long size(String path);
}
