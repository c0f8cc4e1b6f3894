/*
 * Holds only package-level static helpers that encode a LocalCacheConnector inside an enclosing
 * event, using the caller's stream and string table. A six-bit header records which of its
 * nullable fields are present, and only those fields follow. The directory is handed to the
 * rooted-path serializer with the same table. Every skipped field reads back as null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildcache.DisabledReasonCategory;
import com.torronix.scan.buildcache.LocalCacheConnector;
import com.torronix.scan.model.events.filesystem.CacheDirectory;

import java.util.List;
import java.util.Map;

public class LocalCacheConfigSerializer {

    static void writeFields(LocalCacheConnector event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Bit order is 0 category, 1 reason, 2 directory, 3 cleanup flag, 4 interval and 5
        // retention; readFields must test the same positions in the same order.
        byte bits = ValueWriter.writeByte(BitFlags.packBits(ValueWriter.isNotNull(event.disabledReasonCategory), ValueWriter.isNotNull(event.disabledReason), ValueWriter.isNotNull(event.directory), ValueWriter.isNotNull(event.cleanupEnabled), ValueWriter.isNotNull(event.cleanupInterval), ValueWriter.isNotNull(event.retentionPeriod)), out);

        if (BitFlags.isBitClear(bits, 0)) {
            ValueWriter.writeEnum(event.disabledReasonCategory, out);
        }
        if (BitFlags.isBitClear(bits, 1)) {
            ValueWriter.writeString(event.disabledReason, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 2)) {
            // The directory is written inline, so its bytes sit between the reason and the cleanup
            // flag, and the reader has to decode it at that exact point.
            RootedPathSerializer.writeFields(event.directory, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 3)) {
            ValueWriter.writeBoolean(event.cleanupEnabled, out);
        }
        if (BitFlags.isBitClear(bits, 4)) {
            ValueWriter.writeString(event.cleanupInterval, out, visitedStrings);
        }
        if (BitFlags.isBitClear(bits, 5)) {
            ValueWriter.writeString(event.retentionPeriod, out, visitedStrings);
        }
    }

    static LocalCacheConnector readFields(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);

        DisabledReasonCategory disabledReasonCategory = BitFlags.isBitClear(bits, 0)
                ? ValueReader.readEnum(DisabledReasonCategory.values(), in)
                : null;
        String disabledReason = BitFlags.isBitClear(bits, 1)
                ? ValueReader.readString(in, visitedStrings)
                : null;
        CacheDirectory directory = BitFlags.isBitClear(bits, 2)
                ? RootedPathSerializer.readFields(in, visitedStrings)
                : null;
        // A boxed Boolean is used so that a flag never written reads back as null rather than
        // false. That keeps "not set" distinct from "disabled".
        Boolean cleanupEnabled = BitFlags.isBitClear(bits, 3)
                ? in.readBoolean()
                : null;
        String cleanupInterval = BitFlags.isBitClear(bits, 4)
                ? ValueReader.readString(in, visitedStrings)
                : null;
        String retentionPeriod = BitFlags.isBitClear(bits, 5)
                ? ValueReader.readString(in, visitedStrings)
                : null;

        // Constructor arguments follow the header bit order, so each decoded field lands in its
        // matching slot.
        return new LocalCacheConnector(disabledReasonCategory, disabledReason, directory, cleanupEnabled, cleanupInterval, retentionPeriod);
    }
}
