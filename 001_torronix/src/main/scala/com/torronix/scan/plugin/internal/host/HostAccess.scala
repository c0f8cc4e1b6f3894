package com.torronix.scan.plugin.internal.host

import java.net.InetAddress

import scala.util.Try

/** Resolves this machine's names. */
final class HostAccess private () {
  /** The canonical host name, or null with a warning when it cannot be resolved. */
  def resolve(warn: String => Unit): String =
    Try(InetAddress.getLocalHost.getCanonicalHostName).recover { case e => warn(s"Could not resolve the host name: ${e.getMessage}"); null }.get
}

object HostAccess {
  val INSTANCE: HostAccess = new HostAccess()
}
