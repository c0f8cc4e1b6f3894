/*
 * Accumulates the results of repeated runs of the same tests as a chain of reports, each linking
 * to the one before. Events are merged per suite by selector, so a newer result replaces an older
 * one unless the newer one is skipped. Summaries are merged by name, with later text appended
 * under an "After Nth run" header. The overall result is the worst suite result, and next adds a
 * link for another run.
 */
package com.torronix.develocity.agent.sbt.internal.tests.results

import sbt.protocol.testing.TestResult
import sbt.testing.{Event, Status}
import sbt.{SuiteResult, Tests}

final class TestReport(
  previous: Option[TestReport],
  events: Map[String, List[Event]],
  underlying: Tests.Output
) {

  /** The number of nested test runs so far, where 0 means a first run **/
  lazy val nesting: Int = previous.map(_.nesting).getOrElse(-1) + 1

  /** The number of runs so far, the first included. */
  def attempts: Int = nesting + 1

  /**
   * Rebuilds sbt output from the merged results and summaries rather than returning the underlying
   * output.
   */
  def output: Tests.Output = new Tests.Output(result, suiteResults, summaries.values.toList)

  /**
   * Ranks Error above Failed above Passed, so suites Failed and Error give Error, and no suites
   * give Passed.
   */
  def result: TestResult = {
    suiteResults.values.foldLeft[TestResult](TestResult.Passed) { (acc, result) =>
      if (rank(acc) < rank(result.result)) result.result else acc
    }
  }

  def next(report: Tests.Output, events: Map[String, List[Event]]): TestReport =
    new TestReport(Some(this), events, report)

  private lazy val summaries: Map[String, Tests.Summary] =
    // Folds this run's summaries into the merged map of the previous report.
    underlying.summaries.foldLeft(previous.map(_.summaries).getOrElse(Map.empty)) { (map, summary) =>
      map + (summary.name -> mergeSummary(map.get(summary.name), summary))
    }

  private lazy val mergedEvents: Map[String, List[Event]] =
    events.foldLeft(previous.map(_.mergedEvents).getOrElse(Map.empty)) { case (map, (suite, events)) =>
      map + (suite -> mergeEvents(map.get(suite), events))
    }

  private lazy val suiteResults: Map[String, SuiteResult] = mergedEvents.mapValues(SuiteResult(_))

  private def rank(result: TestResult): Int = result match {
    case TestResult.Passed => 0
    case TestResult.Failed => 1
    case TestResult.Error => 2
  }

  /**
   * For example, 1 gives 1st, 11 gives 11th, 21 gives 21st and 112 gives 112th.
   */
  private def ordinal(n: Int): String = n % 10 match {
    case 1 if n % 100 != 11 => s"${n}st"
    case 2 if n % 100 != 12 => s"${n}nd"
    case 3 if n % 100 != 13 => s"${n}rd"
    case _ => s"${n}th"
  }

  private def mergeSummary(previousSummary: Option[Tests.Summary], current: Tests.Summary): Tests.Summary = {
    previousSummary match {
      // Text is appended only when the earlier summary has text; otherwise the current summary
      // replaces it, e.g. nesting 1 adds "After 1st run:".
      case Some(previous) if previous.summaryText.nonEmpty =>
        val summaryText = (previous.summaryText +
                                   s"""
                                   |After ${ordinal(nesting)} run:
                                   |""" + current.summaryText).stripMargin
        previous.copy(summaryText = summaryText)
      case _ => current
    }
  }

  private def mergeEvents(previous: Option[List[Event]], current: List[Event]): List[Event] = {
    // Grouping is by selector hash code, so every earlier event sharing a hash with any kept newer
    // event is replaced as a group.
    val map = previous.getOrElse(Nil).groupBy(_.selector.hashCode)

    // Use the newer events, unless they are skipped and a previous event exists for the same selector
    val merged = map ++ current.filterNot(e => isSkipped(e) && map.contains(e.selector.hashCode)).groupBy(_.selector.hashCode())
    // The result's order follows map iteration, not the order the events arrived in.
    merged.values.toList.flatten
  }

  private def isSkipped(event: Event): Boolean = event.status match {
    case Status.Skipped | Status.Ignored | Status.Canceled | Status.Pending => true
    case _ => false
  }
}
