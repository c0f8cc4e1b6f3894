/*
 * Adapts sbt's Logger to the agent's two logging interfaces: one for internal diagnostics and one
 * for messages meant for the user. SbtLogging takes the logger from the sbt State.
 */
package com.torronix.develocity.agent.sbt.internal.logging

import com.torronix.scan.plugin.internal.logging.InternalLogger
import com.torronix.scan.plugin.internal.service.ScanService
import sbt.State
import sbt.util.Logger

object SbtLogging {
  def logger(state: State): Logger = state.log
}

/** The agent's diagnostics, at sbt's debug level unless they are warnings or errors. */
class SbtInternalLogger(logger: Logger) extends InternalLogger {
  override def debug(message: String): Unit = logger.debug(message)
  /**
   * Info is lowered to debug, so at sbt's default info level only the agent's warnings and errors
   * show.
   */
  override def info(message: String): Unit = logger.debug(message)
  override def warn(message: String): Unit = logger.warn(message)
  override def error(message: String): Unit = logger.error(message)
}

/** What publishing tells the user. */
class UserLogger(logger: Logger) extends ScanService {
  /**
   * Lifecycle messages, such as the published scan's link, go out at sbt's info level.
   */
  override def lifecycle(message: String): Unit = logger.info(message)
  override def warn(message: String): Unit = logger.warn(message)
  override def error(message: String): Unit = logger.error(message)
}
