/*
 * Converts a BuildCacheRemoteStoreFinished event to and from the scan stream as a one-byte
 * presence bitmap followed by only the fields whose bit is clear, in ascending bit order. The
 * typed write and readTyped methods start each call with an empty string table and hand off to the
 * static writeFields and readFields. Those two must agree on bit positions and on the order and
 * encoding of every field. The Object-typed overrides adapt the untyped read and write calls to
 * the typed ones.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildCacheRemoteStoreFinished;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializer implementation for a {@link com.torronix.scan.buildevent.BuildCacheRemoteStoreFinished} event.
 */
public class BuildCacheRemoteStoreFinishedSerializer extends BaseEventSerializer {

    public BuildCacheRemoteStoreFinished readTyped(ScanInput input) {
        return readFields(input, new ArrayList<String>());
    }

    public void write(BuildCacheRemoteStoreFinished value, ScanOutput output) {
        writeFields(value, output, new HashMap<String, Integer>());
    }

    public static void writeFields(BuildCacheRemoteStoreFinished event, ScanOutput output, Map<String, Integer> visitedStrings) {
        // The position of each check sets the bit tested below: id is bit 0, stored bit 1 and
        // failureId bit 2. Adding a field therefore means appending a check plus a matching write
        // and read at the next bit.
        byte bitmap = BitPacker.packBits(
            ValueWriter.isNonZero(event.id),
            ValueWriter.isNotNull(event.stored),
            ValueWriter.isNotNull(event.failureId)
        );
        bitmap = ValueWriter.writeByte(bitmap, output);

        // Each field is emitted only when its bit is clear, in ascending bit order, because
        // readFields reads them in that sequence with nothing else marking where a field starts.
        if (BitPacker.isBitClear(bitmap, 0)) {
            ValueWriter.writeLong(event.id, output);
        }
        if (BitPacker.isBitClear(bitmap, 1)) {
            ValueWriter.writeBoolean(event.stored, output);
        }
        if (BitPacker.isBitClear(bitmap, 2)) {
            ValueWriter.writeLong(event.failureId, output);
        }
    }

    public static BuildCacheRemoteStoreFinished readFields(ScanInput input, List<String> visitedStrings) {
        short bitmap = ValueReader.readByte(input);

        // Absent fields get defaults: id falls back to 0, while stored and failureId stay null.
        long id = BitPacker.isBitClear(bitmap, 0) ? ValueReader.readLong(input) : 0l;
        Boolean stored = BitPacker.isBitClear(bitmap, 1) ? input.readBoolean(): null;
        Long failureId = BitPacker.isBitClear(bitmap, 2) ? ValueReader.readLong(input) : null;

        return new BuildCacheRemoteStoreFinished(id, stored, failureId);
    }

    @Override
    public void write(Object value, ScanOutput output) {
        // Casting means a value of any other type fails with ClassCastException before anything is
        // written.
        write((BuildCacheRemoteStoreFinished) value, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readTyped(input);
    }

}
