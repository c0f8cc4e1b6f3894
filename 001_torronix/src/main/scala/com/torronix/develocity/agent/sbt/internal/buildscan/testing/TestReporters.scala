/*
 * Forwards test lifecycle events to a WorkerEventSink built by TestEventSinkFactory. The sink is
 * built from the scan's event sink, the exception store, the task graph's resolver, the file
 * reference factory and a set of id registries. Each TestReporter method hands its arguments
 * unchanged to one sink method, so the order of calls is whatever the callers use.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.testing

import com.torronix.develocity.agent.sbt.internal.buildscan.exceptions.ExceptionDataStore
import com.torronix.develocity.agent.sbt.internal.buildscan.results.{TestClassInfos, TestEventSinkFactory, WorkerEventSink}
import com.torronix.develocity.agent.sbt.internal.buildscan.tasks.TaskOutcomeRecorder
import com.torronix.develocity.agent.sbt.internal.buildscan.{SerializationContext, TaskGraph}
import com.torronix.develocity.agent.sbt.internal.listeners.WorkerActor.Info
import com.torronix.develocity.agent.sbt.internal.listeners.{TestCaseFinished, TestSuiteFinished, TestSuiteStarted}
import com.torronix.scan.plugin.internal.events.EventSink
import com.torronix.scan.plugin.internal.index.IdRegistries
import sbt.Scope

/** Reports the test events of the build scan's test tasks. */
final class TestReporter(sink: WorkerEventSink) {
  def frameworksInstalled(scope: Scope, frameworks: TestClassInfos): Unit = sink.configure(scope, frameworks)
  /**
   * Ties the scope to the id of the task that runs its tests, through the sink's recordStart.
   */
  def registerTaskScope(scope: Scope, taskId: Long): Unit = sink.recordStart(scope, taskId)
  def suiteStarted(info: Info, event: TestSuiteStarted): Unit = sink.suiteStarted(info, event)
  def testCaseFinished(info: Info, event: TestCaseFinished): Unit = sink.caseFinished(info, event)
  def suiteFinished(info: Info, event: TestSuiteFinished): Unit = sink.suiteFinished(info, event)
  /**
   * Closes the sink's work for the given message info through finish.
   */
  def completeTests(info: Info): Unit = sink.finish(info)
}

object TestReporters {
  def create(eventSink: EventSink, exceptions: ExceptionDataStore, taskGraph: TaskGraph, serializationContext: SerializationContext,
             outcomes: TaskOutcomeRecorder): TestReporter =
    // Of the task graph and serialization context, only the resolver and the file reference
    // factory reach the sink factory.
    new TestReporter(TestEventSinkFactory.createSink(eventSink, exceptions, taskGraph.resolver, serializationContext.fileRefFactory, IdRegistries.create))
}
