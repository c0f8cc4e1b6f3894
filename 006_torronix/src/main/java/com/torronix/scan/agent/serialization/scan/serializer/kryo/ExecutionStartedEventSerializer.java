/*
 * Maps the Maven execution-started event to and from an empty payload. Write emits nothing, and
 * read never uses its input, so both sides leave the stream where it was.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MvnExecutionStarted;

/**
 * MvnExecutionStarted has no fields, so its payload is empty.
 */
public class ExecutionStartedEventSerializer extends BaseEventSerializer<MvnExecutionStarted> {

    @Override
    public MvnExecutionStarted read(ScanInput in) {
        return new MvnExecutionStarted();
    }

    @Override
    public void write(MvnExecutionStarted value, ScanOutput out) {
    }
}
