/*
 * Encodes and decodes a ConfigurationResolutionData_1_2 as a flag byte followed by the identities,
 * components, dependencies and failure-id sections, each present only when the flag byte says so.
 * The writer and reader walk the sections in the same fixed order, because both share a string
 * table: a map from string to integer when writing and a list when reading. Identities are the
 * only section here that use that table. Each keyed section is a count, then a long key and an
 * encoded value per entry, with keys taken from toSortedSet. The failure ids are a count, then the
 * longs in list order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_2;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.Component_2_1;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_0;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a ConfigurationResolutionData_1_2 as one flag byte and up to four sections. Components
 * here hold Component_2_1 values, encoded with RepositoryDependencyCodec.
 */
public class ComponentResultSerializer extends BaseEventSerializer {

    /**
     * Starts decoding with its own empty string table, so string references resolve only within
     * this one event; a caller that decodes this event inside a larger one passes its shared list
     * to the static overload instead.
     */
    public ConfigurationResolutionData_1_2 readComponentResult(ScanInput in) {
        List<String> visitedStrings = new ArrayList<String>();
        return readComponentResult(in, visitedStrings);
    }

    /**
     * The writing counterpart of the method above, with a fresh string map; the two tables must
     * start in the same state for references to line up.
     */
    public void writeComponentResult(ConfigurationResolutionData_1_2 event, ScanOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeComponentResult(event, out, visitedStrings);
    }

    public static void writeComponentResult(ConfigurationResolutionData_1_2 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The flag value is the byte that writeByte returns, and every test below reads it, so the
        // sections written always match the byte the reader will see; it is built from one
        // emptiness check per section, in section order.
        short flags = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonEmpty(event.identities), SerializationHelper.isNonEmpty(event.components), SerializationHelper.isNonEmpty(event.dependencies), SerializationHelper.isNonEmpty(event.failureIds)), out);
        // The sections must be written in this order, identities first, because the reader decodes
        // them in the same order with no markers between them.
        if (BitPacker.isBitClear(flags, 0)) {
            writeIdentities(event.identities, out, visitedStrings);
        }
        if (BitPacker.isBitClear(flags, 1)) {
            // The field is declared in ConfigurationResolutionData_1_0; this version's constructor
            // takes Component_2_1 values only.
            writeComponents((Map<Long, ? extends Component_2_1>) event.components, out);
        }
        if (BitPacker.isBitClear(flags, 2)) {
            writeDependencies(event.dependencies, out);
        }
        if (BitPacker.isBitClear(flags, 3)) {
            writeFailureIds(event.failureIds, out);
        }
    }

    /**
     * Layout example: a map with three entries gives an int 3, then three pairs of a long key and
     * an identity; keys follow toSortedSet, so the bytes do not depend on the map's iteration
     * order.
     */
    private static void writeIdentities(Map<? extends Long, ? extends ComponentIdentity> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            ComponentIdentityCodec.write(values.get(k), out, visitedStrings);
        }
    }

    /**
     * Component values are written without the string table, so they add nothing to it and cannot
     * refer to it.
     */
    private static void writeComponents(Map<? extends Long, ? extends Component_2_1> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            RepositoryDependencyCodec.write(values.get(k), out);
        }
    }

    private static void writeDependencies(Map<? extends Long, ? extends ComponentDependency_2_0> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            IdEventCodec.write(values.get(k), out);
        }
    }

    /**
     * Unlike the keyed sections, ids are written in list order and duplicates are kept.
     */
    private static void writeFailureIds(List<? extends Long> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long value : values) {
            SerializationHelper.writeLong(value, out);
        }
    }

    /**
     * Reads the flag byte once and decodes each section in write order; a section whose bit is not
     * clear is skipped and becomes an immutable empty map or list, so a round trip can return an
     * empty collection where an empty one went in.
     */
    public static ConfigurationResolutionData_1_2 readComponentResult(ScanInput in, final List<String> visitedStrings) {
        short flags = ValueReader.readByte(in);
        Map<Long, ComponentIdentity> identities = BitPacker.isBitClear(flags, 0) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> ComponentIdentityCodec.read(in, visitedStrings), in) : Collections.<Long, ComponentIdentity>emptyMap();
        // The value supplier must match RepositoryDependencyCodec.write above, or the stream falls
        // out of step for every later section.
        Map<Long, Component_2_1> components = BitPacker.isBitClear(flags, 1) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> RepositoryDependencyCodec.read(in), in) : Collections.<Long, Component_2_1>emptyMap();
        Map<Long, ComponentDependency_2_0> dependencies = BitPacker.isBitClear(flags, 2) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> IdEventCodec.read(in), in) : Collections.<Long, ComponentDependency_2_0>emptyMap();
        List<Long> failureIds = BitPacker.isBitClear(flags, 3) ? ValueReader.readList(() -> ValueReader.readLong(in), in) : Collections.<Long>emptyList();
        return new ConfigurationResolutionData_1_2(identities, components, dependencies, failureIds);
    }

    @Override
    public void writeObject(Object value, ScanOutput out) {
        // Throws ClassCastException for any value that is not a ConfigurationResolutionData_1_2.
        writeComponentResult((ConfigurationResolutionData_1_2) value, out);
    }

    @Override
    public Object readObject(ScanInput in) {
        return readComponentResult(in);
    }

}
