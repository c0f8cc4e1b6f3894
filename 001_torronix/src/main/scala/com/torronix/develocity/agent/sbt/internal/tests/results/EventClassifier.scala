/*
 * Flags a test event as failed only when its status is Failure or Error.
 */
package com.torronix.develocity.agent.sbt.internal.tests.results

import sbt.testing.{Event, Status}

object EventClassifier {
  def isFailure(event: Event): Boolean = event.status() match {
    case Status.Failure | Status.Error => true
    case _ => false
  }
}
