/*
 * Layers system-property values over a configuration. Exact keys replace the storage directory and
 * project id, prefixed keys add build-scan tags, links and values, and two boolean flags replace
 * background upload and build logging capture. Absent properties keep the configured values.
 */
package com.torronix.develocity.agent.sbt.internal.config

import java.io.File
import java.net.URI

import com.torronix.develocity.agent.sbt.api.configuration.{DevelocityConfiguration, ProjectId}

import scala.collection.Map
import scala.sys.BooleanProp

object SystemPropertyOverrides {

  def overrideFromProperties(config: DevelocityConfiguration, sysProps: Map[String, String]): DevelocityConfiguration = {
    def filterByPrefix(prefix: String): Map[String, String] =
      sysProps.filter(_._1.startsWith(prefix))

    // Reads the flag from the JVM system properties, not from sysProps
    def booleanProperty(key: String): Option[Boolean] =
      // Unset gives None, which keeps the configured value; any value other than true, ignoring
      // case, gives Some(false).
      BooleanProp.valueIsTrue(key).option

    val scan = config.buildScan
    val capture = scan.capture
    // A tag keeps only the key after its prefix, and its value is ignored; a link value that is
    // not a valid URI makes URI.create throw.
    config
      .withStorageDirectory(sysProps.get(Keys.storageDirectory).map(new File(_)).orElse(config.storageDirectory))
      .withBuildScan(
        scan
          .withBackgroundUpload(booleanProperty(Keys.backgroundUpload).getOrElse(scan.backgroundUpload))
          .withTags(scan.tags ++ filterByPrefix(Keys.tagPrefix).map { case (k, _) => k.substring(Keys.tagPrefix.length) })
          .withLinks(scan.links ++ filterByPrefix(Keys.linkPrefix).map { case (k, v) => k.substring(Keys.linkPrefix.length) -> URI.create(v).toURL })
          .withValues(scan.values ++ filterByPrefix(Keys.valuePrefix).map { case (k, v) => k.substring(Keys.valuePrefix.length) -> v })
          .withCapture(capture.withBuildLogging(booleanProperty(Keys.captureBuildLogging).getOrElse(capture.buildLogging)))
      )
      .withProjectId(sysProps.get(Keys.projectId).map(ProjectId(_)).getOrElse(config.projectId))
  }

  def systemProperties: Map[String, String] = sys.props
}
