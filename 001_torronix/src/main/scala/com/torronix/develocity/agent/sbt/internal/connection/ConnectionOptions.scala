package com.torronix.develocity.agent.sbt.internal.connection

import com.torronix.scan.plugin.internal.publish.decision.PublishOptions

/** Timeouts of the connections to the server. */
object ConnectionOptions {
  def current(): PublishOptions = PublishOptions.defaults()
}
