/*
 * End-to-end check that runs the sample build with a failing testOnly against a stub scan server.
 * It then reads the published scan back through the server's HTTP view and again through the
 * stored event stream, decoded with the server's own Kryo reader and serializer.
 */
package com.torronix.develocity.agent.sbt

import java.nio.file.Files

import com.torronix.scan.eventmodel.sbt.SbtBuildFinished_1_0
import com.torronix.scan.server.eventstream.KryoScanEventReader
import com.torronix.scan.server.serialization.codec.KryoEventSerializer
import com.torronix.stubs.scanserver.ScanServer
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

import scala.collection.mutable

class CaptureAndPublishTest {

  @TempDir var scans: java.nio.file.Path = _

  @Test
  def capturesTheBuildAndPublishesItsScan(): Unit = {
    val server = new ScanServer(0, scans)
    try {
      // the build fails at testOnly: sbt exits 1 without running package, and the scan records the failure
      val run = SbtSample.sbt(Map("sample.server" -> server.baseUrl()), "compile", "testOnly sample.PassingTest sample.FailingTest", "package")
      assertEquals(1, run.exitCode, run.output)
      assertTrue(run.output.contains("Publishing build scan..."), run.output)
      val id = SbtSample.scanIdIn(run.output, server.baseUrl()).getOrElse(fail[String]("No scan link in\n" + run.output))
      assertTrue(Files.isRegularFile(server.scanFile(id)))
      val readBack = SbtSample.get(server.baseUrl() + "s/" + id)
      assertTrue(readBack.contains("\"toolType\":\"SBT\"") && readBack.contains("\"toolVersion\":\"1.10.7\""), readBack)
      // The HTTP view reports an event count; a missing count reads as 0 and fails the check
      // below.
      val events = "\"events\":(\\d+)".r.findFirstMatchIn(readBack).map(_.group(1).toInt).getOrElse(0)
      assertTrue(events > 100, s"the scan holds the build's events: $readBack")

      // the server's event stream reader reads the same events, each of an sbt event type
      val types = mutable.ListBuffer.empty[String]
      var failed = Option.empty[Boolean]
      // readNext passes one event at a time to the closure and is called until it returns false.
      // The reader is closed even if reading throws.
      val reader = new KryoScanEventReader(Files.newInputStream(server.scanFile(id)), 1 << 20, _ => ())
      try while (reader.readNext { (_, data, eventType) =>
        types += eventType.toString
        if (eventType.toString == "SBT_BUILD_FINISHED_1_0")
          failed = Some(new KryoEventSerializer().deserialize[SbtBuildFinished_1_0](data, eventType).failed)
      }) {} finally reader.close()
      // The stream must hold exactly the count the server reported, open with build-started, end
      // with build-finished, and that finished event must say the build failed.
      assertEquals(events, types.size)
      assertEquals("SBT_BUILD_STARTED_1_0", types.head)
      assertEquals("SBT_BUILD_FINISHED_1_0", types.last)
      assertEquals(Some(true), failed)
      assertTrue(Seq("SBT_TASK_STARTED_1_0", "SBT_TASK_ID_2_0", "SBT_TEST_CASE_FINISHED_1_0").forall(types.contains), types.distinct.toString)
    } finally server.close()
  }
}
