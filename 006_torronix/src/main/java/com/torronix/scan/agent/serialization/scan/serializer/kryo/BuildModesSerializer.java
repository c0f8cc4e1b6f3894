/*
 * Writes and reads a BuildModes event whose fourteen properties are described by a two-byte
 * bitmap, since they need bits 0 through 13. Bit 0 guards the maxThreads int. Bits 1 to 5 hold the
 * errors, nonRecursive, noSnapshotUpdates, offline and updateSnapshots flags outright, with no
 * payload. Bits 6 to 13 guard nullable Booleans, each followed by one written boolean. readFields
 * decodes the same positions in the same order and passes all fourteen values to the constructor.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildModes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializer implementation for a {@link com.torronix.scan.buildevent.BuildModes} event.
 */
public class BuildModesSerializer extends BaseEventSerializer {

    public BuildModes readTyped(ScanInput input) {
        return readFields(input, new ArrayList<String>());
    }

    public void write(BuildModes value, ScanOutput output) {
        writeFields(value, output, new HashMap<String, Integer>());
    }

    public static void writeFields(BuildModes event, ScanOutput output, Map<String, Integer> visitedStrings) {
        // The order of these fourteen checks fixes the bit numbers used below and in readFields.
        // Inserting a check in the middle would shift every later field's bit.
        short bitmap = BitPacker.packBits(
            ValueWriter.isNonZero(event.maxThreads),
            ValueWriter.isTrue(event.errors),
            ValueWriter.isTrue(event.nonRecursive),
            ValueWriter.isTrue(event.noSnapshotUpdates),
            ValueWriter.isTrue(event.offline),
            ValueWriter.isTrue(event.updateSnapshots),
            ValueWriter.isNotNull(event.batchMode),
            ValueWriter.isNotNull(event.debug),
            ValueWriter.isNotNull(event.failAtEnd),
            ValueWriter.isNotNull(event.failFast),
            ValueWriter.isNotNull(event.failNever),
            ValueWriter.isNotNull(event.laxChecksums),
            ValueWriter.isNotNull(event.quiet),
            ValueWriter.isNotNull(event.strictChecksums)
        );
        // A short is written because fourteen flags do not fit in the eight bits of a byte, which
        // is why readFields uses readShort.
        bitmap = ValueWriter.writeShort(bitmap, output);

        // maxThreads is written as an int only when bit 0 is clear. Bits 1 to 5 have no write
        // blocks because those bits are the values themselves.
        if (BitPacker.isBitClear(bitmap, 0)) {
            ValueWriter.writeInt(event.maxThreads, output);
        }
        // Each nullable Boolean from bit 6 to 13 adds one boolean after the bitmap when its bit is
        // clear. They go out in ascending bit order, the order readFields reads them back.
        if (BitPacker.isBitClear(bitmap, 6)) {
            ValueWriter.writeBoolean(event.batchMode, output);
        }
        if (BitPacker.isBitClear(bitmap, 7)) {
            ValueWriter.writeBoolean(event.debug, output);
        }
        if (BitPacker.isBitClear(bitmap, 8)) {
            ValueWriter.writeBoolean(event.failAtEnd, output);
        }
        if (BitPacker.isBitClear(bitmap, 9)) {
            ValueWriter.writeBoolean(event.failFast, output);
        }
        if (BitPacker.isBitClear(bitmap, 10)) {
            ValueWriter.writeBoolean(event.failNever, output);
        }
        if (BitPacker.isBitClear(bitmap, 11)) {
            ValueWriter.writeBoolean(event.laxChecksums, output);
        }
        if (BitPacker.isBitClear(bitmap, 12)) {
            ValueWriter.writeBoolean(event.quiet, output);
        }
        if (BitPacker.isBitClear(bitmap, 13)) {
            ValueWriter.writeBoolean(event.strictChecksums, output);
        }
    }

    public static BuildModes readFields(ScanInput input, List<String> visitedStrings) {
        short bitmap = ValueReader.readShort(input);

        // An absent maxThreads is rebuilt as 0.
        int maxThreads = BitPacker.isBitClear(bitmap, 0) ? ValueReader.readInt(input) : 0;
        // Bits 1 to 5 become booleans directly, without consuming any bytes from the input.
        boolean errors = BitPacker.isBitClear(bitmap, 1);
        boolean nonRecursive = BitPacker.isBitClear(bitmap, 2);
        boolean noSnapshotUpdates = BitPacker.isBitClear(bitmap, 3);
        boolean offline = BitPacker.isBitClear(bitmap, 4);
        boolean updateSnapshots = BitPacker.isBitClear(bitmap, 5);
        // Bits 6 to 13 give null when set and otherwise read one boolean each. For example, with
        // bit 7 clear and bits 6 and 8 to 13 set, exactly one boolean is read, for debug, and the
        // other seven stay null.
        Boolean batchMode = BitPacker.isBitClear(bitmap, 6) ? input.readBoolean(): null;
        Boolean debug = BitPacker.isBitClear(bitmap, 7) ? input.readBoolean(): null;
        Boolean failAtEnd = BitPacker.isBitClear(bitmap, 8) ? input.readBoolean(): null;
        Boolean failFast = BitPacker.isBitClear(bitmap, 9) ? input.readBoolean(): null;
        Boolean failNever = BitPacker.isBitClear(bitmap, 10) ? input.readBoolean(): null;
        Boolean laxChecksums = BitPacker.isBitClear(bitmap, 11) ? input.readBoolean(): null;
        Boolean quiet = BitPacker.isBitClear(bitmap, 12) ? input.readBoolean(): null;
        Boolean strictChecksums = BitPacker.isBitClear(bitmap, 13) ? input.readBoolean(): null;

        return new BuildModes(maxThreads, errors, nonRecursive, noSnapshotUpdates, offline, updateSnapshots, batchMode, debug, failAtEnd, failFast, failNever, laxChecksums, quiet, strictChecksums);
    }

    @Override
    public void write(Object value, ScanOutput output) {
        write((BuildModes) value, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readTyped(input);
    }

}
