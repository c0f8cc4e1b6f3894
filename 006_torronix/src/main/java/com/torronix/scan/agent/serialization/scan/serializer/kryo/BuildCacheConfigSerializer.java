/*
 * Encodes and decodes a build cache configuration as one header byte followed by its optional
 * parts. writeFields builds the header from four null checks, writes it, then emits each part
 * whose header bit is clear. readFields reads the header and takes the same parts in the same
 * order, putting null in place of any part that was skipped. The local and remote connectors are
 * handed to their own serializers, which receive the caller's string table so all nested strings
 * go through one shared instance.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildcache.DisabledReasonCategory;
import com.torronix.scan.buildcache.LocalCacheConnector;
import com.torronix.scan.buildcache.RemoteCacheConnector;
import com.torronix.scan.buildevent.BuildCacheConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildCacheConfigSerializer extends BaseEventSerializer {

    /**
     * A new empty list is created for every event read here, so the string table for nested
     * strings never carries entries from an earlier call.
     */
    public BuildCacheConfiguration readEvent(ScanInput kin) {
        return BuildCacheConfigSerializer.readFields(kin, new ArrayList<>());
    }

    public void writeEvent(BuildCacheConfiguration value, ScanOutput kout) {
        BuildCacheConfigSerializer.writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(BuildCacheConfiguration event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit positions are 0 category, 1 reason, 2 local and 3 remote, and readFields tests the
        // same positions. A new field therefore has to take the next free bit on both sides;
        // reordering bits would make old streams decode wrongly.
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNotNull(event.disabledReasonCategory), ValueWriter.isNotNull(event.disabledReason), ValueWriter.isNotNull(event.local), ValueWriter.isNotNull(event.remote)), out);

        if (BitFlags.isBitClear(bits, 0)) {
            ValueWriter.writeEnum(event.disabledReasonCategory, out);
        }
        if (BitFlags.isBitClear(bits, 1)) {
            ValueWriter.writeString(event.disabledReason, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 2)) {
            LocalCacheConfigSerializer.writeFields(event.local, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 3)) {
            BuildCacheConfigSerializer2.writeFields(event.remote, out, visitedStrings);
        }
    }

    /**
     * Reads must follow the writer's order exactly because the parts carry no tags in the stream.
     * For example, with only bit 2 clear the next bytes are the local connector, and category,
     * reason and remote all come back null.
     */
    public static BuildCacheConfiguration readFields(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);

        DisabledReasonCategory disabledReasonCategory = BitFlags.isBitClear(bits, 0)
                ? ValueReader.readEnum(DisabledReasonCategory.values(), in)
                : null;
        String disabledReason = BitFlags.isBitClear(bits, 1)
                ? ValueReader.readString(in, visitedStrings)
                : null;
        LocalCacheConnector local = BitFlags.isBitClear(bits, 2)
                ? LocalCacheConfigSerializer.readFields(in, visitedStrings)
                : null;
        RemoteCacheConnector remote = BitFlags.isBitClear(bits, 3)
                ? BuildCacheConfigSerializer2.readFields(in, visitedStrings)
                : null;

        return new BuildCacheConfiguration(disabledReasonCategory, disabledReason, local, remote);
    }

    /**
     * The cast is unchecked, so passing anything other than a BuildCacheConfiguration throws
     * ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        writeEvent((BuildCacheConfiguration) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }
}
