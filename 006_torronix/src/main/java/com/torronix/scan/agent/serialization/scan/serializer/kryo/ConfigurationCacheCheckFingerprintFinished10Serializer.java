/*
 * Converts ConfigurationCacheCheckFingerprintFinished_1_0 events, a status plus two lists of
 * invalidation reasons, to and from the stream. write emits a three-bit header, then the status,
 * then each list as a count followed by its entries. read mirrors this with ValueReader.readList
 * and the helper readMessages. One string table spans the whole event, so every path and message
 * must be written and read in the same sequence.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ConfigurationCacheCheckFingerprintFinished_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheBuildInvalidationReasons_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheCheckFingerprintStatus_1;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheProjectInvalidationReasons_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ConfigurationCacheCheckFingerprintFinished_1_0: a header with one bit per field in field order
 * (set when the status is the first or a list is empty, and not written), then the status, the
 * builds' reasons and the projects' reasons, each list a count then its entries (paths, then the
 * messages as a count and strings), all strings through one table.
 */
public class ConfigurationCacheCheckFingerprintFinished10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        ConfigurationCacheCheckFingerprintFinished_1_0 event = (ConfigurationCacheCheckFingerprintFinished_1_0) value;
        // Bit 0 depends on the status ordinal, and read fills a skipped status with values()[0].
        // So a status whose ordinal is 0 reads back as the same constant whether or not it was
        // written.
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZeroOrdinal(event.status),
            SerializationHelper.isNonEmpty(event.buildInvalidationReasons),
            SerializationHelper.isNonEmpty(event.projectInvalidationReasons)
        ), out);
        // The table is created after the header but before any string, so the builds' and the
        // projects' paths and messages all share it. read builds its list in the same way.
        Map<String, Integer> strings = new HashMap<>();
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeEnum(event.status, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // Example: two build entries, the first with one message and the second with none,
            // produce 2, path, 1, message, path, 0 after the header and any status.
            SerializationHelper.writeInt(event.buildInvalidationReasons.size(), out);
            for (ConfigurationCacheBuildInvalidationReasons_1_0 r : event.buildInvalidationReasons) {
                SerializationHelper.writeString(r.buildPath, out, strings);
                writeMessages(r.invalidationReasons, out, strings);
            }
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeInt(event.projectInvalidationReasons.size(), out);
            for (ConfigurationCacheProjectInvalidationReasons_1_0 r : event.projectInvalidationReasons) {
                SerializationHelper.writeString(r.buildPath, out, strings);
                SerializationHelper.writeString(r.projectPath, out, strings);
                writeMessages(r.invalidationReasons, out, strings);
            }
        }
    }

    /**
     * Used by both loops, this writes the message count and then each message through the shared
     * table. That is the count-then-entries shape readMessages takes back through
     * ValueReader.readList.
     */
    private static void writeMessages(List<String> messages, ScanOutput out, Map<String, Integer> strings) {
        SerializationHelper.writeInt(messages.size(), out);
        for (String message : messages) {
            SerializationHelper.writeString(message, out, strings);
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readHeader(in);
        List<String> strings = new ArrayList<>();
        // A skipped status becomes the first constant of
        // ConfigurationCacheCheckFingerprintStatus_1, so that constant is what an absent status
        // decodes to.
        ConfigurationCacheCheckFingerprintStatus_1 status = BitPacker.isBitClear(header, 0)
            ? ValueReader.readEnum(ConfigurationCacheCheckFingerprintStatus_1.values(), in)
            : ConfigurationCacheCheckFingerprintStatus_1.values()[0];
        // Java evaluates constructor arguments left to right, so the path is read before
        // readMessages runs, matching the write order. The same holds for the project's build
        // path, project path and messages below.
        List<ConfigurationCacheBuildInvalidationReasons_1_0> builds = BitPacker.isBitClear(header, 1)
            ? ValueReader.readList(() -> new ConfigurationCacheBuildInvalidationReasons_1_0(ValueReader.readString(in, strings), readMessages(in, strings)), in)
            : new ArrayList<>();
        // Skipped lists become new empty ArrayLists, so the event never receives null for either
        // list.
        List<ConfigurationCacheProjectInvalidationReasons_1_0> projects = BitPacker.isBitClear(header, 2)
            ? ValueReader.readList(() -> new ConfigurationCacheProjectInvalidationReasons_1_0(ValueReader.readString(in, strings), ValueReader.readString(in, strings), readMessages(in, strings)), in)
            : new ArrayList<>();
        return new ConfigurationCacheCheckFingerprintFinished_1_0(status, builds, projects);
    }

    /**
     * Reads one message list against the shared table, so a message string written earlier in the
     * event resolves through the same list.
     */
    private static List<String> readMessages(ScanInput in, List<String> strings) {
        return ValueReader.readList(() -> ValueReader.readString(in, strings), in);
    }
}
