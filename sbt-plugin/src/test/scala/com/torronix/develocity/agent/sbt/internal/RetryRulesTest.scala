/*
 * Unit tests of the retry tracker and the report merge. They cover how many decisions say Continue
 * for a retry limit, that too many failures stop retrying, and that each decision takes the events
 * recorded since the last one. They also check that a rerun's pass replaces an earlier failure
 * while a skip does not.
 */
package com.torronix.develocity.agent.sbt.internal

import com.torronix.develocity.agent.sbt.api.configuration.TestRetryConfiguration
import com.torronix.develocity.agent.sbt.internal.buildscan.results.RetryTracker
import com.torronix.develocity.agent.sbt.internal.tests.results.TestReport
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import sbt.Tests
import sbt.protocol.testing.TestResult
import sbt.testing._

/** The rules test retry decides by: when to run again, and how runs merge into one result. */
class RetryRulesTest {

  /**
   * Every event is in sample.Suite and is told apart by its test name.
   */
  private def event(test: String, s: Status): Event = new Event {
    def fullyQualifiedName(): String = "sample.Suite"
    def fingerprint(): Fingerprint = null
    def selector(): Selector = new TestSelector(test)
    def status(): Status = s
    def throwable(): OptionalThrowable = new OptionalThrowable()
    def duration(): Long = 1
  }

  private def output(result: TestResult) = new Tests.Output(result, Map.empty, Nil)

  @Test
  def maxRetriesCountsRunsAfterTheFirst(): Unit = {
    // With maxRetries 2, the first two decisions continue and the third stops: the first run plus
    // two reruns.
    val tracker = new RetryTracker(TestRetryConfiguration(maxRetries = 2))
    assertTrue(tracker.nextDecision().isInstanceOf[RetryTracker.Continue])
    assertTrue(tracker.nextDecision().isInstanceOf[RetryTracker.Continue])
    assertTrue(tracker.nextDecision().isInstanceOf[RetryTracker.MaxRetriesExceeded])
  }

  @Test
  def tooManyFailuresStopRetryingAndEachDecisionHandsOverItsRunsEvents(): Unit = {
    // Failure and Error both count as failures, so two of them exceed maxFailures 1 even with
    // retries left. The success still appears in the handed-over results.
    val tracker = new RetryTracker(TestRetryConfiguration(maxRetries = 5, maxFailures = 1))
    tracker.recordEvent(event("a", Status.Failure), "sample.Suite")
    tracker.recordEvent(event("b", Status.Error), "sample.Suite")
    tracker.recordEvent(event("c", Status.Success), "sample.Suite")
    val decision = tracker.nextDecision()
    assertTrue(decision.isInstanceOf[RetryTracker.MaxFailuresExceeded])
    assertEquals(3, decision.results("sample.Suite").size)
    assertEquals(Map.empty, tracker.nextDecision().results)
  }

  @Test
  def aRerunsPassReplacesTheEarlierFailureButASkipDoesNot(): Unit = {
    val first = new TestReport(None, Map("sample.Suite" -> List(event("a", Status.Failure), event("b", Status.Failure))), output(TestResult.Failed))
    // Here a passes on rerun but b is only skipped, so b's earlier failure stands and the merged
    // result stays Failed after two attempts.
    val second = first.next(output(TestResult.Passed), Map("sample.Suite" -> List(event("a", Status.Success), event("b", Status.Skipped))))
    assertEquals(2, second.attempts)
    assertEquals(TestResult.Failed, second.result)
    // Only once b passes too is every earlier failure replaced, making both the merged result and
    // the output's overall result Passed.
    val third = second.next(output(TestResult.Passed), Map("sample.Suite" -> List(event("b", Status.Success))))
    assertEquals(TestResult.Passed, third.result)
    assertEquals(TestResult.Passed, third.output.overall)
  }
}
