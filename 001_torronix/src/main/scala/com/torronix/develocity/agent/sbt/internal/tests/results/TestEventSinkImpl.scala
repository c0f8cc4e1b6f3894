/*
 * Wraps another WorkerEventSink and forwards events of non-forked suites to it at once, but holds
 * back events of forked top-level suites. A forked suite's test cases are buffered per scope and
 * suite name and replayed to the delegate as start, cases and finish when that suite finishes.
 * Fork decisions rely on configure having stored the scope's test class infos, and a scope without
 * them has all its suites buffered. finish closes any still-open buffers with a synthetic Passed
 * finish, clears all state and then finishes the delegate.
 */
package com.torronix.develocity.agent.sbt.internal.tests.results

import com.torronix.develocity.agent.sbt.internal.listeners.{TestCaseFinished, TestSuiteFinished, TestSuiteStarted, WorkerActor}
import com.torronix.develocity.agent.sbt.internal.buildscan.results.{TestClassInfos, WorkerEventSink}
import com.torronix.scan.plugin.internal.events.time.Timestamp
import sbt.Scope
import sbt.protocol.testing.TestResult

import scala.collection.mutable
import scala.collection.mutable.ListBuffer

class TestEventSinkImpl(delegate: WorkerEventSink) extends WorkerEventSink {

  import TestEventSinkImpl._

  /**
   * An entry exists from the first start or case event of a forked suite until that suite finishes
   * or finish runs.
   */
  private val suites = mutable.Map.empty[(Scope, String), SuiteBuffer]
  /**
   * Consulted by isForkedSuite and replaced whenever configure runs again for the same scope.
   */
  private val configs = mutable.Map.empty[Scope, TestClassInfos]

  override def configure(scope: Scope, frameworks: TestClassInfos): Unit = {
    configs(scope) = frameworks
    delegate.configure(scope, frameworks)
  }

  override def recordStart(scope: Scope, taskId: Long): Unit = delegate.recordStart(scope, taskId)

  override def suiteStarted(info: WorkerActor.Info, event: TestSuiteStarted): Unit = {
    if (isForkedSuite(event.scope, event.name)) {
      // Only creates or reuses the buffer, because flush later sends a start event rebuilt from
      // scope and name.
      suiteBuffer(info, event.scope, event.name)
    } else {
      delegate.suiteStarted(info, event)
    }
  }

  override def caseFinished(info: WorkerActor.Info, event: TestCaseFinished): Unit = {
    event.detail.foreach {
      case (name, events) =>
        // One case event may carry results for several suites, so it is split per suite name;
        // detail holding A and B becomes two events with one entry each, routed separately.
        val finished = event.copy(detail = Map(name -> events))
        if (isForkedSuite(event.scope, name)) {
          suiteBuffer(info, event.scope, name).record(info, finished)
        } else {
          delegate.caseFinished(info, finished)
        }
    }
  }

  override def suiteFinished(info: WorkerActor.Info, event: TestSuiteFinished): Unit = {
    finishSuite(info, event, isFake = false)
  }

  private def finishSuite(info: WorkerActor.Info, event: TestSuiteFinished, isFake: Boolean): Unit = {
    if (isForkedSuite(event.scope, event.name)) {
      // Removing before flushing means a second finish for the same suite finds no buffer and
      // sends nothing.
      suites.remove((event.scope, event.name)).foreach(buffer => buffer.flush(delegate, info, event, isFake))
    } else {
      delegate.suiteFinished(info, event)
    }
  }

  override def finish(info: WorkerActor.Info): Unit = {
    // mark all forked suites as finished (but artificially)
    suites.keys.foreach { case (scope, name) =>
      // The synthetic result is Passed whatever the recorded cases reported.
      finishSuite(info, TestSuiteFinished(scope, name, Right(TestResult.Passed)), isFake = true)
    }

    // cleanup
    suites.clear()
    // Clearing configs makes later events in these scopes count as forked until configure is
    // called again.
    configs.clear()

    // Called last so every buffered suite reaches the delegate before it finishes.
    delegate.finish(info)
  }

  /** Should the test suite hierarchy starting with given top-level suite be considered "forked"? */
  private def isForkedSuite(scope: Scope, topLevelSuiteName: String): Boolean = {
    // without configs for this scope there is no fork information, so suites are treated as forked
    configs.get(scope).forall(_.isForked(topLevelSuiteName))
  }

  private def suiteBuffer(info: WorkerActor.Info, scope: Scope, topLevelSuiteName: String): SuiteBuffer = {
    // The first event to touch a suite supplies the info whose timestamp flush falls back on.
    suites.getOrElseUpdate((scope, topLevelSuiteName), new SuiteBuffer(info, TestSuiteStarted(scope, topLevelSuiteName)))
  }
}

object TestEventSinkImpl {

  /**
   * Keeps one forked suite's case events with the info each arrived with, replaying them in
   * arrival order.
   */
  private class SuiteBuffer(originalInfo: WorkerActor.Info, startEvent: TestSuiteStarted) {

    private val events = ListBuffer.empty[(WorkerActor.Info, TestCaseFinished)]

    def record(info: WorkerActor.Info, event: TestCaseFinished): Unit = {
      events.append((info, event))
    }

    def flush(handler: WorkerEventSink, info: WorkerActor.Info, finishEvent: TestSuiteFinished, isFake: Boolean): Unit = {
      // The start is stamped with a time derived from the recorded cases, not when the start event
      // arrived.
      handler.suiteStarted(originalInfo.copy(timestamp = startTimestamp()), startEvent)
      events.foreach { case (info, event) =>
        handler.caseFinished(info, event)
      }
      // for artificially finished suites, the end time is the latest timestamp of their recorded test cases
      handler.suiteFinished(if (isFake) info.copy(timestamp = endTimestamp()) else info, finishEvent)
    }

    /**
     * Cases finishing at 1000 with longest duration 300 and at 1200 with 100 give min(700, 1100) =
     * 700; with no cases the first event's timestamp is used.
     */
    private def startTimestamp(): Timestamp = {
      if (events.isEmpty) {
        originalInfo.timestamp
      } else {
        // assume all test cases started together, at the earliest time that fits each case's
        // longest recorded duration before its finish
        Timestamp.of(events.map { case (info, event) =>
          // The leading 0 keeps max defined when a case has no entry under this suite's name, so
          // that case counts as starting when it finished.
          val longestDuration = (0L +: event.detail.getOrElse(startEvent.name, Nil).map(_.duration)).max
          info.timestamp.wallClock - longestDuration
        }.min)
      }
    }

    /**
     * Used only for synthetic finishes; with no cases it falls back to the first event's
     * timestamp.
     */
    private def endTimestamp(): Timestamp = {
      if (events.isEmpty) {
        originalInfo.timestamp
      } else {
        events.map { case (info, _) => info.timestamp }.maxBy(_.wallClock)
      }
    }
  }
}
