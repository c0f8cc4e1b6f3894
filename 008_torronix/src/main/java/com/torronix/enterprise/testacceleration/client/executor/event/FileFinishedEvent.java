package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * A file transfer finished: an output file of a session arrived whole (its size and checksum), or an
 * input file was uploaded.
 */
public final class FileFinishedEvent implements ExecutionEvent {

    private final Instant instant;
    private final Path file;
    private final long size;
    private final String checksum;
    private final boolean directory;

    private FileFinishedEvent(Instant instant, Path file, long size, String checksum, boolean directory) {
        this.instant = instant;
        this.file = file;
        this.size = size;
        this.checksum = checksum;
        this.directory = directory;
    }

    /**
     * An output file the agent sent, whole.
     */
    public static FileFinishedEvent create(Instant instant, Path file, long size, String checksum) {
        return new FileFinishedEvent(instant, file, size, checksum, false);
    }

    /**
     * An input file (or directory) the build uploaded, with the bytes sent.
     */
    public static FileFinishedEvent create(Instant instant, Path file, boolean directory, long transferredBytes) {
        return new FileFinishedEvent(instant, file, transferredBytes, null, directory);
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

    public String getChecksum() {
        return checksum;
    }

}
