package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * A file transfer starts: an output file of a session the agent sends, or an input file the build
 * uploads.
 */
public final class FileStartedEvent implements ExecutionEvent {

    private final Instant instant;
    private final Path file;
    private final long size;
    private final boolean directory;

    private FileStartedEvent(Instant instant, Path file, long size, boolean directory) {
        this.instant = instant;
        this.file = file;
        this.size = size;
        this.directory = directory;
    }

    /**
     * An output file the agent sends, of the given size.
     */
    public static FileStartedEvent create(Instant instant, Path file, long size) {
        return new FileStartedEvent(instant, file, size, false);
    }

    /**
     * An input file (or directory) the build uploads.
     */
    public static FileStartedEvent create(Instant instant, Path file, boolean directory) {
        return new FileStartedEvent(instant, file, -1, directory);
    }

    public boolean isDirectory() {
        return directory;
    }

    @Override
    public Instant getInstant() {
        return instant;
    }

    public Path getFile() {
        return file;
    }

    public long getSize() {
        return size;
    }

}
