/*
 * Adapts sbt's ExecuteProgress callbacks into SbtMessage values on the build's message bus. The
 * scan worker sees task registration, work start and end, completion and the end of a run, in the
 * order sbt calls them. Callbacks that need no record do nothing.
 */
package com.torronix.develocity.agent.sbt.internal.listeners

import com.torronix.develocity.agent.sbt.internal.BuildContextAccess
import sbt.internal.util.RMap
import sbt.{ExecuteProgress, Result, Task}

/** Sends sbt's task progress to the message bus. */
class DvTaskProgress(contextAccess: BuildContextAccess) extends ExecuteProgress[Task] {

  private def publish(msg: SbtMessage): Unit = contextAccess.getMessageBus.publish(msg)

  override def initial(): Unit = ()

  override def afterRegistered(task: Task[_], allDeps: Iterable[Task[_]], pendingDeps: Iterable[Task[_]]): Unit =
    // Only the dependencies still pending are sent; allDeps is not forwarded.
    publish(TaskRegistered(task, pendingDeps))

  override def afterReady(task: Task[_]): Unit = ()

  override def beforeWork(task: Task[_]): Unit = publish(TaskWorkStarting(task))

  // A Left names the task that continues this one's work, as with flatMap.
  override def afterWork[A](task: Task[A], result: Either[Task[A], Result[A]]): Unit =
    // left.toOption keeps the continuation task and turns a finished Result into None.
    publish(TaskWorkFinished(task, result.left.toOption))

  override def afterCompleted[A](task: Task[A], result: Result[A]): Unit = publish(TaskComplete(task, result))

  /**
   * Per-task results were already sent by afterCompleted, so only the end of the run is published
   * and the result map is not forwarded.
   */
  override def afterAllCompleted(results: RMap[Task, Result]): Unit = publish(AllTasksCompleted())

  override def stop(): Unit = ()
}
