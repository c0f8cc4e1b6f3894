package com.torronix.develocity.agent.sbt.internal.listeners

import com.torronix.develocity.agent.sbt.internal.BuildContextAccess
import com.torronix.develocity.agent.sbt.internal.buildscan.results.{RetryTracker, TestClassInfos}
import sbt.protocol.testing.TestResult
import sbt.{Scope, TestEvent, TestReportListener}

/**
 * Reports the test events of one project and configuration to the build scan, and to the retry
 * tracker that decides on reruns.
 */
class DvTestReportListener(contextAccess: BuildContextAccess, frameworks: TestClassInfos, retryState: RetryTracker, scope: Scope)
    extends TestReportListener {

  contextAccess.getMessageBus.publish(TestReportListenerInstalled(scope, frameworks))

  private def publish(msg: SbtMessage): Unit = contextAccess.getMessageBus.publish(msg)

  // sbt reports a suite's start, events and end on the thread that runs the suite.
  private val currentSuite = new ThreadLocal[String]

  override def startGroup(name: String): Unit = {
    currentSuite.set(name)
    publish(TestSuiteStarted(scope, name))
  }

  override def testEvent(event: TestEvent): Unit = {
    val bySuite = event.detail.toList.groupBy(e => Option(currentSuite.get).getOrElse(e.fullyQualifiedName()))
    retryState.synchronized {
      for ((suite, events) <- bySuite; e <- events) retryState.recordEvent(e, suite)
    }
    publish(TestCaseFinished(scope, bySuite))
  }

  override def endGroup(name: String, t: Throwable): Unit = publish(TestSuiteFinished(scope, name, Left(t)))

  override def endGroup(name: String, result: TestResult): Unit = publish(TestSuiteFinished(scope, name, Right(result)))
}
