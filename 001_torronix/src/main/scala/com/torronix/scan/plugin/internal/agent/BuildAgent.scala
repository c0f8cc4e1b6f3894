package com.torronix.scan.plugin.internal.agent

import com.torronix.scan.plugin.internal.meta.CurrentBuildAgentVersion

/** How the agent names itself to servers. */
final class BuildAgent private () {
  def userAgent: String = s"sbt-build-agent/${CurrentBuildAgentVersion.get()}"
}

object BuildAgent {
  val INSTANCE: BuildAgent = new BuildAgent()
}
