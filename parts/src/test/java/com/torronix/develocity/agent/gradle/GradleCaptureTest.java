package com.torronix.develocity.agent.gradle;

import com.torronix.scan.eventmodel.OutputLogEvent_1_2;
import com.torronix.scan.server.eventstream.EventStreamReader;
import com.torronix.scan.server.eventstream.KryoScanEventReader;
import com.torronix.scan.server.serialization.codec.KryoEventSerializer;
import com.torronix.stubs.scanserver.ScanServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * What the capturers hung on the operation listener put in the example build's published scan.
 */
class GradleCaptureTest {

    @TempDir
    File dir;

    @Test
    void theBuildsOutputLinesAreInTheScan() throws IOException {
        List<Object> events = exampleScan();

        OutputLogEvent_1_2 line = events.stream().filter(OutputLogEvent_1_2.class::isInstance).map(OutputLogEvent_1_2.class::cast)
            .filter(e -> e.message.equals("Hello from the example build")).findFirst().orElseThrow(() -> new AssertionError(events));
        assertEquals("LIFECYCLE", line.common.logLevel);
        assertNull(line.failureId);
    }

    private List<Object> exampleScan() throws IOException {
        File[] scans;
        try (ScanServer scanServer = new ScanServer(0, new File(dir, "server").toPath())) {
            GradleBuildExample.run(dir, scanServer);
            scans = new File(dir, "server").listFiles((d, name) -> name.endsWith(".scan"));
        }
        assertEquals(1, scans.length);
        return events(scans[0]);
    }

    /**
     * The scan's events read back with the server's reader, as their data.
     */
    private static List<Object> events(File scan) throws IOException {
        List<Object> events = new ArrayList<>();
        KryoEventSerializer codec = new KryoEventSerializer();
        try (EventStreamReader reader = new KryoScanEventReader(new FileInputStream(scan), 1 << 20, size -> { })) {
            while (reader.readNext((metadata, data, type) -> events.add(codec.deserialize(data, type)))) {
            }
        }
        return events;
    }
}
