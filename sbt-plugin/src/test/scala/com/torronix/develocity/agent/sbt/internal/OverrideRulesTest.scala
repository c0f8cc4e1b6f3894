/*
 * Unit tests of how system-property overrides merge into a DevelocityConfiguration. Prefixed scan
 * properties add tags, links and custom values to the configured ones, plain properties replace
 * single settings, and without properties the configuration comes back equal.
 */
package com.torronix.develocity.agent.sbt.internal

import java.io.File
import java.net.URI

import com.torronix.develocity.agent.sbt.api.configuration.{BuildScan, DevelocityConfiguration, ProjectId}
import com.torronix.develocity.agent.sbt.internal.config.SystemPropertyOverrides
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class OverrideRulesTest {

  @Test
  def prefixedPropertiesAddToTheConfiguredTagsLinksAndValues(): Unit = {
    val config = DevelocityConfiguration(buildScan = BuildScan(tags = Set("local"), values = Map("Team" -> "sbt")))
    // A tag is named by its key's suffix, here CI with an empty value. A link's value is expected
    // back as a URL, and custom values join the configured Team entry.
    val overridden = SystemPropertyOverrides.overrideFromProperties(config, Map(
      "develocity.scan.tag.CI" -> "",
      "develocity.scan.link.Docs" -> "https://docs.example/sbt",
      "develocity.scan.value.Branch" -> "main",
      "develocity.storage.directory" -> "/tmp/scans",
      "develocity.projectId" -> "sample",
      "unrelated" -> "x"))
    assertEquals(Set("local", "CI"), overridden.buildScan.tags)
    assertEquals(Map("Docs" -> URI.create("https://docs.example/sbt").toURL), overridden.buildScan.links)
    assertEquals(Map("Team" -> "sbt", "Branch" -> "main"), overridden.buildScan.values)
    assertEquals(Some(new File("/tmp/scans")), overridden.storageDirectory)
    assertEquals(ProjectId("sample"), overridden.projectId)
  }

  @Test
  def aFlagSetToFalseTurnsTheSettingOff(): Unit = {
    // The passed map is empty, so this flag must come from the JVM's system properties. The
    // finally clears it so later tests don't see it.
    System.setProperty("develocity.scan.captureBuildLogging", "false")
    try assertFalse(SystemPropertyOverrides.overrideFromProperties(DevelocityConfiguration(), Map.empty).buildScan.capture.buildLogging)
    finally System.clearProperty("develocity.scan.captureBuildLogging")
  }

  @Test
  def withoutPropertiesTheConfigurationStays(): Unit = {
    val config = DevelocityConfiguration(storageDirectory = Some(new File("/data")), projectId = ProjectId("p"))
    assertEquals(config, SystemPropertyOverrides.overrideFromProperties(config, Map.empty))
  }
}
