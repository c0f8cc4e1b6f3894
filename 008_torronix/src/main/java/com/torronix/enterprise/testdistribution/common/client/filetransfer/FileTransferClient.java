package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.io.Closeable;
import java.util.concurrent.CompletableFuture;

/**
 * Moves files between the client and the addresses the broker hands out.
 */
public interface FileTransferClient extends Closeable {

    CompletableFuture<Void> upload(FileTransferRequest request, FileTransferListener listener);

    @Override
    void close();
}
