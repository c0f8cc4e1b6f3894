package com.torronix.scan.plugin.internal.buildtool.settings

import com.torronix.enterprise.version.buildagent.BuildToolType

/** Settings that depend on the build tool the agent runs in. */
final case class ToolTypeSettings(toolType: BuildToolType)

object ToolTypeSettings {
  def forToolType(toolType: BuildToolType): ToolTypeSettings = ToolTypeSettings(toolType)
}
