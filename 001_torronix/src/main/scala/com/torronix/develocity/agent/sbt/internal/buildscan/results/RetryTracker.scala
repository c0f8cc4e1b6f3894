/*
 * Decides, once per test attempt, whether retrying goes on, stops on too many attempts, or stops
 * on too many failures, and hands back the events recorded since the last decision. Callers feed
 * events through recordEvent, grouped by top-level suite, then call nextDecision. Each decision
 * drains the buffered events and zeroes the failure count, while the attempt count only goes back
 * to zero through reset.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.results

import com.torronix.develocity.agent.sbt.api.configuration.TestRetryConfiguration
import com.torronix.develocity.agent.sbt.internal.buildscan.results.RetryTracker.{Continue, MaxFailuresExceeded, MaxRetriesExceeded, RetryOutcome}
import com.torronix.develocity.agent.sbt.internal.tests.results.EventClassifier
import sbt.testing.Event

import scala.collection.mutable

class RetryTracker(configuration: TestRetryConfiguration) {

  private var attemptCount = 0
  private var failureCount = 0

  private val eventsBySuite: mutable.Map[String, mutable.ListBuffer[Event]] = mutable.Map.empty

  def nextDecision(): RetryOutcome = {
    attemptCount += 1
    // The retry limit is checked before the failure limit. With maxRetries 2, the third call
    // returns MaxRetriesExceeded.
    if (attemptCount > configuration.maxRetries)
      MaxRetriesExceeded(collectResults())
    else if (configuration.maxFailures > 0 && failureCount > configuration.maxFailures)
      MaxFailuresExceeded(collectResults())
    else
      Continue(collectResults())
  }

  def recordEvent(event: Event, topLevelSuiteName: String): Unit = {
    // only failed events count towards the failure limit
    if (EventClassifier.isFailure(event)) {
      failureCount += 1
    }
    eventsBySuite.getOrElseUpdate(topLevelSuiteName, mutable.ListBuffer.empty) += event
    ()
  }

  def reset(): Unit = {
    attemptCount = 0
    failureCount = 0
  }

  private def collectResults(): Map[String, List[Event]] = {
    val results = eventsBySuite.toMap.mapValues(_.toList)
    eventsBySuite.clear()
    failureCount = 0 // reset failure count between attempts
    results
  }
}

object RetryTracker {
  sealed trait RetryOutcome {
    def results: Map[String, List[Event]]
  }
  case class Continue(results: Map[String, List[Event]]) extends RetryOutcome
  case class MaxRetriesExceeded(results: Map[String, List[Event]]) extends RetryOutcome
  case class MaxFailuresExceeded(results: Map[String, List[Event]]) extends RetryOutcome
}
