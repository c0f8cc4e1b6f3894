/*
 * Derives where an agent version keeps scan data, as storageDirectory/build-scan-data/<version
 * string>, so each version has its own directory.
 */
package com.torronix.develocity.agent.sbt.internal.buildscan.agent

import java.io.File

import com.torronix.enterprise.version.buildagent.BuildAgentVersion

/** Where the agent of this version keeps its data. */
final case class BuildAgentConfig(storageDirectory: File, agentVersion: BuildAgentVersion) {
  def scanDataDirectory: File = new File(storageDirectory, s"build-scan-data/${agentVersion.asString()}")
}

object BuildAgentConfigFactory {
  def create(storageDirectory: File, agentVersion: BuildAgentVersion): BuildAgentConfig =
    BuildAgentConfig(storageDirectory, agentVersion)
}
