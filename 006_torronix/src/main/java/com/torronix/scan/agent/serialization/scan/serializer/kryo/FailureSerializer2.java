/*
 * Writes a BzlTestFailure as a header byte plus an optional id and failure string, and reads it
 * back by checking the same two bits in the same order. A skipped id decodes as 0 and a skipped
 * failure as an empty string. writeEvent and readEvent use a new string table per event, and the
 * static methods accept a caller's table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.test.BzlTestFailure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailureSerializer2 extends BaseEventSerializer {

    public BzlTestFailure readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeEvent(BzlTestFailure value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Bit 0 guards the id and bit 1 the failure text, and readFields reads them in that order.
     * Swapping the two guarded writes would make the reader take string bytes as the id.
     */
    public static void writeFields(BzlTestFailure event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte header = ValueWriter.writeByte(HeaderBits.packBits(
            ValueWriter.isNonZero(event.id),
            ValueWriter.isNonEmpty(event.failure)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            ValueWriter.writeLong(event.id, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            ValueWriter.writeString(event.failure, out, visitedStrings);
        }
    }

    public static BzlTestFailure readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        long id = HeaderBits.isBitClear(header, 0) ? ValueReader.readLong(in) : 0;
        String failure = HeaderBits.isBitClear(header, 1) ? ValueReader.readString(in, visitedStrings) : "";
        return new BzlTestFailure(
            id,
            failure
        );
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((BzlTestFailure) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
