package com.torronix.develocity.agent.sbt.internal.settings

import java.net.URL

import com.torronix.develocity.agent.sbt.api.configuration.DevelocityConfiguration

/** System properties read when publishing. */
object AgentSettings {
  /** true publishes the scan, false does not, whatever the configuration says. */
  val decisionOverrideKey = "develocity.scan.publish"
  /** Publishes the scans of commands that ran no task, such as `reload`. */
  val publishWithoutTasksKey = "develocity.scan.publishWithoutTasks"
}

/** The user's tags, links and values, as publishing hands them on. */
final case class BuildMetadata(tags: Set[String], links: Map[String, URL], values: Map[String, String])

object BuildMetadataFactory {
  def fromConfiguration(config: DevelocityConfiguration): BuildMetadata =
    BuildMetadata(config.buildScan.tags, config.buildScan.links, config.buildScan.values)
}
