/*
 * Immutable case classes that together make up the plugin's configuration, with defaults for every
 * field. By default no server URL or access key is set, the project is anonymous, no storage
 * directory is given, build logging is captured, every scan is published and no retries are
 * configured. Each with* method returns a copy with one field replaced, so calls can be chained on
 * a default value.
 */
package com.torronix.develocity.agent.sbt.api.configuration

import java.io.File
import java.net.{InetAddress, URL}

/**
 * The plugin's configuration, set in a build through the `develocityConfiguration` key. Every
 * part is immutable; the `with*` methods return changed copies.
 */
final case class DevelocityConfiguration(
  server: Server = Server(),
  buildScan: BuildScan = BuildScan(),
  projectId: ProjectId = ProjectId.Anonymous,
  storageDirectory: Option[File] = None,
  testRetryConfiguration: TestRetryConfiguration = TestRetryConfiguration()
) {
  def withServer(server: Server): DevelocityConfiguration = copy(server = server)
  def withBuildScan(buildScan: BuildScan): DevelocityConfiguration = copy(buildScan = buildScan)
  def withProjectId(projectId: ProjectId): DevelocityConfiguration = copy(projectId = projectId)
  def withStorageDirectory(dir: Option[File]): DevelocityConfiguration = copy(storageDirectory = dir)
  def withTestRetryConfiguration(c: TestRetryConfiguration): DevelocityConfiguration = copy(testRetryConfiguration = c)
}

/**
 * All three fields are optional in practice: no URL, no access key, and untrusted connections off
 * by default.
 */
final case class Server(url: Option[URL] = None, accessKey: Option[String] = None, allowUntrusted: Boolean = false) {
  def withUrl(url: Option[URL]): Server = copy(url = url)
  def withAccessKey(accessKey: Option[String]): Server = copy(accessKey = accessKey)
  def withAllowUntrusted(allowUntrusted: Boolean): Server = copy(allowUntrusted = allowUntrusted)
}

/**
 * The defaults give no tags, links or custom values, and an upload that is not run in the
 * background.
 */
final case class BuildScan(
  tags: Set[String] = Set.empty,
  links: Map[String, URL] = Map.empty,
  values: Map[String, String] = Map.empty,
  backgroundUpload: Boolean = false,
  capture: Capture = Capture(),
  obfuscation: Obfuscation = Obfuscation(),
  publishing: Publishing = Publishing()
) {
  def withTags(tags: Set[String]): BuildScan = copy(tags = tags)
  def withLinks(links: Map[String, URL]): BuildScan = copy(links = links)
  def withValues(values: Map[String, String]): BuildScan = copy(values = values)
  def withBackgroundUpload(backgroundUpload: Boolean): BuildScan = copy(backgroundUpload = backgroundUpload)
  def withCapture(capture: Capture): BuildScan = copy(capture = capture)
  def withObfuscation(obfuscation: Obfuscation): BuildScan = copy(obfuscation = obfuscation)
  def withPublishing(publishing: Publishing): BuildScan = copy(publishing = publishing)
}

/**
 * On by default; LogRecorder checks this flag before writing each log message, so turning it off
 * keeps log output out of the scan.
 */
final case class Capture(buildLogging: Boolean = true) {
  def withBuildLogging(buildLogging: Boolean): Capture = copy(buildLogging = buildLogging)
}

/** Each function replaces a captured value before it goes into the scan; the defaults keep it. */
final case class Obfuscation(
  username: String => String = identity,
  hostname: String => String = identity,
  ipAddresses: Seq[InetAddress] => Seq[String] = _.map(_.getHostAddress)
)

/** Decides per build whether its scan is published. */
final case class Publishing(shouldPublish: PublishContext => Boolean = _ => true)

/** What the publishing predicate sees of a finished build. */
final case class PublishContext(buildResult: BuildResult)

/**
 * A result fails exactly when at least one failure is recorded, e.g. BuildResult(Seq.empty).failed
 * is false and BuildResult(Seq(e)).failed is true.
 */
final case class BuildResult(failures: Seq[Throwable]) {
  def failed: Boolean = failures.nonEmpty
}

sealed trait ProjectId

/**
 * Anonymous is the configuration's default; ProjectId("x") is a shortcut for NamedProject("x").
 */
object ProjectId {
  case object Anonymous extends ProjectId
  final case class NamedProject(identifier: String) extends ProjectId
  def apply(identifier: String): ProjectId = NamedProject(identifier)
}

/**
 * Both limits default to 0 and the policy to DoNotFail; DevelocityPlugin hands this part to each
 * RetryTracker it creates.
 */
final case class TestRetryConfiguration(
  maxRetries: Int = 0,
  maxFailures: Int = 0,
  flakyTestPolicy: FlakyTestPolicy = FlakyTestPolicy.DoNotFail
) {
  def withMaxRetries(maxRetries: Int): TestRetryConfiguration = copy(maxRetries = maxRetries)
  def withMaxFailures(maxFailures: Int): TestRetryConfiguration = copy(maxFailures = maxFailures)
  def withFlakyTestPolicy(policy: FlakyTestPolicy): TestRetryConfiguration = copy(flakyTestPolicy = policy)
}

/**
 * Sealed with exactly two cases, Fail and DoNotFail, so a match on it can be checked for
 * completeness.
 */
sealed trait FlakyTestPolicy

object FlakyTestPolicy {
  case object Fail extends FlakyTestPolicy
  case object DoNotFail extends FlakyTestPolicy
}
