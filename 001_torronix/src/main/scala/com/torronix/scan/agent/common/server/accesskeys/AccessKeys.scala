package com.torronix.scan.agent.common.server.accesskeys

/**
 * Access keys per server host, written as `host=key`, several joined by `;`. A key given without a
 * host stands for any host.
 */
final case class AccessKeys(keys: List[(String, String)]) {
  def size: Int = keys.size

  def forHost(host: String): Option[String] =
    keys.collectFirst { case (h, k) if h == host => k }
      .orElse(keys.collectFirst { case (h, k) if h == "*" => k })
}

object AccessKeys {
  val PropertyName = "develocity.accessKey"

  def parse(value: String): AccessKeys =
    AccessKeys(value.split(';').toList.map(_.trim).filter(_.nonEmpty).map { entry =>
      entry.split("=", 2) match {
        case Array(host, key) => host.trim -> key.trim
        case Array(key)       => "*" -> key.trim
      }
    })

  def fromProperties(property: String => String): AccessKeys =
    Option(property(PropertyName)).map(parse).getOrElse(AccessKeys(Nil))
}
