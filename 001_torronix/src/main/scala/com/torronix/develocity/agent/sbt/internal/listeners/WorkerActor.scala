package com.torronix.develocity.agent.sbt.internal.listeners

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.{ExecutorService, Executors}

import com.torronix.scan.plugin.internal.events.time.Timestamp

/**
 * Runs `process` for each message, one at a time and in arrival order, on its own worker thread.
 */
abstract class WorkerActor(context: AnyRef) {

  val worker: ExecutorService = Executors.newSingleThreadExecutor(r => {
    val t = new Thread(r, "gradle-enterprise-worker-" + WorkerActor.threads.incrementAndGet())
    t.setDaemon(true)
    t
  })

  def process(msg: Any, info: WorkerActor.Info): Unit

  def tell(msg: Any, info: WorkerActor.Info): Unit = worker.execute(() => process(msg, info))
}

object WorkerActor {
  private val threads = new AtomicInteger

  /** Where and when a message was sent. */
  final case class Info(timestamp: Timestamp, thread: Thread, isMainThread: Boolean)
}
