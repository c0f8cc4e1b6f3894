/*
 * Holds mutable connection state for the scan server: an optional server URI, access keys, whether
 * untrusted connections are allowed and a project identifier, starting anonymous with no keys. Key
 * lookup goes through the server URI's host, so getAccessKey yields None until a URI is set.
 */
package com.torronix.scan.plugin.internal.server.connection

import java.net.URI

import com.torronix.scan.agent.common.server.ProjectIdentifier
import com.torronix.scan.agent.common.server.accesskeys.AccessKeys

/** Where and how to reach the scan server. */
final class ConnectionSettings private () {
  private var serverUri: Option[URI] = None
  private var accessKeys = AccessKeys(Nil)
  private var allowUntrusted = false
  private var projectIdentifier = ProjectIdentifier.ANONYMOUS

  def setServerUri(uri: URI): Unit = serverUri = Some(uri)
  def setAccessKeys(keys: AccessKeys): Unit = accessKeys = keys
  /** A key of the configuration: for the configured server's host unless it names one. */
  def setAccessKey(key: String): Unit = {
    val parsed = AccessKeys.parse(key)
    // A parsed key for the wildcard host "*" is bound to the current server's host, which only
    // happens if setServerUri was called first; otherwise it stays "*". The new keys are placed
    // before the existing ones.
    accessKeys = AccessKeys(parsed.keys.map { case ("*", k) => serverUri.map(_.getHost).getOrElse("*") -> k; case e => e } ++ accessKeys.keys)
  }
  def setAllowUntrusted(allow: Boolean): Unit = allowUntrusted = allow
  def setProjectIdentifier(id: ProjectIdentifier): Unit = projectIdentifier = id

  def getServerUri: Option[URI] = serverUri
  def getAccessKey: Option[String] = serverUri.flatMap(u => accessKeys.forHost(u.getHost))
  def isAllowUntrusted: Boolean = allowUntrusted
  def getProjectIdentifier: ProjectIdentifier = projectIdentifier
}

object ConnectionSettings {
  def create(): ConnectionSettings = new ConnectionSettings()
}
