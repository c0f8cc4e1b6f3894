package com.torronix.develocity.agent.sbt.internal.config

/** Names of the system properties that override the configuration. */
object Keys {
  val storageDirectory = "develocity.storage.directory"
  val backgroundUpload = "develocity.scan.uploadInBackground"
  val captureBuildLogging = "develocity.scan.captureBuildLogging"
  val projectId = "develocity.projectId"
  val tagPrefix = "develocity.scan.tag."
  val linkPrefix = "develocity.scan.link."
  val valuePrefix = "develocity.scan.value."
}
