/*
 * Contract for a single-consumer task queue that records failures and reports them when stopped.
 */
package com.torronix.scan.plugin.internal.worker;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

public interface Worker extends AutoCloseable {

  void execute(Runnable runnable);

  <T> void post(T t, Consumer<? super T> action);

  <T> T call(Supplier<T> supplier) throws InterruptedException;

  void runInWorker(Runnable runnable);

  void reportError(Throwable t);

  boolean hasFailed();

  /**
   * Stops the worker and returns the errors it recorded.
   */
  List<Throwable> stopAndCollectErrors() throws InterruptedException;

  @Override
  void close();
}
