package com.torronix.ratpack.concurrency;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import ratpack.exec.ExecController;
import ratpack.exec.Operation;
import ratpack.exec.internal.DefaultExecController;
import ratpack.util.Exceptions;

/**
 * Runs Ratpack executions from plain threads, such as a command line main thread.
 */
public final class Concurrency {

    private Concurrency() {
    }

    /**
     * Runs the operation in a new execution of its own exec controller and blocks until the
     * execution completes. Its error is thrown unchanged, checked ones unchecked. The controller,
     * with everything still scheduled on it, is closed before returning.
     */
    public static void runBlocking(Operation operation) {
        ExecController controller = new DefaultExecController();
        try {
            CompletableFuture<Void> result = new CompletableFuture<>();
            controller.fork()
                .onError(result::completeExceptionally)
                .onComplete(execution -> result.complete(null))
                .start(operation);
            result.get();
        } catch (ExecutionException e) {
            throw Exceptions.uncheck(e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw Exceptions.uncheck(e);
        } finally {
            controller.close();
        }
    }
}
