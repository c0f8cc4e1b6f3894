/*
 * Runs the sample's FlakyTest with one retry under each flaky policy. DoNotFail exits 0 after a
 * logged retry, while Fail ends non-zero with a rejection message.
 */
package com.torronix.develocity.agent.sbt

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

/** The sample's FlakyTest fails on its first run in an sbt session and passes on the next. */
class TestRetryTest {

  @Test
  def flakyTestPassesOnRetryAndDoNotFailKeepsTheBuildGreen(): Unit = {
    // maxRetries 1 allows one run after the first, which the flaky test needs in order to pass.
    val run = SbtSample.sbt(Map("sample.maxRetries" -> "1", "sample.flakyPolicy" -> "DoNotFail"), "testOnly sample.FlakyTest")
    assertEquals(0, run.exitCode, run.output)
    assertTrue(run.output.contains("Retrying 1 test suite(s) with failed tests: sample.FlakyTest"), run.output)
    assertTrue(run.output.contains("[warn] All tests passed after retry"), run.output)
  }

  @Test
  def failPolicyFailsTheBuildOfAFlakyTest(): Unit = {
    val run = SbtSample.sbt(Map("sample.maxRetries" -> "1", "sample.flakyPolicy" -> "Fail"), "testOnly sample.FlakyTest")
    assertNotEquals(0, run.exitCode, run.output)
    assertTrue(run.output.contains("This build is configured to reject flaky tests."), run.output)
  }
}
