/*
 * Encodes a BuildModes_1_0 event, whose nine boolean options live entirely in a header short and
 * whose worker count is the only value that may follow it. Reading decodes each option as whether
 * its bit is clear. The int is read only when bit 9 is clear, the same test the writer uses. No
 * strings are involved, so the string table passed in is never touched here.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildModes_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildOptionsSerializer extends BaseEventSerializer {
    public BuildModes_1_0 deserialize(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void serialize(BuildModes_1_0 value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(BuildModes_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Ten checks take bits 0 through 9, which is more than the 8 bits of a byte, so the header
        // is a short. A short holds 16 bits, which leaves room for six more flags before the
        // format would need a wider header.
        short header = SerializationHelper.writeShort(BitPacker.packBits(
            SerializationHelper.isTrue(event.refreshDependencies),
            SerializationHelper.isTrue(event.parallelProjectExecution),
            SerializationHelper.isTrue(event.rerunTasks),
            SerializationHelper.isTrue(event.continuous),
            SerializationHelper.isTrue(event.continueOnFailure),
            SerializationHelper.isTrue(event.configureOnDemand),
            SerializationHelper.isTrue(event.daemon),
            SerializationHelper.isTrue(event.offline),
            SerializationHelper.isTrue(event.dryRun),
            SerializationHelper.isNonZero(event.maxWorkers)
        ), out);
        // Bit 9 is the only bit that carries a payload; bits 0 to 8 add no bytes. An encoded event
        // is therefore two header bytes plus at most one int.
        if (BitPacker.isBitClear(header, 9)) {
            SerializationHelper.writeInt(event.maxWorkers, out);
        }
    }

    public static BuildModes_1_0 readFields(ScanInput in, List<String> visitedStrings) {
        short header = ValueReader.readShort(in);
        // The bit index of each flag must match its position in the packBits call above. Swapping
        // two of these lines would quietly exchange those options on read.
        boolean refreshDependencies = BitPacker.isBitClear(header, 0);
        boolean parallelProjectExecution = BitPacker.isBitClear(header, 1);
        boolean rerunTasks = BitPacker.isBitClear(header, 2);
        boolean continuous = BitPacker.isBitClear(header, 3);
        boolean continueOnFailure = BitPacker.isBitClear(header, 4);
        boolean configureOnDemand = BitPacker.isBitClear(header, 5);
        boolean daemon = BitPacker.isBitClear(header, 6);
        boolean offline = BitPacker.isBitClear(header, 7);
        boolean dryRun = BitPacker.isBitClear(header, 8);
        int maxWorkers;
        if (BitPacker.isBitClear(header, 9)) {
            maxWorkers = ValueReader.readInt(in);
        } else {
            // When bit 9 is set, the worker count reads as 0 and no further input is consumed.
            maxWorkers = 0;
        }
        // The arguments follow the same order as the bit indices. The constructor is positional,
        // so a reordering here would mislabel options without any error.
        return new BuildModes_1_0(refreshDependencies, parallelProjectExecution, rerunTasks, continuous, continueOnFailure, configureOnDemand, daemon, offline, dryRun, maxWorkers);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        serialize((BuildModes_1_0) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return deserialize(kin);
    }
}
