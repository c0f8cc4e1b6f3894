package com.torronix.develocity.agent.sbt

import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SystemPropertyOverridesTest {

  @TempDir var storage: java.nio.file.Path = _

  @Test
  def storageDirectoryFromASystemPropertyReplacesTheDefault(): Unit = {
    // no server is configured, so the scan is kept in the storage directory
    val run = SbtSample.sbt(Map("develocity.storage.directory" -> storage.toString), "compile")
    assertEquals(0, run.exitCode, run.output)
    assertEquals(1, SbtSample.keptScans(storage).size, run.output)
  }
}
