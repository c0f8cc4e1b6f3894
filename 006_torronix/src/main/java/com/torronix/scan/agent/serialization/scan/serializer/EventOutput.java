package com.torronix.scan.agent.serialization.scan.serializer;

import java.io.OutputStream;

/**
 * The output the agent's stream writer and its per-event serializers write to.
 */
public class EventOutput extends ScanOutput {

    public EventOutput(int bufferSize, int maxBufferSize) {
        super(bufferSize, maxBufferSize);
    }

    public EventOutput(OutputStream out, int bufferSize) {
        super(out, bufferSize);
    }
}
