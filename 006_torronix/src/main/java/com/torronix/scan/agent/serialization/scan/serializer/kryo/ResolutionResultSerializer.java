/*
 * Serializes a ConfigurationResolutionData_1_0 as a flag byte followed by up to four key-sorted
 * maps: identities, components, dependencies and failures. The failures map holds exception trees
 * written through ExceptionListSerializer. Both the identities and the failures draw on the same
 * string table, so the order of those two sections fixes which strings get shared. On reading, the
 * flag byte is consumed first and each section is decoded in write order. An absent failures
 * section comes back as null, while the other three absent sections come back as empty maps.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.eventmodel.ConfigurationResolutionData_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.Component_2_0;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_2_0;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes a ConfigurationResolutionData_1_0 as one flag byte followed by up to four sections, in a
 * fixed order: identities, components, dependencies, failures.
 */
public class ResolutionResultSerializer extends BaseEventSerializer {

    /**
     * A new string list for each top-level read; the matching write must likewise start from an
     * empty map.
     */
    public ConfigurationResolutionData_1_0 readResolutionResult(ScanInput in) {
        List<String> visitedStrings = new ArrayList<String>();
        return readResolutionResult(in, visitedStrings);
    }

    /**
     * Entry point with a fresh string table for one event.
     */
    public void writeResolutionResult(ConfigurationResolutionData_1_0 event, ScanOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<String, Integer>();
        writeResolutionResult(event, out, visitedStrings);
    }

    public static void writeResolutionResult(ConfigurationResolutionData_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // Failures are tested with isNotNull rather than isNonEmpty, so presence of that section
        // depends on a null check, while the other three depend on emptiness.
        short flags = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonEmpty(event.identities), SerializationHelper.isNonEmpty(event.components), SerializationHelper.isNonEmpty(event.dependencies), SerializationHelper.isNotNull(event.failures)), out);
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
            // Written last, after identities, so any string that the exception trees share with
            // identities is already in visitedStrings by the time they are encoded.
            writeFailures(event.failures, out, visitedStrings);
        }
    }

    private static void writeIdentities(Map<? extends Long, ? extends ComponentIdentity> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            ComponentIdentityCodec.write(values.get(k), out, visitedStrings);
        }
    }

    private static void writeComponents(Map<? extends Long, ? extends Component_2_0> values, ScanOutput out) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            LongDependencyCodec.write(values.get(k), out);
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
     * Each exception tree is written by ExceptionListSerializer with the same string map, so it
     * must be read back with readExceptionList and the same list, in the same position.
     */
    private static void writeFailures(Map<? extends Long, ? extends ExceptionTree_1_0> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        SerializationHelper.writeInt(values.size(), out);
        for (Long k : SerializationHelper.toSortedSet(values.keySet())) {
            SerializationHelper.writeLong(k, out);
            // The value is written under its long key; the key order comes from toSortedSet, not
            // from the map's own order.
            ExceptionListSerializer.writeExceptionList(values.get(k), out, visitedStrings);
        }
    }

    /**
     * Consumes the flag byte, then each present section in write order; any stream written by
     * writeResolutionResult is read by stepping through the same four sections.
     */
    public static ConfigurationResolutionData_1_0 readResolutionResult(ScanInput in, final List<String> visitedStrings) {
        short flags = ValueReader.readByte(in);
        Map<Long, ComponentIdentity> identities = BitPacker.isBitClear(flags, 0) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> ComponentIdentityCodec.read(in, visitedStrings), in) : Collections.<Long, ComponentIdentity>emptyMap();
        Map<Long, Component_2_0> components = BitPacker.isBitClear(flags, 1) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> LongDependencyCodec.read(in), in) : Collections.<Long, Component_2_0>emptyMap();
        Map<Long, ComponentDependency_2_0> dependencies = BitPacker.isBitClear(flags, 2) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> IdEventCodec.read(in), in) : Collections.<Long, ComponentDependency_2_0>emptyMap();
        // Unlike the other sections, a missing failures section yields null rather than an empty
        // map, which mirrors the null check used when writing.
        Map<Long, ExceptionTree_1_0> failures = BitPacker.isBitClear(flags, 3) ? ValueReader.readMap(() -> ValueReader.readLong(in), () -> ExceptionListSerializer.readExceptionList(in, visitedStrings), in) : null;
        // The four maps go to the constructor in the same order in which they were decoded.
        return new ConfigurationResolutionData_1_0(identities, components, dependencies, failures);
    }

    /**
     * The cast is unchecked; a value that is not a ConfigurationResolutionData_1_0 fails with
     * ClassCastException.
     */
    @Override
    public void writeObject(Object value, ScanOutput out) {
        writeResolutionResult((ConfigurationResolutionData_1_0) value, out);
    }

    @Override
    public Object readObject(ScanInput in) {
        // Decodes with a fresh string table, so it pairs only with streams written by writeObject
        // or the single-argument writer.
        return readResolutionResult(in);
    }

}
