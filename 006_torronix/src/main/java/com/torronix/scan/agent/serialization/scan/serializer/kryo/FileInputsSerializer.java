/*
 * Converts a MavenGoalInputsPropertyNames to and from the stream as a header byte, an optional id
 * and three optional string lists. The three list writers are identical: each writes a count
 * followed by the strings, and all share one visitedStrings map for the record. Both methods use
 * bit indices 0 to 3 in the same field order. When omitted, readFields restores valueInputs and
 * fileInputs as null but outputs as an empty list.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenGoalInputsPropertyNames;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileInputsSerializer extends BaseEventSerializer {

    public MavenGoalInputsPropertyNames readTyped(ScanInput kin) {
        final List<String> empty = new ArrayList<String>();
        return readFields(kin, empty);
    }

    public void writeTyped(MavenGoalInputsPropertyNames value, ScanOutput kout) {
        final Map<String, Integer> empty = new HashMap<String, Integer>();
        writeFields(value, kout, empty);
    }

    public static void writeFields(MavenGoalInputsPropertyNames event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // valueInputs and fileInputs are tested with isNotNull while outputs uses isNonEmpty, and
        // readFields mirrors that split in its defaults.
        final byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.valueInputs),
            SerializationHelper.isNotNull(event.fileInputs),
            SerializationHelper.isNonEmpty(event.outputs)), out);

        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // All three lists share visitedStrings, so the write order (valueInputs, fileInputs,
            // outputs) must match the read order for the two tables to stay in step.
            writeValueInputs(event.valueInputs, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            writeFileInputs(event.fileInputs, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
            writeOutputs(event.outputs, out, visitedStrings);
        }
    }

    /**
     * The three list helpers have the same body; keep them in step, since readFields reads every
     * list with the same element reader.
     */
    private static void writeValueInputs(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (String value : values) {
            SerializationHelper.writeString(value, out, visitedStrings);
        }
    }

    private static void writeFileInputs(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (String value : values) {
            SerializationHelper.writeString(value, out, visitedStrings);
        }
    }

    private static void writeOutputs(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (String value : values) {
            SerializationHelper.writeString(value, out, visitedStrings);
        }
    }

    /**
     * Each list is read with the same visitedStrings list that earlier fields of this record
     * filled, so the fields must be read in write order.
     */
    public static MavenGoalInputsPropertyNames readFields(ScanInput in, List<String> visitedStrings) {
        final byte header = ValueReader.readByte(in);
        final long id;
        if (BitPacker.isBitClear(header, 0)) {
            id = ValueReader.readLong(in);
        } else {
            id = 0;
        }

        final List<String> valueInputs;
        if (BitPacker.isBitClear(header, 1)) {
            valueInputs = ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in);
        } else {
            // An omitted valueInputs stays null, not empty, matching the null test used when
            // writing.
            valueInputs = null;
        }

        final List<String> fileInputs;
        if (BitPacker.isBitClear(header, 2)) {
            fileInputs = ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in);
        } else {
            // An omitted fileInputs is also null, so callers must check both input lists for null.
            fileInputs = null;
        }

        final List<String> outputs;
        if (BitPacker.isBitClear(header, 3)) {
            outputs = ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in);
        } else {
            // Unlike the two lists above, an omitted outputs comes back as an immutable empty
            // list.
            outputs = Collections.emptyList();
        }
        return new MavenGoalInputsPropertyNames(id, valueInputs, fileInputs, outputs);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // Any other type throws ClassCastException here. A null value passes the cast and then
        // fails with NullPointerException when writeFields reads event.id.
        final MavenGoalInputsPropertyNames info = (MavenGoalInputsPropertyNames) value;
        writeTyped(info, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
