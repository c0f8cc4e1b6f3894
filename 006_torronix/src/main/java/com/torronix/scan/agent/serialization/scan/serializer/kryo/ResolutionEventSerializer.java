/*
 * Serializes a ConfigurationResolutionData_1_1 into a flag byte and up to four sections
 * (identities, components, dependencies, failure ids), and reads it back the same way. The flag
 * byte is written first, and its returned value decides which sections follow, so the encoder and
 * decoder agree on what is present. Identity values go through a string table that the encoder
 * keeps as a map and the decoder keeps as a list. Both sides must fill that table in the same
 * order, and they do so because sections are always handled identities first. Components use
 * LongDependencyCodec, and dependencies use IdEventCodec.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_1;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.Component_2_0;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_0;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a ConfigurationResolutionData_1_1 as one flag byte followed by up to four sections. The
 * last section is a plain list of failure ids rather than a keyed map.
 */
public class ResolutionEventSerializer extends BaseEventSerializer {

    /**
     * A fresh list means strings seen in earlier events are not reused; the static overload lets a
     * caller thread one table through several events.
     */
    public ConfigurationResolutionData_1_1 readResolutionEvent(ScanInput in) {
        List<String> visitedStrings = new ArrayList<String>();
        return readResolutionEvent(in, visitedStrings);
    }

    /**
     * Uses a fresh string map, which matches the fresh list on the read side.
     */
    public void writeResolutionEvent(ConfigurationResolutionData_1_1 event, ScanOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeResolutionEvent(event, out, visitedStrings);
    }

    public static void writeResolutionEvent(ConfigurationResolutionData_1_1 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Each section's bit comes from isNonEmpty over that collection, and the code tests the
        // byte that was actually written rather than recomputing emptiness.
        short flags = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonEmpty(event.identities), SerializationHelper.isNonEmpty(event.components), SerializationHelper.isNonEmpty(event.dependencies), SerializationHelper.isNonEmpty(event.failureIds)), out);
        if (BitPacker.isBitClear(flags, 0)) {
            writeIdentities(event.identities, out, visitedStrings);
        }
        if (BitPacker.isBitClear(flags, 1)) {
            writeComponents(event.components, out);
        }
        if (BitPacker.isBitClear(flags, 2)) {
            writeDependencies(event.dependencies, out);
        }
        if (BitPacker.isBitClear(flags, 3)) {
            writeFailureIds(event.failureIds, out);
        }
    }

    /**
     * The key order comes from toSortedSet, so two maps with equal contents encode to equal bytes.
     */
    private static void writeIdentities(Map<? extends Long, ? extends ComponentIdentity> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            ComponentIdentityCodec.write(values.get(k), out, visitedStrings);
        }
    }

    /**
     * Components are encoded with LongDependencyCodec and never touch the string table.
     */
    private static void writeComponents(Map<? extends Long, ? extends Component_2_0> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            LongDependencyCodec.write(values.get(k), out);
        }
    }

    /**
     * Each entry is a long key followed by a value from IdEventCodec; the reader's lambda for this
     * section must use the same codec.
     */
    private static void writeDependencies(Map<? extends Long, ? extends ComponentDependency_2_0> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            IdEventCodec.write(values.get(k), out);
        }
    }

    /**
     * The count comes first, then each id as a long, with no sorting or de-duplication.
     */
    private static void writeFailureIds(List<? extends Long> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long value : values) {
            SerializationHelper.writeLong(value, out);
        }
    }

    /**
     * Any section left out by the writer is read back as Collections.emptyMap or emptyList, which
     * cannot be modified by later code that holds the result.
     */
    public static ConfigurationResolutionData_1_1 readResolutionEvent(ScanInput in, final List<String> visitedStrings) {
        short flags = ValueReader.readByte(in);
        Map<Long, ComponentIdentity> identities = BitPacker.isBitClear(flags, 0) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> ComponentIdentityCodec.read(in, visitedStrings), in) : Collections.<Long, ComponentIdentity>emptyMap();
        // This is the only place in the reader that differs from the version 1_2 reader:
        // components use LongDependencyCodec instead of RepositoryDependencyCodec.
        Map<Long, Component_2_0> components = BitPacker.isBitClear(flags, 1) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> LongDependencyCodec.read(in), in) : Collections.<Long, Component_2_0>emptyMap();
        Map<Long, ComponentDependency_2_0> dependencies = BitPacker.isBitClear(flags, 2) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> IdEventCodec.read(in), in) : Collections.<Long, ComponentDependency_2_0>emptyMap();
        List<Long> failureIds = BitPacker.isBitClear(flags, 3) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : Collections.<Long>emptyList();
        return new ConfigurationResolutionData_1_1(identities, components, dependencies, failureIds);
    }

    @Override
    public void writeObject(Object value, ScanOutput out) {
        // A value of any other type fails with ClassCastException before anything is written.
        writeResolutionEvent((ConfigurationResolutionData_1_1) value, out);
    }

    @Override
    public Object readObject(ScanInput in) {
        return readResolutionEvent(in);
    }

}
