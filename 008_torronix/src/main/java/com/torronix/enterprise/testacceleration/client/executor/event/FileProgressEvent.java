/*
 * Immutable execution event holding one progress sample for an upload: the path, whether it is a
 * directory, and two byte counters. Each sample is a new object made through create, so a transfer
 * yields a series of these rather than one object that is updated.
 */
package com.torronix.enterprise.testacceleration.client.executor.event;

import java.nio.file.Path;
import java.time.Instant;

/**
 * How far the upload of an input file (or directory) has come.
 */
public final class FileProgressEvent implements ExecutionEvent {

    private final Instant instant;
    private final Path file;
    private final boolean directory;
    /**
     * Neither counter is checked against the other, so a consumer working out a percentage divides
     * transferred by total itself, for example 512 of 2048 bytes giving 25 percent, and must guard
     * against a total of zero.
     */
    private final long totalBytes;
    private final long transferredBytes;

    private FileProgressEvent(Instant instant, Path file, boolean directory, long totalBytes, long transferredBytes) {
        this.instant = instant;
        this.file = file;
        this.directory = directory;
        this.totalBytes = totalBytes;
        this.transferredBytes = transferredBytes;
    }

    public static FileProgressEvent create(Instant instant, Path file, boolean directory, long totalBytes, long transferredBytes) {
        return new FileProgressEvent(instant, file, directory, totalBytes, transferredBytes);
    }

    @Override
    public Instant getInstant() {
        return instant;
    }

    public Path getFile() {
        return file;
    }

    public boolean isDirectory() {
        return directory;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

}
