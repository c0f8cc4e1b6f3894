/*
 * Contract for writing scan events one at a time; close overrides Closeable so it declares no
 * checked IOException.
 */
package com.torronix.scan.agent.serialization.scan.serializer;

import com.torronix.scan.agent.serialization.scan.event.ScanEvent;
import com.torronix.scan.eventmodel.EventData;

import java.io.Closeable;

public interface EventSerializer extends Closeable {

    void write(ScanEvent<? extends EventData> scanEvent);

    @Override
    void close();

}
