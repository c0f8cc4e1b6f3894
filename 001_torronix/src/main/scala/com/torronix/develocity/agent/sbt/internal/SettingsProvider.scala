package com.torronix.develocity.agent.sbt.internal

import sbt.Def

/**
 * Plugin API for a set of sbt settings, that this plugin provides.
 */
trait SettingsProvider {

  /**
   * Sbt Init.Settings to be applied for each build in the sbt session.
   */
  def initialize(context: BuildContextAccess): Seq[Def.Setting[_]]
}
