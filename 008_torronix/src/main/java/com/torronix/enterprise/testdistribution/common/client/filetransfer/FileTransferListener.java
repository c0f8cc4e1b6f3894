package com.torronix.enterprise.testdistribution.common.client.filetransfer;

/**
 * Told when a transfer starts, progresses and finishes.
 */
@FunctionalInterface
public interface FileTransferListener {

    void onEvent(FileTransferEvent event);
}
