package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * An agent starts sending an output file of a session, of the announced size.
 */
public final class FileStartedEvent implements ExecutionEvent {

    private final Instant instant;
    private final Path file;
    private final long size;

    private FileStartedEvent(Instant instant, Path file, long size) {
        this.instant = instant;
        this.file = file;
        this.size = size;
    }

    public static FileStartedEvent create(Instant instant, Path file, long size) {
        return new FileStartedEvent(instant, file, size);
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
