/*
 * Round-trips a single boolean setting using nothing but one header byte. The writer packs the
 * enabled value into bit 0 and the reader turns bit 0 back into the boolean, so the whole event
 * takes exactly one byte and the string table is never used.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnabledFlagSerializer2 extends BaseEventSerializer {
    public com.torronix.scan.eventmodel.TaskInputsFileSnapshotSetting_1_0 readEvent(ScanInput in) {
        return read(in, new ArrayList<String>());
    }

    public void write(com.torronix.scan.eventmodel.TaskInputsFileSnapshotSetting_1_0 event, ScanOutput out) {
        write(event, out, new HashMap<String, Integer>());
    }

    public static void write(com.torronix.scan.eventmodel.TaskInputsFileSnapshotSetting_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // the flag value is carried entirely by the header bit
        WriteSupport.writeByte(HeaderFlags.packBits(WriteSupport.isTrue(event.enabled)), out);
    }

    /**
     * Reads exactly one byte, and bits other than bit 0 are ignored.
     */
    public static com.torronix.scan.eventmodel.TaskInputsFileSnapshotSetting_1_0 read(ScanInput in, List<String> visitedStrings) {
        final byte flags = ReadSupport.readByte(in);
        // Here a clear bit is taken as true rather than as field present. For example, a header of
        // 0 gives enabled = true, and a header with bit 0 set gives false.
        final boolean enabled = HeaderFlags.isBitClear(flags, 0);
        return new com.torronix.scan.eventmodel.TaskInputsFileSnapshotSetting_1_0(enabled);
    }

    /**
     * Casts and delegates, so a value of another type throws ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput out) {
        write((com.torronix.scan.eventmodel.TaskInputsFileSnapshotSetting_1_0) value, out);
    }

    @Override
    public Object read(ScanInput in) {
        return readEvent(in);
    }
}
