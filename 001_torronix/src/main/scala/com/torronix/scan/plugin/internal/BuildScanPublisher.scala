/*
 * Uploads a scan file kept by an earlier build. run picks one of four outcomes: refusing in
 * offline mode, warning when there is no file or no server, or uploading through Scans.upload.
 * Instances come only from create, because the constructor is private. A successful upload deletes
 * the file and prints the link, while a failed one leaves the file in place.
 */
package com.torronix.scan.plugin.internal

import java.io.File
import java.nio.file.Files
import java.util.function.Supplier

import com.torronix.develocity.agent.sbt.internal.AgentEnvironment
import com.torronix.develocity.agent.sbt.internal.buildscan.ScanPublishSettings
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion
import com.torronix.scan.plugin.internal.agent.BuildAgent
import com.torronix.scan.plugin.internal.events.store.{ScanUploader, Scans, TokenConnector}
import com.torronix.scan.plugin.internal.publish.decision.PublishOptions
import com.torronix.scan.plugin.internal.server.connection.ConnectionSettings
import com.torronix.scan.plugin.internal.service.ScanService
import com.torronix.scan.plugin.internal.transport.BufferPool

/** Publishes the scan that an earlier build kept. */
final class BuildScanPublisher private (
  scanService: ScanService,
  connection: ConnectionSettings,
  environment: AgentEnvironment,
  toolVersion: BuildAgentToolVersion,
  scan: Option[File],
  settings: ScanPublishSettings,
  failureMessage: Supplier[String],
  offline: Boolean,
  options: PublishOptions
) {

  def run(): Unit = scan match {
    // Offline is checked first, so it wins even when there is no scan file.
    case _ if offline =>
      scanService.error("The previous build scan cannot be published in offline mode.")
    case None =>
      scanService.warn("There is no previous build scan to publish.")
    // Only the server URL in the publish settings decides this; the connection settings are not
    // consulted here.
    case Some(_) if settings.serverUrl.isEmpty =>
      scanService.warn("The previous build scan was not published: no server is configured.")
    case Some(file) =>
      scanService.lifecycle("Publishing previous build scan...")
      val agent = BuildAgent.INSTANCE
      // The file name is sent as the build session id in the token request.
      Scans.upload(file, toolVersion, file.getName, connection, new TokenConnector(agent), new ScanUploader(agent, BufferPool.INSTANCE), options) match {
        case Right(url) =>
          // Deleting after success means a later run finds no previous scan; on failure the file
          // stays for another try.
          Files.deleteIfExists(file.toPath)
          scanService.lifecycle(url)
        case Left(message) =>
          scanService.error(message)
          // The supplier is read only after a failed upload, after the upload's own error message.
          scanService.error(failureMessage.get)
      }
  }
}

object BuildScanPublisher {
  def create(
    scanService: ScanService,
    connection: ConnectionSettings,
    environment: AgentEnvironment,
    toolVersion: BuildAgentToolVersion,
    scan: Option[File],
    settings: ScanPublishSettings,
    failureMessage: Supplier[String],
    offline: Boolean,
    options: PublishOptions
  ): BuildScanPublisher =
    new BuildScanPublisher(scanService, connection, environment, toolVersion, scan, settings, failureMessage, offline, options)
}
