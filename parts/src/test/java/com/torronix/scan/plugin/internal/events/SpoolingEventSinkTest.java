/*
 * Spools three events to a scan file and reads the file back with the server's reader; one of the
 * three has a data class with no scan event type. The sink looks up each event's type through
 * VersionedEventType::fromDataClass. The unknown event is recorded as dropped by class name and
 * not counted as a failure, while the events around it keep their timestamps and order.
 */
package com.torronix.scan.plugin.internal.events;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.scan.agent.serialization.scan.event.VersionedEventType;
import com.torronix.scan.eventmodel.BuildStarted_1_0;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.plugin.internal.events.spool.ScanFileSpooler;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.server.eventstream.EventStreamReader;
import com.torronix.scan.server.eventstream.KryoScanEventReader;
import com.torronix.scan.server.serialization.codec.KryoEventSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SpoolingEventSinkTest {

    @TempDir
    File dir;

    @Test
    void anEventWithoutScanTypeIsLeftOutAndTheOthersAreStillWritten() throws IOException {
        // The spool file sits in a subdirectory of the temporary directory that is not created
        // beforehand.
        ScanFileSpooler spooler = new ScanFileSpooler(new File(dir, "spool/build.scan"),
            new BuildAgentToolVersion(BuildToolType.GRADLE, BuildToolVersion.parse("8.10"), BuildAgentVersion.parse("3.19")));
        SpoolingEventSink sink = new SpoolingEventSink(spooler, VersionedEventType::fromDataClass);
        sink.emit(Timestamp.of(1), new BuildStarted_1_0());
        sink.emit(Timestamp.of(2), new Unknown());
        sink.emit(Timestamp.of(3), new UserTag_1_0("CI"));
        // Closing the spooler ends the file and returns it for reading.
        File file = spooler.close();

        assertEquals(0, spooler.getFailures().size());
        assertEquals(Collections.singleton(Unknown.class.getName()), spooler.getDropped());
        List<String> events = new ArrayList<>();
        KryoEventSerializer codec = new KryoEventSerializer();
        // A 1024-byte read buffer; the size callback ignores what it is given.
        try (EventStreamReader reader = new KryoScanEventReader(new FileInputStream(file), 1024, size -> { })) {
            // readNext hands each event to the callback and returns false once the stream is
            // exhausted, so the empty body just loops.
            while (reader.readNext((metadata, data, type) -> events.add(metadata.timestamp + " " + codec.deserialize(data, type)))) {
            }
        }
        // Timestamp 2 is missing: only the unknown event was left out.
        assertEquals(Arrays.asList("1 BuildStarted_1_0{}", "3 UserTag_1_0{tag='CI'}"), events);
    }

    private static final class Unknown implements EventData {
    }
}
