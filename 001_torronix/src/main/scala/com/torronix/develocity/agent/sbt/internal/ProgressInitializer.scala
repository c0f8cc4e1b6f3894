package com.torronix.develocity.agent.sbt.internal

import sbt.{Extracted, SettingKey}

/**
 * Initializes a progress listener (either command progress or task progress).
 */
trait ProgressInitializer extends SettingsProvider {

  /**
   * @return message to display when no listener was found in the initialized settings
   */
  def getWarningMessage: String

  /**
   * @return the key of the setting that is initialized
   */
  def getSettingKey: SettingKey[_]

  /**
   * @return true if the listener is found in the settings
   */
  def isRegistered(extracted: Extracted): Boolean

}
