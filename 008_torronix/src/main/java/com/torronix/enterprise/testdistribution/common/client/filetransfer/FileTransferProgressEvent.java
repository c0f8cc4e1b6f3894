/*
 * Immutable snapshot of how far one transfer has come, created through the static factory and
 * delivered to listeners via onProgress. It carries the bytes sent so far and the total, so a
 * caller can derive a share. For example, 250 of 1000 bytes is 25 percent.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Instant;

/**
 * Bytes of a transfer went out.
 */
public final class FileTransferProgressEvent implements FileTransferEvent {

    private final Instant timestamp;
    private final FileTransferRequest request;
    /**
     * Both counts are stored as given. Nothing checks that the transferred bytes stay within the
     * total or that either count is non-negative.
     */
    private final long transferredBytes;
    private final long totalBytes;

    private FileTransferProgressEvent(Instant timestamp, FileTransferRequest request, long transferredBytes, long totalBytes) {
        this.timestamp = timestamp;
        this.request = request;
        this.transferredBytes = transferredBytes;
        this.totalBytes = totalBytes;
    }

    public static FileTransferProgressEvent of(Instant timestamp, FileTransferRequest request, long transferredBytes, long totalBytes) {
        return new FileTransferProgressEvent(timestamp, request, transferredBytes, totalBytes);
    }

    @Override
    public Instant getTimestamp() {
        return timestamp;
    }

    @Override
    public FileTransferRequest getRequest() {
        return request;
    }

    public long getTransferredBytes() {
        return transferredBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
