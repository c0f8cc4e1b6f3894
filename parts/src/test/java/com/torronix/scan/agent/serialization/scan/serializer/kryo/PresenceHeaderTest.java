/*
 * Round-trips two events through the load-failure-id serializer. One has its first three fields
 * set; the other has them zero or null and only the last one set. String forms are compared, so
 * each field must come back with either its value or its default.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadFinished_1_1;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class PresenceHeaderTest {

    /**
     * A set field is written and a default one is left out, so both read back as they were.
     */
    @Test
    void writesPresentFieldsAndLeavesOutDefaultOnes() {
        LoadFailureIdSerializer serializer = new LoadFailureIdSerializer();
        for (BuildCacheRemoteLoadFinished_1_1 event : new BuildCacheRemoteLoadFinished_1_1[]{
            new BuildCacheRemoteLoadFinished_1_1(5, true, 100L, null), new BuildCacheRemoteLoadFinished_1_1(0, null, null, 9L)}) {
            ScanOutput out = new ScanOutput(64, -1);
            serializer.write(event, out);
            Object read = serializer.read(new ScanInput(new ByteArrayInputStream(out.toByteArray())));
            // Comparing toString output checks every field without relying on the event's equals.
            assertEquals(event.toString(), read.toString());
        }
    }
}
