/*
 * Supplies a fixed cap of ten, used to trim the sibling task references.
 */
package com.torronix.develocity.agent.sbt.internal.scopes.taskdetails

object DefaultLimit {
  private val limit: Option[Int] = Some(10)

  def getLimit: Option[Int] = limit
}
