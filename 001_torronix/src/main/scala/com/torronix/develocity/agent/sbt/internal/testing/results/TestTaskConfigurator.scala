/*
 * Defines the sbt tasks that the plugin wires into the test key, into testOnly-style input keys,
 * into testListeners and into the test plan. Every entry point goes through selectConfigured,
 * which checks whether testGrouping is set in the current scope: if it is, the real task runs; if
 * not, a fallback is used (an empty plan, no listeners, or a task that fails with a message). Test
 * runs call TestRunner.run with the configured retry settings, and applyFlakyPolicy turns the
 * resulting report into sbt's Tests.Output. Runs warn when no DvTestReportListener is registered,
 * since listenerSettings is what supplies one.
 */
package com.torronix.develocity.agent.sbt.internal.testing.results

import com.torronix.develocity.agent.sbt.DevelocityPlugin
import com.torronix.develocity.agent.sbt.DevelocityPlugin.autoImport.develocityConfiguration
import com.torronix.develocity.agent.sbt.api.configuration.{FlakyTestPolicy, TestRetryConfiguration}
import com.torronix.develocity.agent.sbt.internal.BuildContextAccess
import com.torronix.develocity.agent.sbt.internal.listeners.DvTestReportListener
import com.torronix.develocity.agent.sbt.internal.buildscan.results.TestClassInfos
import com.torronix.develocity.agent.sbt.internal.tests.results.TestReport
import sbt.CacheImplicits._
import sbt.Keys._
import sbt.gradle.develocity.TestRunner
import sbt.internal.util.MessageOnlyException
import sbt.protocol.testing.TestResult
import sbt.{Def, Defaults, InputKey, InputTask, Keys, Project, Scope, Scoped, Select, Task, Tests, Zero, loadForParser, richInitializeTask, sbtSlashSyntaxRichConfiguration}

object TestTaskConfigurator {

  def testSettings: Def.Initialize[Task[TestClassInfos]] =
    selectConfigured(Def.task[TestClassInfos] {
      val groups = testGrouping.value
      val frameworks = loadedTestFrameworks.value
      // The plan covers all tests in all groups across every loaded framework, and it is rebuilt
      // each time the task runs.
      val testPlan = TestPlanner.createPlan(groups.toList, frameworks.values.toList)
      testPlan
    }, Def.task[TestClassInfos] {
      TestPlanner.getPlan
    })

  private[sbt] def listenerSettings(contextAccess: BuildContextAccess): Def.Initialize[Task[Seq[sbt.TestReportListener]]] =
    selectConfigured(Def.task[Seq[sbt.TestReportListener]] {
      new DvTestReportListener(
        contextAccess,
        DevelocityPlugin.develocityTestFrameworks.value,
        DevelocityPlugin.develocityRetryState.value,
        (Scope(Select(thisProjectRef.value), Select(configuration.value), Zero, Zero))) :: Nil
    }, Def.task[Seq[sbt.TestReportListener]] {
      Nil
    })

  def testRunSettings: Def.Initialize[Task[Tests.Output]] =
    ifConfiguredTask {
      Def.taskDyn {
        val retryConfiguration = develocityConfiguration.value.testRetryConfiguration
        val logger = streams.value.log
        warnIfListenerMissing(testListeners.value, logger)

        // taskDyn is needed because the returned task is built at run time; argsTask None means no
        // parsed arguments are passed, unlike the input-task path.
        TestRunner.run(
          Scoped.taskScopedToKey(sbtSlashSyntaxRichConfiguration(configuration.value) / Keys.test),
          argsTask = None,
          retryConfiguration,
          DevelocityPlugin.develocityTestFrameworks.value
        ).map(applyFlakyPolicy(_, retryConfiguration, logger))
      }
    }

