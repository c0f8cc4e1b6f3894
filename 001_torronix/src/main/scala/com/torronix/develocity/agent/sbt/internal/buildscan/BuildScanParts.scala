package com.torronix.develocity.agent.sbt.internal.buildscan

import java.util.concurrent.{ExecutorService, TimeUnit}

import com.torronix.develocity.agent.sbt.internal.AgentContext
import com.torronix.scan.plugin.internal.events.DeferredEvent
import com.torronix.scan.plugin.internal.index.{Hashable, Hasher}
import sbt.Task

import scala.collection.mutable

/** A task's id and the number of the thread it ran on. */
final case class TaskExecution(taskId: Long, threadId: Long)

/** A task whose work is done, waiting for its result; its event's place is already taken. */
final class FinishedTask(val execution: TaskExecution, val nextTask: Option[Task[_]], val deferredEvent: DeferredEvent[AnyRef])

/** A failure reported for a task; each pair is reported once. */
final case class ReportedFailure(taskId: java.lang.Long, exceptionId: java.lang.Long)

/** Numbers the threads tasks run on, 1, 2, 3, ... in the order they are first seen. */
final class ThreadIds {
  private val ids = mutable.Map.empty[Thread, Long]

  def threadIdOf(thread: Thread): Long = ids.getOrElseUpdate(thread, ids.size + 1L)
}

/** A build of the session, known by its root directory. */
final case class BuildEntry(rootRef: FileRef) extends Hashable {
  override def applyTo(spec: Hasher): Unit = {
    spec.putString("build")
    rootRef.applyTo(spec)
  }
}

/** A project, known by its build's root directory and its name. */
final case class ProjectEntry(rootRef: FileRef, projectName: String) extends Hashable {
  override def applyTo(spec: Hasher): Unit = {
    spec.putString("project")
    rootRef.applyTo(spec)
    spec.putString(projectName)
  }
}

/** Ends the scan's worker: after its queued work, or at once. */
final class WorkerLifecycle(context: AgentContext, worker: ExecutorService) {

  def shutdown(): Unit = {
    worker.shutdown()
    if (!worker.awaitTermination(1, TimeUnit.MINUTES)) context.logger.warn("The build scan worker did not finish in time")
  }

  def abort(executor: ExecutorService): Unit = executor.shutdownNow()
}
