package com.torronix.scan.plugin.internal.events.time

/** A point in time, in milliseconds since the epoch, as the scan's events carry it. */
final case class Timestamp(millis: Long)

object Timestamp {
  def now(): Timestamp = Timestamp(System.currentTimeMillis())
}
