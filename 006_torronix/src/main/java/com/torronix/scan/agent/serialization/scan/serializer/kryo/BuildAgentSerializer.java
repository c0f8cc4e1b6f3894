/*
 * Converts a BuildAgentInfo to and from the scan stream as one header byte, followed by only the
 * fields the header marks as present. writeFields and readFields walk the four fields in the same
 * order (id, attributes, hash, roots) and test the same bit index for each, so the two methods
 * must be changed together. readTyped and writeTyped begin each call with an empty string table,
 * and the untyped read and write overrides delegate to them.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildAgentInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildAgentSerializer extends BaseEventSerializer {

    /**
     * Reads one record using a new, empty string list, so no string state from an earlier call is
     * carried into this one.
     */
    public BuildAgentInfo readTyped(ScanInput kin) {
        final List<String> empty = new ArrayList<String>();
        return readFields(kin, empty);
    }

    /**
     * Writes one record using a new, empty string map, so the writer's map and the reader's list
     * in readTyped both start from the same empty state.
     */
    public void writeTyped(BuildAgentInfo value, ScanOutput kout) {
        final Map<String, Integer> empty = new HashMap<String, Integer>();
        writeFields(value, kout, empty);
    }

    public static void writeFields(BuildAgentInfo event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The header goes out before any field because the reader needs it first to know which
        // fields follow. The four tests are passed in the order of bit indices 0 to 3 that are
        // checked below.
        final byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonEmpty(event.attributes),
            SerializationHelper.isNonEmpty(event.hash),
            SerializationHelper.isNonEmpty(event.roots)), out);

        // A clear bit means the value follows in the stream; a set bit means nothing is written
        // for that field. For example, with only bit 0 clear, the record is the header byte plus
        // one long, and readFields returns empty attributes and roots and a zero-length hash.
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            writeStrings(event.attributes, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeBytes(event.hash, out);
        }
        if (BitPacker.isBitClear(header, 3)) {
            writeLongs(event.roots, out);
        }
    }

    /**
     * The element count is written before the elements so the reader knows how many strings to
     * take, and every element shares the same visitedStrings map.
     */
    private static void writeStrings(List<? extends String> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (String value : values) {
            SerializationHelper.writeString(value, out, visitedStrings);
        }
    }

    /**
     * Uses the same count-then-elements layout as writeStrings, but for the roots list of longs.
     */
    private static void writeLongs(List<? extends Long> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long value : values) {
            SerializationHelper.writeLong(value, out);
        }
    }

    /**
     * Reads the fields in exactly the order writeFields wrote them; reading out of order would
     * shift every later value in the stream.
     */
    public static BuildAgentInfo readFields(ScanInput in, List<String> visitedStrings) {
        final byte header = ValueReader.readByte(in);

        final long id;
        if (BitPacker.isBitClear(header, 0)) {
            id = ValueReader.readLong(in);
        } else {
            id = 0;
        }

        final List<String> attributes;
        if (BitPacker.isBitClear(header, 1)) {
            attributes = ValueReader.readList(() -> ValueReader.readString(in, visitedStrings), in);
        } else {
            // When attributes is omitted, it is an immutable empty list, so a caller that wants to
            // add to it must copy it first.
            attributes = Collections.emptyList();
        }

        final byte[] hash;
        if (BitPacker.isBitClear(header, 2)) {
            hash = ValueReader.readBytes(in);
        } else {
            // An omitted hash becomes a new zero-length array rather than null, so its length can
            // be taken without a null check.
            hash = new byte[0];
        }

        final List<Long> roots;
        if (BitPacker.isBitClear(header, 3)) {
            roots = ValueReader.readList(() -> ValueReader.readLong(in), in);
        } else {
            roots = Collections.emptyList();
        }
        return new BuildAgentInfo(id, attributes, hash, roots);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        final BuildAgentInfo info = (BuildAgentInfo) value;
        writeTyped(info, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
