package com.torronix.scan.plugin.internal.system

/** Reads the JVM's system properties and environment. */
final class SystemAccess private () {
  def property(name: String): Option[String] = Option(System.getProperty(name))
  def env(name: String): Option[String] = Option(System.getenv(name))
}

object SystemAccess {
  val INSTANCE: SystemAccess = new SystemAccess()
}
