package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * A file of a test task starts going to or coming from an executor, at the given instant.
 */
public final class FileTransferStartedEvent {

    private final Instant fileId;
    private final Path file;

    public FileTransferStartedEvent(Instant fileId, Path file) {
        this.fileId = fileId;
        this.file = file;
    }

    public Instant fileId() {
        return fileId;
    }

    public Path file() {
        return file;
    }
}
