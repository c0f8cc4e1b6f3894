/*
 * Builds server connection settings from a Develocity configuration: server URI, access keys, the
 * untrusted-server flag and the project identifier. Access keys from JVM system properties are
 * read only when a server URL is configured.
 */
package com.torronix.develocity.agent.sbt.internal.config

import com.torronix.develocity.agent.sbt.api.configuration.{DevelocityConfiguration, ProjectId}
import com.torronix.scan.agent.common.server.accesskeys.AccessKeys
import com.torronix.scan.agent.common.server.{ProjectIdentifier, ServerAddress}
import com.torronix.scan.plugin.internal.server.connection.ConnectionSettings

object ConnectionSettingsFactory {

  def connectionSettings(config: DevelocityConfiguration): ConnectionSettings = {
    val settings = ConnectionSettings.create()
    val server = config.server
    server.url.foreach { address =>
      settings.setServerUri(ServerAddress.parse(address.toURI).uri)
      val list = AccessKeys.fromProperties(System.getProperty(_: String))
      // An empty list from the properties leaves the settings' access keys unchanged.
      if (list.size > 0) {
        settings.setAccessKeys(list)
      }
    }
    settings.setAllowUntrusted(server.allowUntrusted)
    val projectId = config.projectId
    settings.setProjectIdentifier(toProjectIdentifier(projectId))
    // This runs after any access keys taken from system properties, so the configured key is set
    // last.
    server.accessKey.foreach(accessKey => settings.setAccessKey(accessKey))
    settings
  }

  private def toProjectIdentifier(projectId: ProjectId): ProjectIdentifier = {
    projectId match {
      case ProjectId.Anonymous => ProjectIdentifier.ANONYMOUS
      case p: ProjectId.NamedProject => ProjectIdentifier.of(p.identifier)
    }
  }
}
