/*
 * Wires the build scan agent into each project that has the JVM plugin. Global settings add a
 * console appender that copies task log output into one shared BuildContextAccess, warn at load
 * when the chosen progress initializer is not registered, and append that initializer's own
 * settings. A build-level task publishes a kept scan through a BuildScanRunner made from the
 * current state's context. The Test configuration of each project gets keys for test frameworks
 * and retry state, and its test execution and testOnly are replaced by the configurator's
 * versions. The single contextAccess is what the appender, the initializer, the test listeners and
 * the publish task all share.
 */
package com.torronix.develocity.agent.sbt

import com.torronix.develocity.agent.sbt.api.configuration.DevelocityConfiguration
import com.torronix.develocity.agent.sbt.internal.{BuildContextAccess, BuildScanRunner, ProgressInitializerSelector}
import com.torronix.develocity.agent.sbt.internal.buildscan.results.{RetryTracker, TestClassInfos}
import com.torronix.develocity.agent.sbt.internal.testing.results.TestTaskConfigurator
import sbt.Keys._
import sbt.internal.util.ConsoleAppender
import sbt._
import sbt.plugins.JvmPlugin

/**
 * Captures a build scan of each sbt session and publishes it to the configured server; retries
 * failed tests as the test retry configuration says.
 */
object DevelocityPlugin extends AutoPlugin {

  /**
   * With allRequirements, and JvmPlugin as the requirement, the plugin turns on by itself in every
   * project that has JvmPlugin.
   */
  override def trigger: PluginTrigger = allRequirements

  override def requires: Plugins = JvmPlugin

  object autoImport {
    val develocityConfiguration: SettingKey[DevelocityConfiguration] =
      settingKey[DevelocityConfiguration]("The configuration of build scans and test retry.")
    val develocityBuildScanPublishPrevious: TaskKey[Unit] =
      taskKey[Unit]("Publishes the build scan that the previous build kept.")
  }

  import autoImport._

  val develocityTestFrameworks: TaskKey[TestClassInfos] =
    taskKey[TestClassInfos]("The test framework and run policy of each test class.")

  val develocityRetryState: TaskKey[RetryTracker] =
    taskKey[RetryTracker]("The test events of the running test task, from which test retry decides.")

  /**
   * One instance per plugin object; every setting below closes over it, so log lines, listeners
   * and publishing all reach the same open scan.
   */
  private val contextAccess = new BuildContextAccess

  override def globalSettings: Seq[Def.Setting[_]] =
    Seq(
      develocityConfiguration := DevelocityConfiguration(),
      // A build that assigns the listeners' key directly drops this plugin's listener.
      onLoad := onLoad.value.andThen { state =>
        val initializer = ProgressInitializerSelector.getInitializer
        // Only a warning: the state is returned unchanged, so loading goes on either way.
        if (!initializer.isRegistered(Project.extract(state))) state.log.warn(initializer.getWarningMessage)
        state
      },
      // The tasks' log output also goes to the build scan.
      extraAppenders := {
        val previous = extraAppenders.value
        val appender = ConsoleAppender("develocity", contextAccess.logOutput, false, false, _ => None)
        // The new appender goes after whatever the earlier setting gives for each key, so existing
        // appenders keep their output.
        key => previous(key) :+ appender
      }
    ) ++
      ProgressInitializerSelector.getInitializer.initialize(contextAccess)

  override def buildSettings: Seq[Def.Setting[_]] = Seq(
    develocityBuildScanPublishPrevious := new BuildScanRunner(contextAccess.contextFor(state.value)).run()
  )

  override def projectSettings: Seq[Def.Setting[_]] = inConfig(Test)(testSettings)

  private def testSettings: Seq[Def.Setting[_]] = Seq(
    develocityTestFrameworks := TestTaskConfigurator.testSettings.value,
    develocityRetryState := new RetryTracker(develocityConfiguration.value.testRetryConfiguration),
    testListeners ++= TestTaskConfigurator.listenerSettings(contextAccess).value,
    executeTests := TestTaskConfigurator.testRunSettings.value,
    testOnly := TestTaskConfigurator.inputSettings(testOnly).evaluated
  )
}
