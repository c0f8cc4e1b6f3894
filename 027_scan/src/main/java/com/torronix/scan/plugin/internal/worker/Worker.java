/*
 * Defines a work queue contract: fire-and-forget submission, blocking run or supply, error
 * recording, and a stop step that returns the collected errors. close overrides AutoCloseable's
 * close without a checked exception.
 */
package com.torronix.scan.plugin.internal.worker;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public interface Worker extends AutoCloseable {

    void submit(Runnable runnable);

    <T> void enqueue(T t, Consumer<? super T> handler);

    <T> T supplyAndWait(Supplier<T> supplier) throws InterruptedException;

    void runAndWait(Runnable runnable);

    void recordError(Throwable t);

    boolean hasFailed();

    List<Throwable> stopAndCollectErrors() throws InterruptedException;

    @Override
    void close();

}
