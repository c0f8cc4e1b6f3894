/*
 * Holds two independent header-plus-fields codecs. The static writeTiming/readTiming pair, which
 * ExecutionGroupSerializer calls for each execution aggregate, writes a header byte followed by
 * two nullable ints and a duration. The instance side serializes a duration summary: write(Object)
 * and read cast the value and delegate to writeFields and readFields. Those follow the same
 * pattern through WriteUtil, HeaderBits and ReadUtil rather than SerializationHelper, BitPacker
 * and ValueReader. In each codec the reader must test the bits in its writer's order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.DependencyResolutionDurationSummary;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackExecutionAggregate_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.packBits;

/**
 * during and owner are omitted only when null, so a 0 is written and reads back as 0. duration is
 * omitted when 0 and reads back as 0.
 *
 * As an event serializer it writes the three durations of DependencyResolutionDurationSummary,
 * each left out when zero.
 */
public class TimingSerializer extends BaseEventSerializer {

    static void writeTiming(CollectionCallbackExecutionAggregate_1_0 event, ScanOutput out) {

        // Example: during 2, owner null and duration 0 give packBits(true, false, false) = 0b110 =
        // 6, and only the int 2 follows.
        byte header = SerializationHelper.writeByte(packBits(
            SerializationHelper.isNotNull(event.during),
            SerializationHelper.isNotNull(event.owner),
            SerializationHelper.isNonZero(event.duration)
        ), out);

        if (isBitClear(header, 0)) {
            // intValue runs only when bit 0 is clear, which isNotNull ties to a non-null during;
            // bit 1 guards owner the same way.
            SerializationHelper.writeInt(event.during.intValue(), out);
        }
        if (isBitClear(header, 1)) {
            SerializationHelper.writeInt(event.owner.intValue(), out);
        }
        if (isBitClear(header, 2)) {
            SerializationHelper.writeLongValue(event.duration, out);
        }
    }

    static CollectionCallbackExecutionAggregate_1_0 readTiming(ScanInput in) {

        byte header = ValueReader.readByte(in);
        Integer during = isBitClear(header, 0) ? ValueReader.readInt(in) : null;
        Integer owner = isBitClear(header, 1) ? ValueReader.readInt(in) : null;
        // The duration is read with readLongValue, matching the writeLongValue used on the write
        // side.
        long duration = isBitClear(header, 2) ? ValueReader.readLongValue(in) : 0L;

        return new CollectionCallbackExecutionAggregate_1_0(during, owner, duration);
    }


    /**
     * Typed entry point used by read(ScanInput). It starts a fresh string list for each summary.
     */
    public DependencyResolutionDurationSummary readTyped(ScanInput kin) {
        return readFields(kin, new ArrayList<String>());
    }

    /**
     * This overload takes the concrete type; write(Object) reaches it through a cast.
     */
    public void write(DependencyResolutionDurationSummary value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<String, Integer>());
    }

    public static void writeFields(DependencyResolutionDurationSummary event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bits 0 to 2 stand for the project, plugin and unknown milliseconds, and each value
        // follows the header only when its bit is clear.
        byte header = WriteUtil.writeByte(HeaderBits.packBits(
                WriteUtil.isNonZero(event.projectMillis),
                WriteUtil.isNonZero(event.pluginMillis),
                WriteUtil.isNonZero(event.unknownMillis)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            WriteUtil.writeLongValue(event.projectMillis, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            WriteUtil.writeLongValue(event.pluginMillis, out);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            WriteUtil.writeLongValue(event.unknownMillis, out);
        }
    }

    public static DependencyResolutionDurationSummary readFields(final ScanInput in, final List<String> visitedStrings) {
        // Reads the header, then the three values in bit order, using 0 for any omitted one.
        byte header = ReadUtil.readHeader(in);
        long projectMillis = HeaderBits.isBitClear(header, 0) ? ReadUtil.readLongValue(in) : 0L;
        long pluginMillis = HeaderBits.isBitClear(header, 1) ? ReadUtil.readLongValue(in) : 0L;
        long unknownMillis = HeaderBits.isBitClear(header, 2) ? ReadUtil.readLongValue(in) : 0L;
        return new DependencyResolutionDurationSummary(projectMillis, pluginMillis, unknownMillis);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast selects write(DependencyResolutionDurationSummary, ScanOutput). Without it,
        // Java would pick this same Object overload and recurse until the stack overflowed.
        write((DependencyResolutionDurationSummary) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        // Returns a duration summary through readTyped. Execution aggregates are read only through
        // the static readTiming.
        return readTyped(kin);
    }
}
