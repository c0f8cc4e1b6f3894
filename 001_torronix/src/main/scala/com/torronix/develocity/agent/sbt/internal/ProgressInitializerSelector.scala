/*
 * Picks the progress initializer once, depending on whether sbt.ExecuteProgress2 is on the
 * classpath.
 */
package com.torronix.develocity.agent.sbt.internal

object ProgressInitializerSelector {

  lazy val isExecuteProgressAvailable: Boolean = checkExecuteProgressClass

  lazy val getInitializer: ProgressInitializer = if (isExecuteProgressAvailable) {
    CommandProgressInitializer
  } else {
    ProgressReportsInitializer
  }

  /**
   * Only ClassNotFoundException counts as absence; any other error propagates.
   */
  private def checkExecuteProgressClass: Boolean = {
    try {
      Class.forName("sbt.ExecuteProgress2")
      true
    } catch {
      case _: ClassNotFoundException =>
        false
    }
  }

}
