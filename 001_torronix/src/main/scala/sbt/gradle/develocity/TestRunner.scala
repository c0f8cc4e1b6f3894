/*
 * Builds a dynamic sbt task that runs a test task's groups through sbt's own allTestGroupsTask,
 * then loops. After each run it asks the shared retry tracker for a decision and merges that run's
 * per-suite events into one TestReport. While the decision is Continue, it runs again with only
 * the suites that had failures. The tracker is reset before the first run, and an empty grouping
 * yields the empty report without running anything.
 */
package sbt.gradle.develocity

import com.torronix.develocity.agent.sbt.DevelocityPlugin
import com.torronix.develocity.agent.sbt.api.configuration.TestRetryConfiguration
import com.torronix.develocity.agent.sbt.internal.buildscan.results.{RetryTracker, TestClassInfos}
import com.torronix.develocity.agent.sbt.internal.tests.results.{EmptyTestReport, EventClassifier, TestReport}
import sbt.Def.ScopedKey
import sbt.Keys._
import sbt.std.TaskExtra._
import sbt.{Def, Defaults, Project, Scope, Select, Task, TestOption, Tests, Zero, sbtSlashSyntaxRichScope}

/**
 * Runs the tests of a test task, and runs the suites that failed again while the retry
 * configuration allows it. Each run is merged into one report.
 */
object TestRunner {

  def run(
    key: ScopedKey[_],
    argsTask: Option[(Seq[String], Seq[String])],
    retryConfiguration: TestRetryConfiguration,
    frameworks: TestClassInfos
  ): Def.Initialize[Task[TestReport]] = {
    // Frameworks, loader and classpath are read from the configuration scope, while streams,
    // grouping, execution and the filter are read in the scope of the test task itself.
    val configScope = Scope(key.scope.project, key.scope.config, Zero, Zero)
    val taskScope = configScope.copy(task = Select(key.key))
    Def.taskDyn {
      val s = (taskScope / streams).value
      val loaded = (configScope / loadedTestFrameworks).value
      val loader = (configScope / testLoader).value
      val groups = (taskScope / testGrouping).value
      val execution = (taskScope / testExecution).value
      val classpath = (configScope / fullClasspath).value
      val filter = (taskScope / testFilter).?.value
      val tracker = (configScope / DevelocityPlugin.develocityRetryState).value
      val data = Project.structure(state.value).data

      // testOnly's arguments select tests and pass options on to the frameworks, as sbt's own
      // testOnly does.
      val selection: Seq[TestOption] = argsTask.toList.flatMap { case (selected, frameworkOptions) =>
        filter.map(f => Tests.Filters(f(selected))).toList :+ Tests.Argument(frameworkOptions: _*)
      }

      def attempt(retryOnly: Seq[TestOption]): Task[Tests.Output] =
        Defaults
          .allTestGroupsTask(s, loaded, loader, groups, execution.copy(options = selection ++ retryOnly ++ execution.options), classpath)
          .evaluate(data)

      def loop(previous: Option[TestReport], retryOnly: Seq[TestOption]): Task[TestReport] =
        attempt(retryOnly).flatMap { output =>
          // The tracker is shared state of the configuration, so decisions are taken under its
          // lock. Each decision hands over the events recorded since the previous one.
          val decision = tracker.synchronized(tracker.nextDecision())
          val report = previous.map(_.next(output, decision.results)).getOrElse(new TestReport(None, decision.results, output))
          val failedSuites = decision.results.collect { case (suite, events) if events.exists(EventClassifier.isFailure) => suite }.toSet
          decision match {
            case RetryTracker.Continue(_) if failedSuites.nonEmpty =>
              s.log.info(s"Retrying ${failedSuites.size} test suite(s) with failed tests: ${failedSuites.toList.sorted.mkString(", ")}")
              // The retry filter keeps only failed suites. For example, with suites A and B where
              // only B failed, the next attempt runs just B. The filter is added after the
              // testOnly selection.
              loop(Some(report), Seq(Tests.Filter(failedSuites.contains)))
            case RetryTracker.MaxFailuresExceeded(_) if failedSuites.nonEmpty =>
              s.log.warn(s"Not retrying: more than ${retryConfiguration.maxFailures} tests failed.")
              task(report)
            case _ =>
              task(report)
          }
        }

      // This runs while the dynamic task is being built, before any attempt, so counts from an
      // earlier invocation don't carry into this one.
      tracker.reset()
      if (groups.isEmpty) Def.value(task(EmptyTestReport.report))
      else Def.value(loop(None, Nil))
    }
  }
}
