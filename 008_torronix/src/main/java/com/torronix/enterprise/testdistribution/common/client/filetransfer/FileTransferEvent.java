package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.time.Instant;

/**
 * Something that happened to a file transfer, and when.
 */
public interface FileTransferEvent {

    Instant getTimestamp();

    FileTransferRequest getRequest();
}
