/*
 * Encodes BuildSrcBuildStarted_1_1. After a three-bit header byte come the id, the build path and
 * the parent reference, each only when its bit tests clear. The parent is delegated to
 * TaskStarted16Serializer's writeParent and readParent, so its bytes follow whatever that pair
 * defines.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.BuildSrcBuildStarted_1_1;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * BuildSrcBuildStarted_1_1: a header with one bit per field in field order (set when the
 * field is 0 or null and not written), then the id, the build path and the parent.
 */
public class BuildSrcBuildStarted11Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        BuildSrcBuildStarted_1_1 event = (BuildSrcBuildStarted_1_1) value;
        byte header = SerializationHelper.writeByte(BitPacker.packBits(
            !SerializationHelper.isDefault(event.id),
            !SerializationHelper.isNull(event.buildPath),
            !SerializationHelper.isNull(event.parent)
        ), out);
        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // The build path gets a fresh table here and a fresh list on read, so it never refers
            // to strings outside this event.
            SerializationHelper.writeString(event.buildPath, out, new HashMap<>());
        }
        if (BitPacker.isBitClear(header, 2)) {
            TaskStarted16Serializer.writeParent(event.parent, out);
        }
    }

    @Override
    public Object read(ScanInput in) {
        byte header = ValueReader.readHeader(in);
        long id = BitPacker.isBitClear(header, 0) ? ValueReader.readLong(in) : 0L;
        String buildPath = BitPacker.isBitClear(header, 1) ? ValueReader.readString(in, new ArrayList<>()) : null;
        // A missing parent reads as null and a missing id as 0L. A missing build path also reads
        // as null, matching the isNull check used when writing.
        ConfigurationParentRef_1_0 parent = BitPacker.isBitClear(header, 2) ? TaskStarted16Serializer.readParent(in) : null;
        return new BuildSrcBuildStarted_1_1(id, buildPath, parent);
    }
}
