/*
 * Defines the closed set of messages that the listeners put on the bus: scan start and end, the
 * task lifecycle, command completion, log lines and test events. Because the trait is sealed, a
 * match on SbtMessage can be checked for exhaustiveness.
 */
package com.torronix.develocity.agent.sbt.internal.listeners

import com.torronix.develocity.agent.sbt.internal.buildscan.results.TestClassInfos
import sbt.protocol.testing.TestResult
import sbt.testing.Event
import sbt.{Result, Scope, Task}

/** What the plugin's listeners send over the message bus to the scan's worker. */
sealed trait SbtMessage

case object BuildScanStart extends SbtMessage
final case class BuildScanEnd(buildFailed: Boolean) extends SbtMessage

final case class TaskRegistered(task: Task[_], pendingDeps: Iterable[Task[_]]) extends SbtMessage
final case class TaskWorkStarting(task: Task[_]) extends SbtMessage
/**
 * nextTask is the task that carries on this one's work, or None when the work ended with a result.
 */
final case class TaskWorkFinished(task: Task[_], nextTask: Option[Task[_]]) extends SbtMessage
final case class TaskComplete(task: Task[_], result: Result[_]) extends SbtMessage
final case class AllTasksCompleted() extends SbtMessage
final case class CommandCompleted(failure: Option[Throwable]) extends SbtMessage

final case class LogMessage(text: String, publishTask: Option[Task[_]]) extends SbtMessage

final case class TestReportListenerInstalled(scope: Scope, frameworks: TestClassInfos) extends SbtMessage
final case class TestSuiteStarted(scope: Scope, name: String) extends SbtMessage
/**
 * Events grouped by suite name. When no suite is set on the sending thread, the key is each
 * event's fully qualified name.
 */
final case class TestCaseFinished(scope: Scope, detail: Map[String, List[Event]]) extends SbtMessage
/**
 * Left holds the throwable of a suite that ended abnormally, Right its TestResult.
 */
final case class TestSuiteFinished(scope: Scope, name: String, result: Either[Throwable, TestResult]) extends SbtMessage
