package com.torronix.scan.plugin.internal.service

/** What publishing tells the user. */
trait ScanService {
  def lifecycle(message: String): Unit
  def warn(message: String): Unit
  def error(message: String): Unit
}
