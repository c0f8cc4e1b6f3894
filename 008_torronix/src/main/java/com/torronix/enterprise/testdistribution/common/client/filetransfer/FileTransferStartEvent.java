/*
 * Immutable event marking that a transfer began, delivered to listeners through onStart. It holds
 * only the request and the moment it started.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Instant;

/**
 * A transfer starts.
 */
public final class FileTransferStartEvent implements FileTransferEvent {

    private final Instant timestamp;
    private final FileTransferRequest request;

    private FileTransferStartEvent(Instant timestamp, FileTransferRequest request) {
        this.timestamp = timestamp;
        this.request = request;
    }

    /**
     * Both arguments are stored as passed, with no null checks.
     */
    public static FileTransferStartEvent of(Instant timestamp, FileTransferRequest request) {
        return new FileTransferStartEvent(timestamp, request);
    }

    @Override
    public Instant getTimestamp() {
        return timestamp;
    }

    @Override
    public FileTransferRequest getRequest() {
        return request;
    }
}
