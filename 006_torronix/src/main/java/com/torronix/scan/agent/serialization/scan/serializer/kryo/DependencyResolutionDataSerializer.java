/*
 * Serializes DependencyResolutionData as a one-byte header followed by up to four lists:
 * identities, dependencies, components and failure ids, in that order on both the write and read
 * sides. The per-event entry points each start a new string table, while writeFields and
 * readFields take one from the caller so an enclosing serializer can share it. Each nested record
 * is handed to the identity, dependency or component serializer.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.DependencyResolutionData;
import com.torronix.scan.maven.resolution.Component;
import com.torronix.scan.maven.resolution.ComponentDependency;
import com.torronix.scan.maven.resolution.ComponentIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DependencyResolutionDataSerializer extends BaseEventSerializer {

    /**
     * Starts with an empty string list, so strings are resolved only among those read within this
     * one event.
     */
    public DependencyResolutionData readTyped(ScanInput kin) {
        return readFields(kin, new ArrayList<String>());
    }

    public void write(DependencyResolutionData value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<String, Integer>());
    }

    /**
     * Bit i of the header is computed from whether list i is non-empty, and a list is written only
     * when its bit is clear; readFields tests the same bits in the same order, so adding or
     * reordering a field means changing both methods together.
     */
    public static void writeFields(DependencyResolutionData event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // A set header bit means the matching field follows in the stream.
        byte header = WriteUtil.writeByte(HeaderBits.packBits(
                WriteUtil.isNonEmpty(event.identities),
                WriteUtil.isNonEmpty(event.dependencies),
                WriteUtil.isNonEmpty(event.components),
                WriteUtil.isNonEmpty(event.failureIds)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            // Identities and dependencies share visitedStrings, so the reader must read them in
            // this same order to rebuild the same string table.
            writeIdentities(event.identities, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            writeDependencies(event.dependencies, out, visitedStrings);
        }
        if (HeaderBits.isBitClear(header, 2)) {
            writeComponents(event.components, out);
        }
        if (HeaderBits.isBitClear(header, 3)) {
            writeFailureIds(event.failureIds, out);
        }
    }

    /**
     * Each list goes out as its size and then its elements; readFields reads it back through
     * readList with a lambda that reads one element.
     */
    private static void writeIdentities(List<? extends ComponentIdentity> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteUtil.writeInt(values.size(), out);
        for (ComponentIdentity value : values) {
            ComponentIdentitySerializer.writeFields(value, out, visitedStrings);
        }
    }

    private static void writeDependencies(List<? extends ComponentDependency> values, ScanOutput out, Map<String, Integer> visitedStrings) {
        WriteUtil.writeInt(values.size(), out);
        for (ComponentDependency value : values) {
            ComponentDependencySerializer.writeFields(value, out, visitedStrings);
        }
    }

    private static void writeComponents(List<? extends Component> values, ScanOutput out) {
        WriteUtil.writeInt(values.size(), out);
        for (Component value : values) {
            ComponentSerializer.writeFields(value, out);
        }
    }

    private static void writeFailureIds(List<? extends Long> values, ScanOutput out) {
        WriteUtil.writeInt(values.size(), out);
        // Each element is unboxed here, so the list must hold no null ids.
        for (long value : values) {
            WriteUtil.writeLongValue(value, out);
        }
    }

    public static DependencyResolutionData readFields(final ScanInput in, final List<String> visitedStrings) {
        byte header = ReadUtil.readHeader(in);
        // A list whose bit is set is not in the stream and is read back as an immutable empty
        // list.
        List<ComponentIdentity> identities = HeaderBits.isBitClear(header, 0)
                ? ReadUtil.readList(() -> ComponentIdentitySerializer.readFields(in, visitedStrings), in)
                : Collections.<ComponentIdentity>emptyList();
        List<ComponentDependency> dependencies = HeaderBits.isBitClear(header, 1)
                ? ReadUtil.readList(() -> ComponentDependencySerializer.readFields(in, visitedStrings), in)
                : Collections.<ComponentDependency>emptyList();
        List<Component> components = HeaderBits.isBitClear(header, 2)
                ? ReadUtil.readList(() -> ComponentSerializer.readFields(in), in)
                : Collections.<Component>emptyList();
        List<Long> failureIds = HeaderBits.isBitClear(header, 3)
                ? ReadUtil.readList(() -> ReadUtil.readLongValue(in), in)
                : Collections.<Long>emptyList();
        return new DependencyResolutionData(identities, dependencies, components, failureIds);
    }

    /**
     * The cast makes this call the typed write overload rather than this one; a value of any other
     * type throws ClassCastException.
     */
    @Override
    public void write(Object value, ScanOutput kout) {
        write((DependencyResolutionData) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
