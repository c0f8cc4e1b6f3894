/*
 * Supplies the text shown when publishing fails, naming the task to run for a retry.
 */
package com.torronix.develocity.agent.sbt.internal

import java.util.function.Supplier

import com.torronix.develocity.agent.sbt.DevelocityPlugin.autoImport.develocityBuildScanPublishPrevious

object PublishFailureMessage {

  val getMessageSupplier: Supplier[String] = new Supplier[String] {
    // The text is built on each get call, reading the retry task's key label at that time.
    override def get: String = {
      s"Publishing failed. Please consult the task output. You can retry by running '${develocityBuildScanPublishPrevious.key.label}' again."
    }
  }

}