  private def testOnlyInputSettings(key: InputKey[_]): Def.Initialize[InputTask[Tests.Output]] =
    // The parser reads definedTestNames from previously loaded state so it can offer known test
    // names; with no stored value it falls back to an empty list.
    InputTask.createDyn(
      loadForParser(definedTestNames)((s, i) => Defaults.testOnlyParser(s, i.getOrElse(Nil)))
    )(
      Def.task {
        (tuple: (Seq[String], Seq[String])) =>
          // The parsed tuple is handed to TestRunner as argsTask, while the run is still gated on
          // testGrouping being configured.
          ifConfiguredTask {
            val frameworks = DevelocityPlugin.develocityTestFrameworks.value
            val retryConfiguration = develocityConfiguration.value.testRetryConfiguration
            val logger = streams.value.log

            warnIfListenerMissing(testListeners.value, logger)

            TestRunner.run(
              Scoped.inputScopedToKey(key),
              argsTask = Some(tuple),
              retryConfiguration,
              frameworks
            ).map(applyFlakyPolicy(_, retryConfiguration, logger))
          }
      }
    )

  def inputSettings(key: InputKey[Unit]): Def.Initialize[InputTask[Unit]] = Def.inputTask {
    val logger = Keys.testResultLogger.value
    val output = testOnlyInputSettings(key).evaluated
    val state = Keys.state.value
    // The final output goes to sbt's testResultLogger, labelled with the resolved key as the
    // current state displays it.
    logger.run(state.log, output, Project.showContextKey(state).show(Keys.resolvedScoped.value))
  }

  private def ifConfiguredTask[T](ifConfigured: => Def.Initialize[Task[T]]): Def.Initialize[Task[T]] = {
    selectConfigured(ifConfigured, unconfiguredSettings)
  }

  // Picks the first task when testGrouping is defined in the current scope, the second otherwise
  private def selectConfigured[T](ifConfigured: => Def.Initialize[Task[T]], ifNot: => Def.Initialize[Task[T]]): Def.Initialize[Task[T]] = {
    Def.taskDyn {
      // The .? makes a missing testGrouping yield None instead of failing settings resolution.
      Keys.testGrouping.?.value match {
        case Some(_) => ifConfigured
        case None => ifNot
      }
    }
  }

  private def unconfiguredSettings[T]: Def.Initialize[Task[T]] = Def.task {
    val key = Keys.resolvedScoped.value
    val state = Keys.state.value
    val baseMessage = s"The task `${Project.showContextKey(state).show(key)}` is not fully configured.\n" +
      s"Refer to sbt's documentation to complete its setup."

    // MessageOnlyException fails the task with only this text shown to the user, with no stack
    // trace.
    throw new MessageOnlyException(baseMessage.stripMargin)
  }

  private def applyFlakyPolicy(
    report: TestReport,
    retryConfiguration: TestRetryConfiguration,
    logger: sbt.util.Logger
  ): Tests.Output = {
    (retryConfiguration.flakyTestPolicy, report.result, report.attempts) match {
      // Example: a report that is Passed after 3 attempts matches here; with Fail its overall
      // result becomes Failed, and with DoNotFail it stays Passed with a warning. A single
      // attempt, or any result other than Passed, falls to the default case unchanged.
      case (policy, TestResult.Passed, attempts) if attempts != 1 =>
        policy match {
          case FlakyTestPolicy.DoNotFail =>
            logger.warn("All tests passed after retry, indicating that some tests are flaky.")
            report.output
          case FlakyTestPolicy.Fail =>
            logger.error("All tests passed after retry, indicating that some tests are flaky.")
            logger.error("This build is configured to reject flaky tests.")
            report.output.copy(overall = TestResult.Failed)
        }
      case _ =>
        report.output
    }
  }

  private def warnIfListenerMissing(
    listeners: Seq[sbt.TestReportListener],
    logger: sbt.util.Logger
  ): Unit = {
    // The check looks only at the type, so any DvTestReportListener instance counts, whatever
    // scope it was built for.
    if (!listeners.exists(isDevelocityListener)) {
      logger.warn(
        "Couldn't find Develocity test listener in the list of registered listeners.\n" +
          "Test events won't be reported and test won't be retried.\n" +
          "Check that `testListeners` is not directly assigned in your build. You can append your reporter with += instead."
      )
    }
  }

  private def isDevelocityListener(listener: sbt.TestReportListener): Boolean = {
    listener.isInstanceOf[DvTestReportListener]
  }
}
