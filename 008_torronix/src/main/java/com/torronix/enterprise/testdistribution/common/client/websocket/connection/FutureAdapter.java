package com.torronix.enterprise.testdistribution.common.client.websocket.connection;

import com.torronix.enterprise.java.c.ThrowableUtils;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.EventExecutor;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.Future;
import com.torronix.scan.plugin.internal.dep.io.netty.util.concurrent.GenericFutureListener;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

class FutureAdapter {

    /**
     * Bridges a Netty {@link Future} and {@link CompletableFuture} by registering a listener that populates the
     * {@link CompletableFuture} with success/failure/cancellation information from the Netty {@link Future}.
     * <p>
     * Cancelling the {@link CompletableFuture} will also cancel the {@link Future} if it is not yet done.
     *
     * @param nettyFuture The Netty <code>Future</code>.
     * @return The bridged future.
     */
    static <V> CompletableFuture<V> toCompletableFuture(Future<V> nettyFuture) {
        CompletableFuture<V> future = new CompletableFuture<>();

        // Maps a Netty cancellation to cancel() rather than exceptional completion, so callers see
        // a CancellationException.
        nettyFuture.addListener((GenericFutureListener<Future<V>> & Serializable) f -> {
            if (f.isSuccess()) {
                future.complete(f.getNow());
            } else if (f.isCancelled()) {
                future.cancel(true);
            } else {
                future.completeExceptionally(f.cause());
            }
        });

        future.whenComplete((BiConsumer<V, Throwable> & Serializable) (result, error) -> {
            // The isDone check stops the loop back from the listener above: when Netty cancelled
            // first, its future is already done and is not cancelled again.
            if (ThrowableUtils.isCancellation(error) && !nettyFuture.isDone()) {
                nettyFuture.cancel(true);
            }
        });

        return future;
    }

    /**
     * The supplier runs on the given executor; anything it throws completes the returned future
     * exceptionally.
     */
    static <V> CompletableFuture<V> fromSupplier(Supplier<V> supplier, EventExecutor executor) {
        return toCompletableFuture(executor.submit((Callable<V> & Serializable) supplier::get));
    }
}
