/*
 * Encodes an IdValue as a header byte followed by the id and the value string, each only when its
 * bit is clear, and decodes them in that order. writeEvent and readEvent begin with an empty
 * string table for each event. writeFields and readFields take the table from the caller, so an
 * IdValue can be embedded in a larger stream.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.commandline.IdValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdValueSerializer extends BaseEventSerializer {

    public IdValue readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(IdValue value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(IdValue event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeByte(HeaderBits.packBits(
            ValueWriter.isNonZero(event.id),
            ValueWriter.isNonEmpty(event.value)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            ValueWriter.writeString(event.value, out, visitedStrings);
        }
    }

    public static IdValue readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        // A skipped id decodes as 0 and a skipped value as an empty string. Because the writer
        // leaves out a field only when its header bit says so, these defaults are what a skipped
        // field turns into on reading.
        long id = HeaderBits.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        String value = HeaderBits.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        return new IdValue(
            id,
            value
        );
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // Any other type fails the cast with ClassCastException before writing starts.
        writeEvent((IdValue) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
