/*
 * Describes how a task ended and turns that into a finished-task event. It also looks up a scoped
 * key's details through a collector that is built on first use. Each TaskOutcome subclass fixes
 * the outcome code, exception id and failed dependency ids, and toEvent copies these into an
 * SbtTaskFinished_1_1.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.tasks

import com.torronix.develocity.agent.sbt.internal.AgentContext
import com.torronix.develocity.agent.sbt.internal.buildscan.{SerializationContext, TaskGraph}
import com.torronix.develocity.agent.sbt.internal.scopes.taskdetails.TaskDetailsCollector
import com.torronix.scan.eventmodel.sbt.task.{SbtTaskDetails_1_0, SbtTaskFinished_1_1, SbtTaskOutcome_1}
import sbt.Def.ScopedKey

import scala.collection.JavaConverters._

/** How a task ended. */
sealed abstract class TaskOutcome(outcome: SbtTaskOutcome_1, exceptionId: java.lang.Long, failedDependencies: Seq[Long]) {
  /**
   * An empty dependency list becomes null rather than an empty Java list, and a missing next task
   * id also becomes null. For example, Failed(Seq(3, 7)) yields a java.util.List holding 3 and 7.
   */
  def toEvent(taskId: Long, threadId: Long, nextTaskId: Option[java.lang.Long]): SbtTaskFinished_1_1 =
    new SbtTaskFinished_1_1(taskId, threadId, outcome, exceptionId,
      if (failedDependencies.isEmpty) null else failedDependencies.map(java.lang.Long.valueOf).asJava,
      nextTaskId.orNull)
}

object TaskOutcome {
  case object Succeeded extends TaskOutcome(SbtTaskOutcome_1.SUCCEEDED, null, Nil)
  case object Cancelled extends TaskOutcome(SbtTaskOutcome_1.CANCELLED, null, Nil)
  /**
   * Failed carries no exception id, only the ids of the dependencies that failed. ThrewException
   * also names the recorded exception, and both report FAILED.
   */
  final class Failed(failedDependencies: Seq[Long]) extends TaskOutcome(SbtTaskOutcome_1.FAILED, null, failedDependencies)
  final class ThrewException(exceptionId: Long, failedDependencies: Seq[Long])
    extends TaskOutcome(SbtTaskOutcome_1.FAILED, exceptionId, failedDependencies)
}

/** The outcomes of the tasks that ran tests. */
final class TaskOutcomeRecorder

object TaskOutcomeRecords {
  def newRecorder(): TaskOutcomeRecorder = new TaskOutcomeRecorder
}

/** Finds the details of a task's key: its source, description and related keys. */
final class TaskTracker(context: AgentContext, serializationContext: SerializationContext, taskGraph: TaskGraph) {

  /**
   * Built on the first detailsOf call, so the task graph's resolver and the file reference factory
   * are read then, not when the tracker is made.
   */
  private lazy val collector = new TaskDetailsCollector(context.plugin, serializationContext.fileRefFactory, taskGraph.resolver)

  def detailsOf(scopedKey: ScopedKey[_]): Option[SbtTaskDetails_1_0] = collector.getTaskDetails(scopedKey)
}
