/*
 * Turns console text into log messages on the plugin's message bus, tagged with the current
 * publish task if one is set.
 */
package com.torronix.develocity.agent.sbt.internal

import com.torronix.develocity.agent.sbt.internal.listeners.LogMessage
import com.torronix.console.output.TextOutput

class MessageBusLogWriter(context: PluginContext) extends TextOutput {

  override def text(text: String): Unit = {
    // With a null context the text is dropped.
    if (context != null) {
      context.getMessageBus.publish(new LogMessage(text, context.getPublishTask))
    }
  }

}
