/*
 * Appends each entry's record string as one line to a file and asks the rotation service after
 * every write whether to move the file aside. The constructor creates the parent directories up
 * front and turns a failure there into an unchecked exception.
 */
package com.mivetix.core.logging;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class FileSink implements LogSink {
    private final String name;
    private final Path path;
    private final LogRotationService rotation;

    public FileSink(String name, Path path, LogRotationService rotation) {
        this.name = name;
        this.path = path;
        this.rotation = rotation;
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException e) {
            throw new RuntimeException("Cannot create log directory", e);
        }
    }

    @Override public void write(LogEntry entry) {
        try {
            String line = entry.toString() + System.lineSeparator();
            // Each call opens, appends and closes the file, so nothing is held in memory; CREATE
            // starts a new file after a rotation has moved the old one away.
            Files.writeString(path, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            rotation.checkRotation(path);
        } catch (IOException e) {
            throw new RuntimeException("FileSink write failed", e);
        }
    }

    @Override public void flush() { /* writes are immediate */ }
    /**
     * Checks only that the directory exists, not that the file is writable.
     */
    @Override public boolean isHealthy() { return Files.exists(path.getParent()); }
    @Override public String name() { return name; }
    public Path path() { return path; }
}
