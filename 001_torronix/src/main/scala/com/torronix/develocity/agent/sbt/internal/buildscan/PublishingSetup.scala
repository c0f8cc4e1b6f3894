/*
 * Factories for the parts that publish a scan: connection settings from the configuration, a token
 * connector and uploader over the build agent, a publish decision, and PublishListeners that
 * report the outcome to the user through the given logger. Each method builds a new object on
 * every call; none of them keeps state.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan

import java.net.URL

import com.torronix.develocity.agent.sbt.DevelocityPlugin.autoImport.develocityBuildScanPublishPrevious
import com.torronix.develocity.agent.sbt.api.configuration.DevelocityConfiguration
import com.torronix.develocity.agent.sbt.internal.{AgentContext, AgentEnvironment}
import com.torronix.develocity.agent.sbt.internal.config.ConnectionSettingsFactory
import com.torronix.scan.plugin.internal.agent.BuildAgent
import com.torronix.scan.plugin.internal.events.store.{ScanUploader, TokenConnector}
import com.torronix.scan.plugin.internal.logging.InternalLogger
import com.torronix.scan.plugin.internal.publish.decision.PublishDecision
import com.torronix.scan.plugin.internal.server.connection.ConnectionSettings
import com.torronix.scan.plugin.internal.transport.BufferPool

/** The parts that publish a build's scan. */
object PublishingSetup {

  def serverConfiguration(serverUrl: Option[URL], logger: InternalLogger, context: AgentContext): ConnectionSettings =
    // The settings are derived from context.configuration by ConnectionSettingsFactory.
    ConnectionSettingsFactory.connectionSettings(context.configuration)

  /**
   * The connector is built over the BuildAgent.INSTANCE singleton.
   */
  def connector(logger: InternalLogger, context: AgentContext): TokenConnector = new TokenConnector(BuildAgent.INSTANCE)

  def uploader(logger: InternalLogger, buildAgent: BuildAgent, bufferPool: BufferPool, context: AgentContext): ScanUploader =
    new ScanUploader(buildAgent, bufferPool)

  def publishDecision(logger: InternalLogger, context: AgentContext): PublishDecision = new PublishDecision(logger)
}

/** Tells the user how publishing went. */
final class PublishListeners(logger: InternalLogger) {

  /**
   * A successful publish is logged only at debug level, with the scan's URL.
   */
  def published(url: String): Unit = logger.debug(s"Build scan published: $url")

  /**
   * A failure gives two error lines: the message, then the label of the
   * develocityBuildScanPublishPrevious key, the task the user can run later to publish the scan.
   */
  def failed(message: String): Unit = {
    logger.error(s"Publishing the build scan failed: $message")
    logger.error(s"The build scan was kept. You can publish it by running '${develocityBuildScanPublishPrevious.key.label}'.")
  }
}

object PublishListeners {
  /**
   * Returns listeners that report through the given logger.
   */
  def create(config: DevelocityConfiguration, logger: InternalLogger, useSbtLoggers: Boolean, environment: AgentEnvironment): PublishListeners =
    new PublishListeners(logger)
}
