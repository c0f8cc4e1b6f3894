/*
 * Encodes a ProcessOutput as a header byte followed by its stdout and stderr strings, each written
 * only when its header bit is clear, and decodes them by testing the same bits. Both strings go
 * through one string table: a new one per event from writeEvent and readEvent, or a caller's table
 * through the static methods.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.events.ProcessOutput;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializes an event into a stream, later deserialize the stream into an identical event.
 * The purpose is to minimize the size of the stream as much as possible.
 */
public class ProcessOutputSerializer extends BaseEventSerializer {

    public ProcessOutput readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(ProcessOutput value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * stdout is written before stderr, and readFields reads in the same order. Since neither
     * string carries a tag, swapping one side alone would swap the two outputs on decoding.
     */
    public static void writeFields(ProcessOutput event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeByte(HeaderBits.packBits(
            ValueWriter.isNonEmpty(event.stdout),
            ValueWriter.isNonEmpty(event.stderr)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            ValueWriter.writeString(event.stdout, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            ValueWriter.writeString(event.stderr, out, visitedStrings);
        }
    }

    public static ProcessOutput readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        // A skipped stream decodes as an empty string rather than null, so readers of the event
        // can call string methods on both fields.
        String stdout = HeaderBits.isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        String stderr = HeaderBits.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        return new ProcessOutput(
            stdout,
            stderr
        );
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((ProcessOutput) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
