/*
 * Turns test events into scan events under their test tasks. configure and recordStart store
 * per-scope class infos and a task id, which suiteStarted reads when it assigns a suite id and
 * emits the suite's start. suiteStarted also emits fork options once for each distinct set.
 * caseFinished emits case and failure events only for suites started in the same scope.
 * suiteFinished emits the suite's end or error and forgets it, and finish drops every open suite.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.results

import com.torronix.develocity.agent.sbt.internal.buildscan.exceptions.ExceptionDataStore
import com.torronix.develocity.agent.sbt.internal.buildscan.taskdetails.ForkOptionsStore
import com.torronix.develocity.agent.sbt.internal.buildscan.{FileRefFactory, ScopeResolver}
import com.torronix.develocity.agent.sbt.internal.listeners.WorkerActor.Info
import com.torronix.develocity.agent.sbt.internal.listeners.{TestCaseFinished, TestSuiteFinished, TestSuiteStarted}
import com.torronix.scan.eventmodel.sbt.test._
import com.torronix.scan.plugin.internal.events.EventSink
import com.torronix.scan.plugin.internal.index.IdRegistry
import sbt.Scope
import sbt.testing.{NestedTestSelector, Status, TestSelector}

import scala.collection.mutable

/** What the test event writer needs. */
final case class SinkDependencies(
  eventSink: EventSink,
  exceptionDataStore: ExceptionDataStore,
  uniqueProjectRefs: ScopeResolver,
  fileRefFactory: FileRefFactory,
  forkOptionsStore: IdRegistry[ForkOptionsStore]
)

/** Writes the test suites and cases of the build to the scan, each under its test task. */
final class TestEventWriter(implicit deps: SinkDependencies) extends WorkerEventSink {

  private val infos = mutable.Map.empty[Scope, TestClassInfos]
  private val taskIds = mutable.Map.empty[Scope, Long]
  private val suiteIds = mutable.Map.empty[(Scope, String), Long]
  /**
   * Suite ids start at 1 and keep counting across scopes and across finish; starting the same
   * scope and name again replaces the earlier id.
   */
  private var nextSuiteId = 0L

  override def configure(projectScope: Scope, classInfos: TestClassInfos): Unit = infos(projectScope) = classInfos

  override def recordStart(projectScope: Scope, taskId: Long): Unit = taskIds(projectScope) = taskId

  override def suiteStarted(info: Info, event: TestSuiteStarted): Unit = {
    nextSuiteId += 1
    suiteIds((event.scope, event.name)) = nextSuiteId
    val classInfos = infos.get(event.scope)
    // Fork options are looked up only when the scope has class infos; getOrAssign returns the same
    // id for options seen before, and the options event is emitted only when the id is newly
    // created.
    val forkOptionsId = classInfos.flatMap(_.forkOptionsFor(event.name, deps.fileRefFactory)).map { options =>
      val assigned = deps.forkOptionsStore.getOrAssign(options)
      if (assigned.created) deps.eventSink.emit(info.timestamp, new SbtForkOptions_1_0(assigned.id,
        options.javaHome.map(_.value).orNull, options.workingDirectory.map(_.value).orNull, java.util.Arrays.asList(options.jvmOptions: _*)))
      java.lang.Long.valueOf(assigned.id)
    }
    // The task id is null if recordStart was not called for the scope, and the framework is null
    // if the scope has no class infos.
    deps.eventSink.emit(info.timestamp, new SbtTestSuiteStarted_1_0(nextSuiteId, taskIds.get(event.scope).map(java.lang.Long.valueOf).orNull,
      event.name, classInfos.map(_.frameworkFor(event.name).toString).orNull, forkOptionsId.orNull))
  }

  override def caseFinished(info: Info, event: TestCaseFinished): Unit =
    // Events of a suite with no started id in this scope are skipped.
    for ((suite, events) <- event.detail; suiteId <- suiteIds.get((event.scope, suite)); e <- events) {
      // A TestSelector gives the test name, and a NestedTestSelector joins suite id and test name
      // with a dot ("Outer" and "works" give "Outer.works"). Any other selector falls back to the
      // suite name.
      val name = e.selector match {
        case s: TestSelector       => s.testName()
        case s: NestedTestSelector => s.suiteId() + "." + s.testName()
        case _                     => suite
      }
      // The case id is the sequence number RunRegistry gives the next run of this suite and
      // selector.
      val caseId = RunRegistry.nextRun(suiteId, e.selector).getSequenceNumber
      deps.eventSink.emit(info.timestamp, new SbtTestCaseFinished_1_0(caseId, suiteId, name, e.status.name, e.duration))
      // A failure event is written only for Failure or Error carrying a throwable, and refers to
      // the exception's recorded id.
      if ((e.status == Status.Failure || e.status == Status.Error) && e.throwable.isDefined)
        deps.eventSink.emit(info.timestamp, new SbtTestCaseFailure_1_0(caseId, deps.exceptionDataStore.record(e.throwable.get)))
    }

  override def suiteFinished(info: Info, event: TestSuiteFinished): Unit =
    // remove yields the id once, so a second finish of the same suite, or one never started, emits
    // nothing.
    suiteIds.remove((event.scope, event.name)).foreach { suiteId =>
      event.result match {
        // Right gives a finished event with the result's toString; Left gives an error event
        // referring to the recorded exception.
        case Right(result) => deps.eventSink.emit(info.timestamp, new SbtTestSuiteFinished_1_0(suiteId, result.toString))
        case Left(error)   => deps.eventSink.emit(info.timestamp, new SbtTestSuiteError_1_0(suiteId, deps.exceptionDataStore.record(error)))
      }
    }

  /**
   * Only the open suites are cleared, so later case events for them are dropped; class infos, task
   * ids and the suite counter stay.
   */
  override def finish(info: Info): Unit = suiteIds.clear()
}
