/*
 * Converts a MavenGoalInputsImplementation to and from the stream as a header byte, followed by an
 * optional id long and an optional class loader hash. writeFields and readFields test bits 0 and 1
 * in the same order. readTyped and writeTyped each begin with an empty string table, though
 * neither field here is a string.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenGoalInputsImplementation;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassLoaderSerializer extends BaseEventSerializer {

    public MavenGoalInputsImplementation readTyped(ScanInput kin) {
        final List<String> empty = new ArrayList<String>();
        return readFields(kin, empty);
    }

    public void writeTyped(MavenGoalInputsImplementation value, ScanOutput kout) {
        final Map<String, Integer> empty = new HashMap<String, Integer>();
        writeFields(value, kout, empty);
    }

    public static void writeFields(MavenGoalInputsImplementation event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The hash is tested with isNotNull, whereas BuildAgentSerializer uses isNonEmpty for its
        // hash. This is why readFields restores null here rather than an empty array.
        final byte header = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNotNull(event.classLoaderHash)), out);

        if (BitPacker.isBitClear(header, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear(header, 1)) {
            // The hash is written whole with writeBytes; readFields reads it back with readBytes
            // under the same bit 1.
            SerializationHelper.writeBytes(event.classLoaderHash, out);
        }
    }

    public static MavenGoalInputsImplementation readFields(ScanInput in, List<String> visitedStrings) {
        final byte header = ValueReader.readByte(in);
        final long id;
        if (BitPacker.isBitClear(header, 0)) {
            id = ValueReader.readLong(in);
        } else {
            id = 0;
        }

        final byte[] classLoaderHash;
        if (BitPacker.isBitClear(header, 1)) {
            classLoaderHash = ValueReader.readBytes(in);
        } else {
            // An omitted hash comes back as null, so code that reads classLoaderHash must handle
            // null.
            classLoaderHash = null;
        }

        return new MavenGoalInputsImplementation(id, classLoaderHash);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any other type, before anything is written.
        final MavenGoalInputsImplementation info = (MavenGoalInputsImplementation) value;
        writeTyped(info, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
