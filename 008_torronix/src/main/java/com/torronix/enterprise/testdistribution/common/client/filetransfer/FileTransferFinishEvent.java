/*
 * Immutable event marking the end of one file transfer. The static factory builds it, and
 * listeners receive it through FileTransferListener.onFinish. They read the failure field to tell
 * a failed transfer from a successful one.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Instant;

/**
 * A transfer ended, with its failure if it failed.
 */
public final class FileTransferFinishEvent implements FileTransferEvent {

    private final Instant timestamp;
    private final FileTransferRequest request;
    private final Throwable failure;

    private FileTransferFinishEvent(Instant timestamp, FileTransferRequest request, Throwable failure) {
        this.timestamp = timestamp;
        this.request = request;
        this.failure = failure;
    }

    /**
     * Stores the three arguments as given, with no null checks on the timestamp or the request.
     */
    public static FileTransferFinishEvent of(Instant timestamp, FileTransferRequest request, Throwable failure) {
        return new FileTransferFinishEvent(timestamp, request, failure);
    }

    @Override
    public Instant getTimestamp() {
        return timestamp;
    }

    @Override
    public FileTransferRequest getRequest() {
        return request;
    }

    /**
     * Null when the transfer succeeded.
     */
    public Throwable getFailure() {
        return failure;
    }
}
