package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * A file of a test task went to or came from an executor, at the given instant, with its size.
 */
public final class FileTransferFinishedEvent {

    private final Instant fileId;
    private final Path file;
    private final long size;

    public FileTransferFinishedEvent(Instant fileId, Path file, long size) {
        this.fileId = fileId;
        this.file = file;
        this.size = size;
    }

    public Instant fileId() {
        return fileId;
    }

    public Path file() {
        return file;
    }

    public long size() {
        return size;
    }
}
