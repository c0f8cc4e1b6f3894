/*
 * Provides a passed, event-free starting report with no earlier run.
 */
package com.torronix.develocity.agent.sbt.internal.tests.results

import sbt.protocol.testing.TestResult
import sbt.Tests

object EmptyTestReport {
  val report = new TestReport(None, Map.empty, new Tests.Output(TestResult.Passed, Map.empty, Nil))
}
