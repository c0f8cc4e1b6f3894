/*
 * Round-trips the Gradle-loaded event as an empty payload. Read takes no bytes and returns a new
 * event each time.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.GradleLoaded_1_0;

/**
 * The event has no fields: nothing is written.
 */
public class GradleLoadedSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
    }

    @Override
    public Object read(ScanInput in) {
        return new GradleLoaded_1_0();
    }
}
