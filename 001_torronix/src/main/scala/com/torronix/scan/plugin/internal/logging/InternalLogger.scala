/*
 * Four levels of the agent's own diagnostics, each taking one message.
 */
package com.torronix.scan.plugin.internal.logging

/** The agent's own diagnostics. */
trait InternalLogger {
  def debug(message: String): Unit
  def info(message: String): Unit
  def warn(message: String): Unit
  def error(message: String): Unit
}
