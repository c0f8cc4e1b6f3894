package com.torronix.scan.agent.common.server

import java.net.URI

/** A server's base address, always ending in a slash so paths resolve below it. */
final case class ServerAddress(uri: URI)

object ServerAddress {
  def parse(uri: URI): ServerAddress = {
    require(uri.getScheme == "http" || uri.getScheme == "https", s"Server address must use http or https: $uri")
    val s = uri.toString
    ServerAddress(URI.create(if (s.endsWith("/")) s else s + "/"))
  }
}

/** The project a scan is published under, if any. */
final case class ProjectIdentifier(id: Option[String])

object ProjectIdentifier {
  val ANONYMOUS: ProjectIdentifier = ProjectIdentifier(None)
  def of(id: String): ProjectIdentifier = ProjectIdentifier(Some(id))
}
