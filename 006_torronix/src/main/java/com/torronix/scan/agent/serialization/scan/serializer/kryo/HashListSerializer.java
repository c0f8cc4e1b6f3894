/*
 * Converts a MavenGoalInputsValueProperties to and from the stream as a header byte, an optional
 * id and an optional list of byte arrays. writeHashes puts the count before the arrays, and
 * readFields reads the list back with the matching element reader. Bits 0 and 1 gate id and hashes
 * in the same order on both sides.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenGoalInputsValueProperties;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashListSerializer extends BaseEventSerializer {

    public MavenGoalInputsValueProperties readTyped(ScanInput kin) {
        final List<String> empty = new ArrayList<String>();
        return readFields(kin, empty);
    }

    public void writeTyped(MavenGoalInputsValueProperties value, ScanOutput kout) {
        final Map<String, Integer> empty = new HashMap<String, Integer>();
        writeFields(value, kout, empty);
    }

    public static void writeFields(MavenGoalInputsValueProperties event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // hashes is tested with isNonEmpty, and readFields restores an omitted list as empty
        // rather than null.
        final byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.hashes)), out);

        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            writeHashes(event.hashes, out);
        }
    }

    /**
     * Writes the count first, then each array through writeBytes; for two hashes the stream holds
     * the int 2 followed by two byte arrays.
     */
    private static void writeHashes(List<? extends byte[]> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (byte[] value : values) {
            SerializationHelper.writeBytes(value, out);
        }
    }

    public static MavenGoalInputsValueProperties readFields(ScanInput in, List<String> visitedStrings) {
        final byte header = ValueReader.readByte(in);

        final long id;
        if (BitPacker.isBitClear(header, 0)) {
            id = ValueReader.readLong(in);
        } else {
            id = 0;
        }

        final List<byte[]> hashes;
        if (BitPacker.isBitClear(header, 1)) {
            // Each element is read with readBytes, the counterpart of the writeBytes call in
            // writeHashes.
            hashes = ValueReader.readList(() -> ValueReader.readBytes(in), in);
        } else {
            // The omitted list is Collections.emptyList, which is immutable.
            hashes = Collections.emptyList();
        }

        return new MavenGoalInputsValueProperties(id, hashes);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any other type.
        final MavenGoalInputsValueProperties info = (MavenGoalInputsValueProperties) value;
        writeTyped(info, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
