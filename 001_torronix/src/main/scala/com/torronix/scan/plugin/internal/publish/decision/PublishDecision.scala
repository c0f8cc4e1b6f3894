package com.torronix.scan.plugin.internal.publish.decision

import com.torronix.develocity.agent.sbt.api.configuration.BuildResult
import com.torronix.scan.plugin.internal.logging.InternalLogger

import scala.collection.JavaConverters._

/**
 * Decides whether a finished build's scan is published: a suppressed scan never is; otherwise a
 * system property override wins over the request's mode.
 */
final class PublishDecision(logger: InternalLogger) {
  @volatile private var suppressed = false
  @volatile private var propertyOverride: PublishDecision.Choice = PublishDecision.Choice.UNSPECIFIED

  def suppress(): Unit = suppressed = true

  def isSuppressed: Boolean = suppressed

  def setPropertyOverride(choice: PublishDecision.Choice): Unit = propertyOverride = choice

  /** The build's outcome as the publishing predicate sees it. */
  def outcome(failures: java.util.List[Throwable], metadata: Any): BuildResult = BuildResult(failures.asScala.toList)

  def shouldPublish(request: PublishRequest): Boolean =
    !suppressed && (propertyOverride match {
      case PublishDecision.Choice.YES => true
      case PublishDecision.Choice.NO  => logger.debug("Publishing turned off by system property"); false
      case _                          => request.getMode == PublishPolicy.Mode.ALWAYS
    })
}

object PublishDecision {
  sealed trait Choice
  object Choice {
    case object UNSPECIFIED extends Choice
    case object YES extends Choice
    case object NO extends Choice
  }
}

object PublishPolicy {
  sealed trait Mode
  object Mode {
    case object ALWAYS extends Mode
    case object UNSPECIFIED extends Mode
  }
}

final class PublishRequest {
  private var mode: PublishPolicy.Mode = PublishPolicy.Mode.UNSPECIFIED
  def setMode(mode: PublishPolicy.Mode): Unit = this.mode = mode
  def getMode: PublishPolicy.Mode = mode
}

/** How long publishing may wait on the server. */
final case class PublishOptions(connectTimeoutMillis: Int, readTimeoutMillis: Int)

object PublishOptions {
  def defaults(): PublishOptions = PublishOptions(10000, 60000)
}
