/*
 * Serializes a BuildFinished event as a one-byte bitmap plus an optional list of failure ids. The
 * failed flag lives entirely in bit 0 and has no payload. Bit 1 guards the list, which writeLongs
 * emits as an int count followed by each id. readFields rebuilds both values from the same bits,
 * and an absent list comes back as null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildFinished;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializer implementation for a {@link com.torronix.scan.buildevent.BuildFinished} event.
 */
@SuppressWarnings("CodeBlock2Expr")
public class BuildFinishedSerializer extends BaseEventSerializer {

    public BuildFinished readTyped(ScanInput input) {
        return readFields(input, new ArrayList<String>());
    }

    public void write(BuildFinished value, ScanOutput output) {
        writeFields(value, output, new HashMap<String, Integer>());
    }

    public static void writeFields(BuildFinished event, ScanOutput output, Map<String, Integer> visitedStrings) {
        byte bitmap = BitPacker.packBits(
            ValueWriter.isTrue(event.failed),
            ValueWriter.isNotNull(event.failureIds)
        );
        bitmap = ValueWriter.writeByte(bitmap, output);

        // Only bit 1 needs a payload check because bit 0 already carries the failed value itself.
        if (BitPacker.isBitClear(bitmap, 1)) {
            List<Long> longs = event.failureIds;
            writeLongs(longs, output);
        }
    }

    /**
     * The size goes out first so the reader knows how many values follow; an empty list writes
     * only the count 0.
     */
    private static void writeLongs(List<? extends Long> longs, ScanOutput output) {
        ValueWriter.writeInt(longs.size(), output);
        for (Long l : longs) {
            ValueWriter.writeLongValue(l, output);
        }
    }

    public static BuildFinished readFields(ScanInput input, List<String> visitedStrings) {
        short bitmap = ValueReader.readByte(input);

        // failed is taken straight from bit 0, and no input is consumed for it.
        boolean failed = BitPacker.isBitClear(bitmap, 0);
        // readList has to consume the layout writeLongs produces: a count, then the elements, each
        // read with readLongValue to match writeLongValue.
        List<Long> failureIds = BitPacker.isBitClear(bitmap, 1) ? ValueReader.readList(() -> {
            return ValueReader.readLongValue(input);
        }, input) : null;

        return new BuildFinished(failed, failureIds);
    }

    @Override
    public void write(Object value, ScanOutput output) {
        write((BuildFinished) value, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readTyped(input);
    }

}
