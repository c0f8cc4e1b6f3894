/*
 * Writes the file reference root map as pairs of enum key and path string, and reads it back into
 * a map of the same shape. Every path shares one string table for the event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.file.SbtFileRefRootType_1;
import com.torronix.scan.eventmodel.sbt.file.SbtFileRefRoots_1_0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The path of each file reference root, in root order; roots must be non-null.
 */
public class SbtFileRefRoots_1_0Serializer extends AbstractKryoSerializer<SbtFileRefRoots_1_0> {

    @Override
    public void serialize(SbtFileRefRoots_1_0 value, EventOutput out) {
        Map<String, Integer> visitedStrings = new HashMap<>();
        // Each key is written by FieldWriter.write and each path by writeString, in the map's own
        // order.
        FieldWriter.writeMap(value.roots, root -> FieldWriter.write(root, out), path -> FieldWriter.writeString(path, out, visitedStrings), out);
    }

    @Override
    public SbtFileRefRoots_1_0 read(ScanInput in) {
        List<String> visitedStrings = new ArrayList<>();
        // readEnum takes SbtFileRefRootType_1.values(), so a decoded key depends on where that
        // constant sits in its enum; reordering the enum would change which root a stored key maps
        // to.
        return new SbtFileRefRoots_1_0(FieldReader.readNullableMap(() -> FieldReader.readEnum(SbtFileRefRootType_1.values(), in), () -> FieldReader.readString(in, visitedStrings), in));
    }
}
