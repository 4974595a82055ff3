/*
 * Holds a camera's position, rotation and field of view, each in its own atomic field and replaced
 * whole on every set. Each field is atomic by itself, but position and rotation are set by
 * separate calls, so a reader may see a new position paired with the old rotation.
 */
package com.mivetix.core.rendering;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 3D camera for the rendering engine.
 * Thread-safe using atomic field operations.
 */
public class Camera {
    private static final Logger log = LoggerFactory.getLogger(Camera.class);

    /**
     * Starts at the origin with zero yaw and pitch; setters replace the whole vector through this
     * reference.
     */
    private final AtomicReference<Vector3d> position = new AtomicReference<>(new Vector3d(0, 0, 0));
    private final AtomicReference<Vector2f> rotation = new AtomicReference<>(new Vector2f(0, 0));
    /**
     * Starts at 70 and is stored as an int, so only whole values are kept.
     */
    private final AtomicInteger fov = new AtomicInteger(70);

    public void setPosition(double x, double y, double z) {
        position.set(new Vector3d(x, y, z));
        log.debug("Camera position set to ({}, {}, {})", x, y, z);
    }

    public void setRotation(float yaw, float pitch) {
        rotation.set(new Vector2f(yaw, pitch));
        log.debug("Camera rotation set to yaw={}, pitch={}", yaw, pitch);
    }

    public Vector3d getPosition() {
        return position.get();
    }

    public Vector2f getRotation() {
        return rotation.get();
    }

    public float getFov() {
        return fov.get();
    }

    public void setFov(float fov) {
        // The cast drops the fraction, e.g. 90.7 is stored as 90, while the log line shows the
        // value passed in.
        this.fov.set((int) fov);
        log.info("Camera FOV set to {}", fov);
    }
}
