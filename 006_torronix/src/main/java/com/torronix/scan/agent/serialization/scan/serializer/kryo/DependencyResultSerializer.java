/*
 * Encodes a version 1.0 resolution result as a header byte followed by optional lists of
 * components and of dependencies. Bit 0 of the header is the successful flag itself.
 * SelectionCodec or ResultEventCodec encodes each list element with a string table supplied by the
 * caller. Components always precede dependencies, and readResult reads them back in that order.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DependencyResultSerializer {

    /**
     * Count first, then each component through SelectionCodec in list order; readResult decodes
     * them with SelectionCodec.read, so the two must stay in step.
     */
    private static void writeComponents(List<? extends com.torronix.scan.eventmodel.dependencies.Component_1_0> values, ScanOutput output, Map<String, Integer> stringTable) {
        SerializationHelper.writeInt(values.size(), output);
        for (com.torronix.scan.eventmodel.dependencies.Component_1_0 value : values) {
            SelectionCodec.write(value, output, stringTable);
        }
    }

    /**
     * Same count-then-elements layout, with each dependency handled by ResultEventCodec.
     */
    private static void writeDependencies(List<? extends com.torronix.scan.eventmodel.dependencies.ComponentDependency_1_0> values, ScanOutput output, Map<String, Integer> stringTable) {
        SerializationHelper.writeInt(values.size(), output);
        for (com.torronix.scan.eventmodel.dependencies.ComponentDependency_1_0 value : values) {
            ResultEventCodec.write(value, output, stringTable);
        }
    }

    static void writeResult(com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_1_0 event, ScanOutput output, Map<String, Integer> stringTable) {
        // the successful flag lives only in header bit 0; no value follows for it
        short head = BitPacker.packBits(
                SerializationHelper.isTrue(event.successful),
                SerializationHelper.isNonEmpty(event.components),
                SerializationHelper.isNonEmpty(event.dependencies)
        );
        head = SerializationHelper.writeByte(head, output);
        // Components are written before dependencies, and both receive the same table that the
        // enclosing event used for its own strings.
        if( BitPacker.isBitClear(head, 1) ) {
            writeComponents(event.components, output, stringTable);
        }
        if( BitPacker.isBitClear(head, 2) ) {
            writeDependencies(event.dependencies, output, stringTable);
        }
    }

    static com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_1_0 readResult(ScanInput input, final List<String> stringTable) {
        short head = ValueReader.readByte(input);
        // Bit 0 is decoded directly with no body consumed; a clear bit means successful = true.
        final boolean successful = BitPacker.isBitClear(head, 0);
        // readList calls the lambda once per element of the count it reads; a skipped list becomes
        // an immutable empty list.
        final List<com.torronix.scan.eventmodel.dependencies.Component_1_0> components = BitPacker.isBitClear(head, 1) ? ValueReader.readList(() -> SelectionCodec.read(input, stringTable), input) : Collections.<com.torronix.scan.eventmodel.dependencies.Component_1_0>emptyList();
        final List<com.torronix.scan.eventmodel.dependencies.ComponentDependency_1_0> dependencies = BitPacker.isBitClear(head, 2) ? ValueReader.readList(() -> ResultEventCodec.read(input, stringTable), input) : Collections.<com.torronix.scan.eventmodel.dependencies.ComponentDependency_1_0>emptyList();
        return new com.torronix.scan.eventmodel.dependencies.ConfigurationResolutionResult_1_0(
                successful,
                components,
                dependencies
        );
    }

}
