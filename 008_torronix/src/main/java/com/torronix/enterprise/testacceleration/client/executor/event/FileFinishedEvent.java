package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * An output file of a session has arrived whole: its size and checksum.
 */
public final class FileFinishedEvent implements ExecutionEvent {

    private final Instant instant;
    private final Path file;
    private final long size;
    private final String checksum;

    private FileFinishedEvent(Instant instant, Path file, long size, String checksum) {
        this.instant = instant;
        this.file = file;
        this.size = size;
        this.checksum = checksum;
    }

    public static FileFinishedEvent create(Instant instant, Path file, long size, String checksum) {
        return new FileFinishedEvent(instant, file, size, checksum);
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

    public String getChecksum() {
        return checksum;
    }

}
