/*
 * Collects what capturing one build scan reads from a PluginContext and the commands the scan
 * spans. Most members are defs that read the plugin context again on each call, so they follow its
 * current active state. buildSession and eventSettings are fixed when the AgentContext is made,
 * and internalLogger once on first use.
 */
package com.torronix.develocity.agent.sbt.internal

import java.io.File
import java.net.URL
import java.util.UUID

import com.torronix.develocity.agent.sbt.api.configuration.DevelocityConfiguration
import com.torronix.develocity.agent.sbt.internal.logging.SbtInternalLogger
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion
import com.torronix.scan.plugin.internal.host.HostAccess
import com.torronix.scan.plugin.internal.logging.InternalLogger
import sbt.State
import sbt.internal.BuildStructure
import sbt.util.Logger

/** The agent's version and the directory it keeps this version's scan data in. */
final case class AgentEnvironment(toolVersion: BuildAgentToolVersion, scanDataDirectory: File)

final case class EventSettings(bufferSize: Int)

final case class BuildModes(offline: Boolean, batch: Boolean, interactive: Boolean, client: Boolean, server: Boolean, continuous: Boolean)

/** What the capture of one build scan reads of the plugin's context. */
final case class AgentContext(plugin: PluginContext, commands: List[String]) {

  /**
   * A new random id per AgentContext; BuildContextAccess makes one for each scan it opens, so each
   * scan has its own session id.
   */
  val buildSession: String = UUID.randomUUID().toString

  def configuration: DevelocityConfiguration = plugin.getConfiguration

  def environment: AgentEnvironment =
    AgentEnvironment(plugin.getAgentVersion, plugin.getBuildAgentConfig.scanDataDirectory)

  /**
   * 64 * 1024 = 65536.
   */
  val eventSettings: EventSettings = EventSettings(64 * 1024)

  def logger: Logger = plugin.getLogger

  /**
   * Built on first access from the logger at that time, then kept.
   */
  lazy val internalLogger: InternalLogger = new SbtInternalLogger(logger)

  def structure: BuildStructure = plugin.getBuildStructure

  def state: State = plugin.getActiveState

  def sbtVersion: String = plugin.getAgentVersion.toolVersion.asString()

  def buildModes: BuildModes = {
    val interactive = plugin.isLastCommandShell
    // Batch is the opposite of interactive, so exactly one is true; client and server are always
    // false here. Continuous holds if any command starts with "~" after trimming, e.g. " ~test".
    BuildModes(plugin.isOffline, !interactive, interactive, client = false, server = false, continuous = commands.exists(_.trim.startsWith("~")))
  }

  def hostNameResolver: HostAccess = HostAccess.INSTANCE

  def serverUrl: Option[URL] = configuration.server.url

  /** Publishing reports through sbt's own loggers. */
  def useSbtLoggers: Boolean = true
}
