/*
 * Helpers for publishing a scan that an earlier build stored. They read the agent version and scan
 * data directory from the plugin context, build a tool version with a replaced agent version, and
 * find the earlier scan file if it exists. They also bundle the server URL with the terminal's
 * ANSI support. PublishTaskRegistry holds the publish task that is running, so log messages can
 * name it.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan

import java.io.File
import java.net.URL

import com.torronix.develocity.agent.sbt.api.configuration.DevelocityConfiguration
import com.torronix.develocity.agent.sbt.internal.{AgentEnvironment, PluginContext}
import com.torronix.enterprise.version.buildagent.{BuildAgentToolVersion, BuildAgentVersion}
import com.torronix.scan.plugin.internal.events.store.Scans
import com.torronix.scan.plugin.internal.host.HostAccess
import com.torronix.scan.plugin.internal.meta.CurrentBuildAgentVersion
import com.torronix.scan.plugin.internal.service.ScanService
import com.torronix.scan.plugin.internal.system.SystemAccess
import sbt.Task
import sbt.internal.util.TerminalAccess

object PluginInfo {
  /**
   * Parses the version string that CurrentBuildAgentVersion reports.
   */
  def version(): BuildAgentVersion = BuildAgentVersion.parse(CurrentBuildAgentVersion.get())
}

/** The publish task that is running, whose output the log messages belong to. */
object PublishTaskRegistry {
  /**
   * Volatile, so a thread reading it sees the latest assignment; None while no publish task runs.
   */
  @volatile private var current: Option[Task[_]] = None

  def currentTask(): Option[Task[_]] = current
}

/** What publishing a stored scan is made of. */
object ScanComponents {

  def environment(scanService: ScanService, context: PluginContext): AgentEnvironment =
    // The directory comes from BuildAgentConfig: storageDirectory/build-scan-data/<agent version>.
    AgentEnvironment(context.getAgentVersion, context.getBuildAgentConfig.scanDataDirectory)

  def pluginInfo(version: String, scanService: ScanService, context: PluginContext): BuildAgentToolVersion = {
    val v = context.getAgentVersion
    // Keeps the tool type and tool version of the plugin's agent, and swaps in the parsed version
    // string as the agent version.
    new BuildAgentToolVersion(v.toolType, v.toolVersion, BuildAgentVersion.parse(version))
  }

  /** The scan a previous build kept because it was not published, if there is one. */
  def buildEvents(scanService: ScanService, system: SystemAccess, host: HostAccess, context: PluginContext): Option[File] =
    // Some only when the path names an existing regular file; a missing path or a directory gives
    // None.
    Some(Scans.previousScanFile(environment(scanService, context))).filter(_.isFile)
}

final case class ScanPublishSettings(serverUrl: Option[URL], ansi: Boolean)

object ScanPublishSettings {
  def create(config: DevelocityConfiguration, scanService: ScanService, terminal: TerminalAccess.type): ScanPublishSettings =
    // ANSI support is read from the terminal at the time create is called.
    ScanPublishSettings(config.server.url, terminal.isAnsiSupported)
}
