/*
 * Keeps a set of upload futures that are still running so they can all be cancelled at once. Each
 * future from the delegate is added to the set and removed when it completes, by whatever route.
 * close cancels whatever remains before closing the delegate. create puts this class on top of a
 * retrying client, so a cancel stops the whole retry sequence rather than a single attempt.
 */
package com.torronix.enterprise.testdistribution.common.client.filetransfer;

import java.io.Serializable;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackingFileTransferClient implements FileTransferClient {
    private static final Logger logger = LoggerFactory.getLogger(TrackingFileTransferClient.class);

    public static TrackingFileTransferClient create(FileTransferClient fileTransferClient, RetryConfig retryConfig) {
        return new TrackingFileTransferClient(new RetryingFileTransferClient(fileTransferClient, retryConfig));
    }

    private final FileTransferClient delegate;
    /**
     * A concurrent set, because futures are added on callers' threads and removed on whichever
     * thread completes them.
     */
    private final Set<CompletableFuture<?>> pendingTransfers = ConcurrentHashMap.newKeySet();

    public TrackingFileTransferClient(FileTransferClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public CompletableFuture<Void> upload(FileTransferRequest request, FileTransferListener listener) {
        return track(delegate.upload(request, listener));
    }

    @Override
    public void close() {
        cancelPending();
        // Pending futures are cancelled first, so they finish as cancelled before the delegate
        // releases its resources.
        delegate.close();
    }

    public void cancelPending() {
        logger.debug("Cancelling {} pending file transfers", pendingTransfers.size());
        // cancel(true) completes each future with a CancellationException. Its whenComplete
        // callback then removes it from the set during this iteration, which the concurrent key
        // set allows.
        pendingTransfers.forEach((Consumer<CompletableFuture<?>> & Serializable) future -> future.cancel(true));

    }

    private <T> CompletableFuture<T> track(CompletableFuture<T> transfer) {
        pendingTransfers.add(transfer);

        // If the transfer has already completed, this callback runs at once and the future is
        // removed right after being added.
        transfer.whenComplete((BiConsumer<T, Throwable> & Serializable) (o, throwable) -> {
            pendingTransfers.remove(transfer);
        });
        return transfer;
    }
}
