package com.torronix.enterprise.common.concurrent

import java.util.concurrent.CompletableFuture

/** A value that one thread completes and others wait for. */
final class Promise[T] {
  private val future = new CompletableFuture[T]()
  def complete(value: T): Unit = future.complete(value)
  def get: T = future.get()
}

object Promises {
  def create[T]: Promise[T] = new Promise[T]
}
