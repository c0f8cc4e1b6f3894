/*
 * Reads facts about the OS, user, host and network from JVM system properties and java.net. os is
 * computed once per instance, while the other members query each time they are called.
 */
package com.torronix.scan.plugin.internal.environment.system

import java.net.{InetAddress, NetworkInterface}

import scala.collection.JavaConverters._
import scala.util.Try

/** The machine and JVM the build runs on. */
final class SystemInfo private () {

  final case class Os(family: String, name: String, version: String, arch: String)

  val os: Os = {
    val name = System.getProperty("os.name", "")
    val lower = name.toLowerCase
    // The tests run in order on the lower-cased name, so "win" is checked first. For example, "Mac
    // OS X" gives mac, and an empty or unmatched name gives unknown.
    val family = if (lower.contains("win")) "windows" else if (lower.contains("mac")) "mac" else if (lower.contains("linux")) "linux" else "unknown"
    Os(family, name, System.getProperty("os.version"), System.getProperty("os.arch"))
  }

  def property(name: String): String = System.getProperty(name)

  def userName: String = System.getProperty("user.name")

  /**
   * Any failure to resolve the local host gives null rather than an exception.
   */
  def hostName: String = Try(InetAddress.getLocalHost.getHostName).getOrElse(null)

  /** The addresses of the network interfaces that are up, loopback left out. */
  def ipAddresses: java.util.List[InetAddress] =
    // If listing or reading the interfaces throws, the result is an empty list.
    Try(NetworkInterface.getNetworkInterfaces.asScala.toList
      .filter(i => i.isUp && !i.isLoopback)
      .flatMap(_.getInetAddresses.asScala)).getOrElse(Nil).asJava
}

object SystemInfo {
  def current: SystemInfo = new SystemInfo()
}
