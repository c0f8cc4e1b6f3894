/*
 * Checks the keep-and-republish path. A run whose upload fails keeps its scan and names
 * develocityBuildScanPublishPrevious. A later run of that command, once a stub server listens on
 * the same port, publishes the kept scan and removes it.
 */
package com.torronix.develocity.agent.sbt

import java.nio.file.Files

import com.torronix.stubs.scanserver.ScanServer
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PublishPreviousTest {

  @TempDir var scans: java.nio.file.Path = _

  @Test
  def publishesTheScanKeptAfterAFailedUpload(): Unit = {
    // Scans kept by earlier runs would break the expected count of exactly one.
    SbtSample.keptScans().foreach(Files.delete)
    // freePort closes its socket before returning, so the port stays unbound until the stub server
    // starts on it.
    val port = SbtSample.freePort()
    val url = s"http://127.0.0.1:$port/"

    // nothing listens on the port yet: the upload fails and the scan is kept
    val failed = SbtSample.sbt(Map("sample.server" -> url), "testOnly sample.PassingTest")
    assertTrue(failed.output.contains("Publishing the build scan failed"), failed.output)
    assertTrue(failed.output.contains("develocityBuildScanPublishPrevious"), failed.output)
    assertEquals(1, SbtSample.keptScans().size)

    val server = new ScanServer(port, scans)
    try {
      val run = SbtSample.sbt(Map("sample.server" -> url), "develocityBuildScanPublishPrevious")
      assertEquals(0, run.exitCode, run.output)
      assertTrue(run.output.contains("Publishing previous build scan..."), run.output)
      val id = SbtSample.scanIdIn(run.output, server.baseUrl()).getOrElse(fail[String]("No scan link in\n" + run.output))
      assertTrue(Files.isRegularFile(server.scanFile(id)))
      assertEquals(Nil, SbtSample.keptScans(), "a published scan is no longer kept")
      // the run that published the previous scan does not publish one of its own
      assertEquals(1, Files.list(scans).filter(_.toString.endsWith(".scan")).count())
    } finally server.close()
  }
}
