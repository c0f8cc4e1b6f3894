/*
 * Encodes and decodes MavenRepository as one header byte followed by up to six optional payloads:
 * three longs, two strings and a list of longs. writeFields packs a presence test per field into
 * the header, writes it, and then emits each field whose bit is clear, in bit order. readFields
 * reads the header, walks bits 0 to 5 in the same order, and uses 0, an empty string or null for
 * anything skipped. Strings go through the shared string table, and the longs and list do not.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readList;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonEmpty;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonZero;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeBitSet;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenRepository;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositorySerializer extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((MavenRepository) uncastValue, kout);
    }

    public void writeEvent(MavenRepository value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(final MavenRepository event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
        // Bit positions follow argument order: id 0, modelId 1, url 2, releasePolicy 3,
        // snapshotPolicy 4, mirroredRepositories 5. releasePolicy and snapshotPolicy are tested
        // with isNonZero like id, and the list with isNotNull.
        final short bitmap = packBits(isNonZero(event.id), isNonEmpty(event.modelId), isNonEmpty(event.url), isNonZero(event.releasePolicy), isNonZero(event.snapshotPolicy), isNotNull(event.mirroredRepositories));
        // The header is written before any payload because readFields reads it first.
        byte bitmapHeader = writeBitSet(bitmap, out);

        // Payloads must appear in bit order. Swapping two of these blocks would make readFields
        // take a long for a string, or the reverse.
        if (isBitClear(bitmapHeader, 0)) {
            writeLong(event.id, out);
        }
        if (isBitClear(bitmapHeader, 1)) {
            writeString(event.modelId, out, visitedStrings);
        }
        if (isBitClear(bitmapHeader, 2)) {
            writeString(event.url, out, visitedStrings);
        }
        if (isBitClear(bitmapHeader, 3)) {
            writeLong(event.releasePolicy, out);
        }
        if (isBitClear(bitmapHeader, 4)) {
            writeLong(event.snapshotPolicy, out);
        }
        // A present list is written as a count followed by its values. An absent list writes
        // nothing beyond its header bit.
        if (isBitClear(bitmapHeader, 5)) {
            writeLongs(event.mirroredRepositories, out);
        }
    }

    /**
     * Writes the size with writeInt and then each value with writeLong in list order. For example,
     * a list of three ids becomes the count 3 followed by three longs.
     */
    private static void writeLongs(final List<? extends Long> values, final ScanOutput out) {
        writeInt(values.size(), out);
        for (Long value : values) {
            writeLong(value, out);
        }
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public MavenRepository readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * With bits 0 to 4 clear and bit 5 not clear, the five scalar fields are read in order and
     * mirroredRepositories comes back null. Because of this, an absent list and an empty list
     * decode differently.
     */
    public static MavenRepository readFields(final ScanInput in, final List<String> visitedStrings) {
        short bitmapHeader = readByte(in);

        long id;
        if (isBitClear(bitmapHeader, 0)) {
            id = ValueReader.readLong(in);
        } else {
            id = 0L;
        }

        String modelId;
        if (isBitClear(bitmapHeader, 1)) {
            modelId = readString(in, visitedStrings);
        } else {
            modelId = "";
        }

        String url;
        if (isBitClear(bitmapHeader, 2)) {
            url = readString(in, visitedStrings);
        } else {
            url = "";
        }

        long releasePolicy;
        if (isBitClear(bitmapHeader, 3)) {
            releasePolicy = ValueReader.readLong(in);
        } else {
            releasePolicy = 0L;
        }

        long snapshotPolicy;
        if (isBitClear(bitmapHeader, 4)) {
            snapshotPolicy = ValueReader.readLong(in);
        } else {
            snapshotPolicy = 0L;
        }

        List<Long> mirroredRepositories;
        if (isBitClear(bitmapHeader, 5)) {
            // Each list element is read with ValueReader.readLong, matching writeLongs. No string
            // table is needed because the list holds only numbers.
            mirroredRepositories = readList(() -> ValueReader.readLong(in), in);
        } else {
            mirroredRepositories = null;
        }

        return new MavenRepository(id, modelId, url, releasePolicy, snapshotPolicy, mirroredRepositories);
    }
}
